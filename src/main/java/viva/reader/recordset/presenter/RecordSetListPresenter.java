/*
 * Passes list-load requests from the record-set list activity to RecordSetListModel. It returns
 * the loading state and the loaded RecordSetList to that activity. Each view call is skipped when
 * the activity captured at construction is null. clearData stops the model's network work before
 * the base cleanup.
 */
package viva.reader.recordset.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.recordset.activity.RecordSetListActivity;
import viva.reader.recordset.bean.RecordSetList;
import viva.reader.recordset.model.RecordSetListModel;

public class RecordSetListPresenter extends BasePresenter<RecordSetListActivity> {

    private RecordSetListModel recordSetListModel;
    private RecordSetListActivity  recordSetListActivity;

    public RecordSetListPresenter(IView view) {
        super(view);
        // The cast matches the RecordSetListModel created by loadBaseModel.
        recordSetListModel = (RecordSetListModel) loadBaseModel();
        recordSetListActivity = getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new RecordSetListModel(this);
    }

    public void getData(boolean hasPermission, boolean hasMore) {
        // Both flags go to the model in the same order.
        recordSetListModel.getData(hasPermission, hasMore);
    }

    public void startLoading() {
        if (recordSetListActivity != null) {
            recordSetListActivity.startLoading();
        }
    }

    public void stopLoading() {
        if (recordSetListActivity != null) {
            recordSetListActivity.stopLoading();
        }
    }

    public void loadSuccess(RecordSetList recordSetList) {
        if (recordSetListActivity != null) {
            // The model's result is handed to the activity unchanged.
            recordSetListActivity.loadSuccess(recordSetList);
        }
    }

    @Override
    public void clearData() {
        if (recordSetListModel != null) {
            recordSetListModel.clearNetWork();
        }
        super.clearData();
    }
}
