/*
 * Relays the add-article screen's actions. dialogBack passes the type and the activity's fragment
 * manager to the model, while save, delete and the id lookup go straight to the activity captured
 * at construction. With no activity these calls do nothing, or return null.
 */
package viva.reader.recordset.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.recordset.activity.RecordSetAddArticleActivity;
import viva.reader.recordset.model.RecordSetAddArticleActivityModel;

public class RecordSetAddArticleActivityPresenter extends BasePresenter<RecordSetAddArticleActivity> {
    private RecordSetAddArticleActivityModel mModel;
    private RecordSetAddArticleActivity activity;
    public RecordSetAddArticleActivityPresenter(IView view) {
        super(view);
        // loadBaseModel returns the concrete model type, so no cast is needed.
        mModel = loadBaseModel();
        activity = getIView();
    }

    @Override
    public RecordSetAddArticleActivityModel loadBaseModel() {
        return new RecordSetAddArticleActivityModel(this);
    }

    public void dialogBack(int type) {
        if(activity !=null ){
            mModel.dialogBack(type,activity.getSupportFragmentManager(),activity);
        }
    }

    public void saveRecordSet() {
        if(activity !=null ){
            activity.saveRecordSet();
        }
    }

    public void deleteRecordSet() {
        if(activity !=null ){
            activity.deleteRecordSet();
        }
    }

    public String getId() {
        if(activity !=null ){
            // The id is the activity's record id.
            return activity.getRecordId();
        }
        return null;
    }
}
