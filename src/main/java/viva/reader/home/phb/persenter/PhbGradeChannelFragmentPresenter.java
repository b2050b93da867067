/*
 * Mediates between the grading channel fragment and PhbGradeChannelFragmentModel. List pages,
 * video data, scoring and removals are forwarded to the model. Results come back through setData,
 * onError, setVivaVideoData and notifyData. isLoadingMore marks a pending request or footer load.
 * The model's current list decides which empty, failure or footer state the fragment shows.
 */
package viva.reader.home.phb.persenter;

import com.solnorix.player.model.VivaVideo;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.phb.adapter.PhbGradeChannelAdapter;
import viva.reader.home.phb.fragment.PhbGradeChannelFragment;
import viva.reader.home.phb.model.PhbGradeChannelFragmentModel;
import viva.reader.meta.topic.TopicItem;

public class PhbGradeChannelFragmentPresenter extends BasePresenter<PhbGradeChannelFragment> {
    private PhbGradeChannelFragment channelFragment;
    /**
     * Set to true by initData and setFootView, and cleared by setData and onError.
     */
    public boolean isLoadingMore;
    private PhbGradeChannelFragmentModel model;
    public PhbGradeChannelFragmentPresenter(IView iView) {
        super(iView);
        channelFragment = getIView();
        model = loadBaseModel();
    }

    @Override
    public PhbGradeChannelFragmentModel loadBaseModel() {
        return new PhbGradeChannelFragmentModel(this);
    }

    /**
     * 初始化数据
     */
    public void initData(int competeType,int channelId,boolean initIsRefresh,int page, boolean isRefresh) {
        isLoadingMore = true;
        model.initData(competeType,channelId,initIsRefresh,page,isRefresh);
    }

    /**
     * 设置数据
     * @param list
     */
    public void setData(ArrayList<TopicItem> list) {
        if (list.size() <= 0) {
            channelFragment.showNoDataLayout();
        } else {
            channelFragment.setData(list);
            // Two or fewer items call setFootViewStatus(true) instead of resetting the footer for
            // more loading. For example, a page of 2 takes this branch and a page of 3 resets the
            // footer.
            if(list.size()<=2){
                channelFragment.setFootViewStatus(true);
            }else{
                channelFragment.getListViewFooterView().setLoadMoreInit();
            }
        }
        isLoadingMore = false;
    }

    public void setFootView() {
        channelFragment.setFootViewStatus(true);
        isLoadingMore = true;
    }

    /**
     * 显示没有数据的界面
     */
    public void showEmptyView(){
        channelFragment.showNoDataLayout();
    }

    /**
     * 请求失败
     */
    public void onError() {
        // A null model list shows the network-failure layout and an empty list the no-data layout.
        // A non-empty list keeps its items and only resets the footer.
        if(model.getArrayList() != null){
            if(model.getArrayList().size() <=0){
                channelFragment.showNoDataLayout();
            }else {
                channelFragment.getListViewFooterView().setLoadMoreInit();
            }
        }else{
            channelFragment.showNetFailedLayout();
        }
        isLoadingMore = false;
    }

    /**
     * 初始化视频数据
     * @param mAdapter
     * @param vivaVideo
     * @param adId
     */
    public void getVivaVideoData(PhbGradeChannelAdapter mAdapter, VivaVideo vivaVideo, String adId) {
        if (model != null) {
            model.getVivaVideoData(mAdapter,vivaVideo,adId);
        }
    }

    /**
     * 设置视频数据
     * @param vivaVideo
     */
    public void setVivaVideoData(VivaVideo vivaVideo) {
        if (channelFragment != null) {
            channelFragment.setVivaVideoData(vivaVideo);
        }
    }

    /**
     * 根据不同的条件可能需要清除数据
     * @param topicId 视频动态Id
     */
    public void removeVideoData(long topicId) {
        // The topic id is passed through as-is; what gets removed is decided by the model.
        if (model != null) {
            model.removeVideoData(topicId);
        }
    }

    /**
     * 提交评分
     * @param vivaVideo 视频
     */
    public void notifyScore(VivaVideo vivaVideo) {
        if (model != null) {
            model.notifyScore(vivaVideo);
        }
    }

    /**
     * 更新数据，因为数据有变动
     */
    public void notifyData() {
        // An empty model list calls setGradeFinish(true) and a non-empty one calls
        // notifyGradeSuccessData. A null list or a missing fragment skips both.
        if (channelFragment != null && model.getArrayList() != null) {
            if(model.getArrayList().size()<=0){
                channelFragment.setGradeFinish(true);
            }else{
                channelFragment.notifyGradeSuccessData();
            }
        }
    }

    @Override
    public void clearData() {
        if (model != null){
            model.clearNetWork();
        }
        super.clearData();
    }
}
