/*
 * Passes live-room detail requests from the activity to a LiveDetailModel and passes the model's
 * results back to the activity. The constructor builds the model through loadBaseModel, and every
 * request method goes through that one instance. Each callback checks getIView for null first, so
 * a result that arrives after the view is gone is dropped. clearData stops the model's network
 * work and then runs the base cleanup.
 */
package viva.reader.liveroom.presenter;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.liveroom.model.LiveDetailModel;

public class LiveDetailPresenter extends BasePresenter<LiveDetailActivity> {

    private LiveDetailModel liveDetailModel;

    public LiveDetailPresenter(IView iView) {
        super(iView);
        // The cast holds because loadBaseModel below always returns a LiveDetailModel.
        liveDetailModel = (LiveDetailModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new LiveDetailModel(this);
    }

    public void getLiveDetailData(String id){
        // The request is skipped quietly if the model field is null.
        if(liveDetailModel != null){
            liveDetailModel.getLiveDetailData(id);
        }
    }
    public void getLiveGiftZip(BaseFragmentActivity activity){
        if(liveDetailModel != null){
            liveDetailModel.getLiveGiftZip(activity);
        }
    }

    public void loadFail() {

    }

    public void startLoading() {
        if(getIView() != null){
            getIView().startLoading();
        }
    }

    public void stopLoading() {
        if(getIView() != null){
            getIView().stopLoading();
        }
    }

    public void loadSuccess(LiveInfoModel data) {
        if(getIView() != null){
            getIView().loadSuccess(data);
        }
    }

    /**
     * A model error reaches the view through its onError method.
     */
    public void loadError() {
        if(getIView() != null){
            getIView().onError();
        }
    }

    @Override
    public void clearData() {
        // The model's network work is cleared first, and then the base class runs its own cleanup.
        liveDetailModel.clearNetWork();
        super.clearData();
    }

    public void getLiveGiftListSuccess(LiveGiftListBean data) {
        if(getIView() != null){
            getIView().getLiveGiftListSuccess(data);
        }
    }
}
