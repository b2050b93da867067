/*
 * Loads a subscription's video list by passing requests to VideoListModel and handing the results
 * back to VideoListActivity. initData does nothing when there is no activity. When no subscription
 * is given, it picks one of two fixed subscriptions according to the activity's isAkbl flag.
 * Cached blocks arrive through initLocalDataSuccess, which delivers them to the activity via
 * runOnUiThread. The other callbacks call the activity directly. clearData cancels the model's
 * network work before the base cleanup.
 */
package viva.reader.shortvideo.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.shortvideo.model.VideoListModel;

public class VideoListPresenter extends BasePresenter<VideoListActivity> {
    private VideoListActivity activity;
    private VideoListModel model;

    public VideoListPresenter(IView iView) {
        super(iView);
        // loadBaseModel is declared with the covariant return type VideoListModel, so no cast is
        // needed.
        model = loadBaseModel();
        activity = getIView();
    }

    @Override
    public VideoListModel loadBaseModel() {
        return new VideoListModel(this);
    }

    public void initData(Subscription subInfo,boolean isReflush, boolean isNetWork, boolean isSimple) {
        if(activity!=null){
            // A null subInfo is replaced with a new Subscription whose id and name are fixed,
            // chosen by isAkbl; a non-null one is passed on untouched.
            if (subInfo == null) {
                if (activity.isAkbl()) {
                    subInfo = new Subscription();
                    subInfo.setId(111112L);
                    subInfo.setName("阿卡贝拉");
                }else{
                    subInfo = new Subscription();
                    subInfo.setId(174785L);
                    subInfo.setName("畅拍");
                }
            }
            model.initData(subInfo, isReflush, isNetWork, isSimple);
        }
    }

    /**
     * Unlike initData, these callbacks use activity without checking it, so they need a non-null
     * view from construction.
     */
    public void initDataFail() {
        activity.initDataFail();
    }

    public void initDataSuccess(TopicInfo topicInfo, boolean isReflush) {
        activity.initDataSuccess(topicInfo, isReflush);
    }

    /**
     * The numeric key goes to the model as its decimal string, e.g. 174785 becomes "174785".
     */
    public void getLocalData(long prKey) {
        model.getLocalData(String.valueOf(prKey));
    }

    public void writeTopicFile(String fileName, ArrayList<TopicBlock> topicBlocks) {
        model.writeTopicFile(fileName, topicBlocks);
    }

    /**
     * The parameter is final so the anonymous Runnable can capture it; the activity receives the
     * list on the UI thread, not on the caller's thread.
     */
    public void initLocalDataSuccess(final ArrayList<TopicBlock> arrayList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.initLocalDataSuccess(arrayList);
            }
        });

    }

    public void getSimpleData(String status) {
        model.getSimpleData(status);
    }

    public void setSimpleVideoMsg(TopicItem topicItem) {
        activity.setSimpleVideoMsg(topicItem);
    }

    public void setNtAndOt(long ot, long nt) {
        model.setNtAndOt(ot, nt);
    }

    public SubTime getmSubTime() {
        return model.getmSubTime();
    }

    @Override
    public void clearData() {
        model.cancleNetWork();
        super.clearData();
    }
}
