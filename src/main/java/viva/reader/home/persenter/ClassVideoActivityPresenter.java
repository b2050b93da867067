/*
 * Presenter for ClassVideoActivity with no model: loadBaseModel returns null, so this presenter
 * owns no network work.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.ClassVideoActivity;

public class ClassVideoActivityPresenter extends BasePresenter<ClassVideoActivity> {

    public ClassVideoActivityPresenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return null;
    }
}
