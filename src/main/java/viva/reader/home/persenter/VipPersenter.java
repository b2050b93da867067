/*
 * Presenter for VipActivity with no model of its own: loadBaseModel returns null, leaving only the
 * base class's view handling.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.VipActivity;

public class VipPersenter extends BasePresenter<VipActivity> {
    public VipPersenter(IView iView) {
        super(iView);
    }

    @Override
    public IModel loadBaseModel() {
        return null;
    }
}
