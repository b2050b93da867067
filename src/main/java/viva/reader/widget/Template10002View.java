/*
 * Hosts a header ad. An AdHeadView built in code is given a TopicItem's AdData and placed inside
 * the template10002_fl frame from the layout. getData may run many times: each call replaces the
 * ad data and share listener, but the ad view is created and attached only while the frame is
 * still empty.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHeadView;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;

public class Template10002View extends RelativeLayout implements TopicFragmentData {
    AdHeadView view;
    FrameLayout contentLayout;
    Context mContext;
    public Template10002View(Context context) {
        super(context);
        this.mContext=context;
    }

    public Template10002View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
    }

    public Template10002View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
    }
    /**
     * Runs from onFinishInflate. The AdHeadView is constructed here rather than found in the
     * layout, so it exists only once inflation has finished.
     */
    void loadTemplate10002ViewId() {
        contentLayout = (FrameLayout) findViewById(R.id.template10002_fl);
        view = new AdHeadView(mContext);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
        loadTemplate10002ViewId();
    }
    @Override
    protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
    }
    @Override
    public void getData(Object o, int i, int i1) {

    }
    @Override
    public void getData(Object o, Bundle bundle, LayoutInflater layoutInflater, final String mTopicInfoId) {

        // Null data or data that is not a TopicItem returns without changing the view.
        if (mContext == null ||  o == null || !(o instanceof TopicItem))return ;
        TopicItem item = (TopicItem) o;
        AdData mData = item.getAdData();
        if (mData == null || view == null)return;
        view.setAdData(mData);
        // A new listener is built on every call, so app jumps use the mTopicInfoId passed to the
        // latest call.
        view.setShareListener(new OnShareListener() { //分享监听

            @Override
            public void onShare(AdData adData) { //分享按钮点击回调
                GetAd.instance().adShare(mContext , adData);
            }

            @Override
            public void onJumpApp(Context context, AdData ad) {//软件详情页的跳转
                TopicItemClickUtil.adOnClick(mContext,ad,mTopicInfoId);
                }
            });
        // Creating and adding only while the frame has no child keeps a single AdHeadView
        // attached; later calls just update its ad data and listener.
        if(contentLayout.getChildCount() <= 0) {
            view.create();
            contentLayout.removeAllViews();
            contentLayout.addView(view);
        }
    }
    @Override
    public void getData(Object o, ArticleCommentBar articleCommentBar, XListView xListView, int type, int position, boolean collectionFlag, int commentPraiseNum, int collectionNum) {

    }
}
