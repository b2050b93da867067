/*
 * A presenter for MagVipMemberBenefits with no model: loadBaseModel returns null, so it only holds
 * the view through BasePresenter.
 */
package viva.reader.pay.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.pay.fragment.MagVipMemberBenefits;

public class MagVipMemberBenefitsPresenter extends BasePresenter<MagVipMemberBenefits> {

    public MagVipMemberBenefitsPresenter(IView iView) {
        super(iView);
    }

    @Override
    public IModel loadBaseModel() {
        return null;
    }
}
