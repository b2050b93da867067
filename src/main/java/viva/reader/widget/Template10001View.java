/*
 * Hosts a large-image feed ad. getData hands a TopicItem's AdData to the AdFeedView found in the
 * layout, wires the share, app-jump and zoom listeners, and creates the ad view. The listener
 * fields read mContext and mTopicInfoId when they fire, so they act on the values from the latest
 * getData call.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFeedView;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VideoHelper;

/*
 * Comment:大图广告模板
 */

public class Template10001View extends RelativeLayout implements TopicFragmentData {

    AdFeedView view;
    Context mContext;
    private String mTopicInfoId;
    private RelativeLayout layout;

    public Template10001View(Context context) {
        super(context);
        this.mContext=context;

    }

    public Template10001View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
    }

    public Template10001View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
    }

    /**
     * Runs from onFinishInflate; until inflation finishes, view is null and getData returns early.
     */
    private void loadTemplate10001ViewId() {
        layout = (RelativeLayout) findViewById(R.id.template10001_relativelayout);
        view = (AdFeedView) findViewById(R.id.template10001_adview);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
        //start autoload widgets ViewId;
        loadTemplate10001ViewId();
        //end autoload widgets ViewId;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void getData(Object object, int type, int postion) {

    }

    @Override
    public void getData(Object object, Bundle savedState, LayoutInflater inflater, String mTopicInfoId) {
        // Falls back to getContext when the constructor's context is null, and gives up if that is
        // null too.
        if(null == mContext){
            if(null == getContext()){
                return;
            }else{
                mContext =getContext();
            }
        }
        if(null == object || !(object instanceof TopicItem)){
            return;
        }
        this.mTopicInfoId=mTopicInfoId;
        TopicItem item = (TopicItem) object;
        AdData mData = item.getAdData();
        // Nothing is bound when the item carries no ad data or the ad view was not found in the
        // layout.
        if (mData == null || view == null)return;
        view.setAdData(mData);
        // ####分享相关
        view.setShareListener(shareListener);
        // ####分享相关
        //### 设置大图广告的放大放小
        view.setBizZoomListener(zoomListener);
        view.create();
        mData.feedAd_refersh = 1;
        // 白色背景仅用于 topicInfoId 第二段为 4 的情况
        try{
            // For example, an id like a_4_b splits into three parts whose second is 4, which turns
            // this view, the ad view and the layout white. A null id throws inside the try and is
            // only logged, after the ad is already set up.
            String[] split = mTopicInfoId.split("_");
            if(split.length>1 && split[1].equals(String.valueOf(4))){
                this.setBackgroundColor(Color.parseColor("#ffffff"));
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public AdFeedView getAdFeedView(){
        if(view != null){
            return view ;
        }
        return null;
    }

    @Override
    public void getData(Object object, ArticleCommentBar articleCommentBar, XListView xListView, int type, int position, boolean collectionFlag, int commentPraiseNum, int collectionNum) {

    }



    private OnShareListener shareListener = new OnShareListener() { //分享监听

        @Override
        public void onShare(AdData adData) { //分享按钮点击回调
            // Sharing and app jumps both use mContext rather than the context argument the
            // callback receives.
            GetAd.instance().adShare(mContext , adData);
        }

        @Override
        public void onJumpApp(Context context, AdData ad) {//软件详情页的跳转
            TopicItemClickUtil.adOnClick(mContext,ad,mTopicInfoId);
        }
    };
    //###### 设置放大放小监听
    private AdFeedView.OnBizPlayerViewZoomListener zoomListener = new AdFeedView.OnBizPlayerViewZoomListener() {
        @Override
        public void onZoomOut() {//放大后调用
            // Sets the static VideoHelper.isADFullScreen flag; nothing in this class sets it back.
            VideoHelper.isADFullScreen =true;
        }
    };
}
