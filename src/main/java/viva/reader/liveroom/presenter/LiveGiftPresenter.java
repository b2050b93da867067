/*
 * Connects the gift fragment to a LiveGiftModel. The fragment asks for the gift list or sends a
 * gift through this presenter. The model's results come back through loadSuccess,
 * balanceNotEnough, giveSuccess and showToast, and each is forwarded only while getIView is
 * non-null. The model is built once, in the constructor, through loadBaseModel. The loading and
 * failure hooks here have empty bodies, so those events change nothing in the fragment.
 */
package viva.reader.liveroom.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.liveroom.bean.LiveGiftBean;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.fragment.LiveGiftFragment;
import viva.reader.liveroom.model.LiveGiftModel;
import viva.reader.pay.bean.UserAccountInfo;

public class LiveGiftPresenter extends BasePresenter<LiveGiftFragment> {

    private LiveGiftModel liveGiftModel;

    public LiveGiftPresenter(IView iView) {
        super(iView);
        // The cast holds because loadBaseModel always returns a LiveGiftModel.
        liveGiftModel = (LiveGiftModel) loadBaseModel();
    }

    public void getLiveGiftListData(){
        if(liveGiftModel != null){
            liveGiftModel.getLiveGiftListData();
        }
    }

    @Override
    public IModel loadBaseModel() {
        return new LiveGiftModel(this);
    }

    public void loadFail() {

    }

    public void loadError() {

    }

    public void startLoading() {

    }

    public void stopLoading() {

    }

    /**
     * The list result is renamed on the way to the fragment as loadLiveGiftListSuccess.
     */
    public void loadSuccess(LiveGiftListBean data) {
        if(getIView() != null){
            getIView().loadLiveGiftListSuccess(data);
        }
    }

    @Override
    public void clearData() {
        // Unlike the detail presenter, this method checks the model for null before stopping its
        // network work, then runs the base cleanup.
        if(liveGiftModel != null){
            liveGiftModel.clearNetWork();
        }
        super.clearData();
    }

    public void giveGift(long articleId,LiveGiftBean giftBean){
        // The article id and the chosen gift go to the model unchanged, and nothing is returned
        // here.
        if(liveGiftModel != null){
            liveGiftModel.giveGift(articleId,giftBean);
        }
    }
    public void balanceNotEnough(int giftId){
        if(getIView() != null){
            getIView().balanceNotEnough(giftId);
        }
    }
    public void giveSuccess(UserAccountInfo bean){
        if(getIView() != null){
            getIView().giveSuccess(bean);
        }
    }

    public void showToast(String msg) {
        if(getIView() != null){
            getIView().showToast(msg);
        }
    }
}
