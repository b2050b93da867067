/*
 * Links AcappellaHomeActivity with AcappellaHomeActivityModel. Header-data requests go to the
 * model, and the model returns the user info through setHeadView, which hands it to the activity.
 * clearData stops the model's network work before the base cleanup.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.api.AcappellaHomeActivityModel;
import viva.reader.home.phb.bean.MiracleUserInfoBean;

public class AcappellaHomeActivityPresenter extends BasePresenter<AcappellaHomeActivity> {

    /**
     * Field initializers run after super(view) returns, so the model and the activity reference
     * are each captured once, at construction.
     */
    AcappellaHomeActivityModel model = (AcappellaHomeActivityModel) loadBaseModel();
    AcappellaHomeActivity activity = getIView();

    public AcappellaHomeActivityPresenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return new AcappellaHomeActivityModel(this);
    }

    public void getHeadView(int type, long userId){
        model.getHeadData(type, userId);
    }

    public void setHeadView(MiracleUserInfoBean data){
        activity.setHeadData(data);
    }

    @Override
    public void clearData() {
        // Network work is cancelled first, so no late result reaches a cleared presenter.
        if (model != null) {
            model.clearNetWork();
        }
        super.clearData();
    }

}
