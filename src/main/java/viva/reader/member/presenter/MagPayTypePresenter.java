/*
 * Presenter for the magazine pay-type list. initData reads the type id and the Nt, Ot and
 * MagInType values from the MagPayTypeListActivity and hands them to MagPayTypeModel.loadMagList,
 * whose results come back through the loading, success and error methods. Unlike the sibling
 * presenters, it is typed on the activity and looks the view up on each call instead of caching it
 * in a field.
 */
package viva.reader.member.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.member.activity.MagPayTypeListActivity;
import viva.reader.member.model.MagPayTypeModel;
import viva.reader.meta.topic.TopicInfo;

public class MagPayTypePresenter extends BasePresenter<MagPayTypeListActivity> {

    private MagPayTypeModel model = (MagPayTypeModel) loadBaseModel();

    public MagPayTypePresenter(IView iview) {
        super(iview);
    }

    @Override
    public IModel loadBaseModel() {
        return new MagPayTypeModel(this);
    }

    /**
     * isLoadNet goes straight to the model. The type id is turned into text with String.valueOf,
     * so 12 is sent as "12". Nothing loads when no view is attached.
     */
    public void initData(boolean isLoadNet) {
        MagPayTypeListActivity iView = getIView();
        if (iView == null) {
            return;
        }
        model.loadMagList(String.valueOf(iView.getMagTypeId()), isLoadNet, iView.getNt(), iView.getOt(), iView.getMagInType());
    }

    public void startLoading() {
        MagPayTypeListActivity iView = getIView();
        if (iView == null) {
            return;
        }
        iView.startLoading();
    }

    public void stopLoading() {
        MagPayTypeListActivity iView = getIView();
        if (iView == null) {
            return;
        }
        iView.stopLoading();
    }

    public void onSuccessData(TopicInfo result, boolean loadType) {
        MagPayTypeListActivity iView = getIView();
        if (iView == null) {
            return;
        }
        iView.onSuccessData(result, loadType);
    }


    /**
     * The loadType flag is passed back unchanged, so the activity can tell which kind of load
     * failed.
     */
    public void onError(boolean loadType) {
        MagPayTypeListActivity iView = getIView();
        if (iView == null) {
            return;
        }
        iView.onError(loadType);
    }

    @Override
    public void clearData() {
        if (model != null) {
            model.clearNetWork();
        }
        super.clearData();
    }
}
