/*
 * Creates ChangDuModel when constructed and, in clearData, cancels that model's network work
 * before the base cleanup. Nothing else is done here.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.model.ChangDuModel;

public class ChangDuPersenter extends BasePresenter {

    ChangDuModel model = (ChangDuModel) loadBaseModel();

    public ChangDuPersenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return new ChangDuModel(this);
    }

    @Override
    public void clearData() {
        if (model != null) {
            model.clearNetWork();
        }
        super.clearData();
    }
}
