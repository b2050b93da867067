/*
 * A presenter for MagVipReNewFragment with no model of its own: loadBaseModel returns null, and
 * only the base presenter's view handling applies.
 */
package viva.reader.pay.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.pay.fragment.MagVipReNewFragment;

public class MagVipReNewFragmentPresenter extends BasePresenter<MagVipReNewFragment> {

    public MagVipReNewFragmentPresenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return null;
    }
}
