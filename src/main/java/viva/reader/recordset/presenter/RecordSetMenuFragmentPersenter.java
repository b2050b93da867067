/*
 * Presenter for the record-set menu fragment with no model of its own, since loadBaseModel returns
 * null and only the base presenter's behavior applies.
 */
package viva.reader.recordset.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.recordset.fragment.RecordSetMenuFragment;

public class RecordSetMenuFragmentPersenter extends BasePresenter<RecordSetMenuFragment> {
    public RecordSetMenuFragmentPersenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return null;
    }
}
