/*
 * Serves the channel manager screen. It asks ChannelManagerModel to load all channels, from local
 * data or not depending on the flag, and to submit the user's subscription list. When a load
 * succeeds, the model calls loadSuccess, which refreshes the activity's channel view. loadError
 * and loadFail have empty bodies, so a failure changes nothing on screen.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.ChannelManagerActivity;
import viva.reader.home.model.ChannelManagerModel;
import viva.reader.meta.guidance.Subscription;

public class ChannelManagerPresenter extends BasePresenter<ChannelManagerActivity> {

    /**
     * Created during construction through the overridden loadBaseModel.
     */
    private ChannelManagerModel channelManagerModel = (ChannelManagerModel) loadBaseModel();

    public ChannelManagerPresenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return new ChannelManagerModel(this);
    }

    public void loadAllChannelData(boolean isLocalData) {
        // The flag is passed through; the model decides what local data means.
        channelManagerModel.loadAllChannelData(isLocalData);
    }

    public void submitMySubData(ArrayList<Subscription> list) {
        channelManagerModel.submitMySubscribeChannel(list);
    }


    public void loadError() {
    }

    public void loadSuccess(ArrayList<Subscription> allChannels) {
        // Skips the refresh when no view is attached.
        if (getIView() != null) {
            getIView().refreshAllChannelView(allChannels);
        }
    }

    public void loadFail(String msg) {
    }

    @Override
    public void clearData() {
        if (channelManagerModel != null) {
            // Cancels pending channel requests before the base cleanup.
            channelManagerModel.clearNetWork();
        }
        super.clearData();
    }
}
