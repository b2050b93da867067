/*
 * Binds an advertisement header into a frame inside this inflated layout when a list row receives
 * a TopicItem that carries ad data. After inflation the frame is looked up and one
 * AdSpecialHeadView is created. On every call, getData pushes the ad data and a share/jump
 * listener into that header, but it sizes, creates and attaches the header only while the frame is
 * still empty. The other two getData overloads do nothing.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdSpecialHeadView;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AndroidUtil;
import viva.reader.util.TopicItemClickUtil;

public class Template10003View extends LinearLayout implements TopicFragmentData {
    Context mContext;

    FrameLayout view;
    AdSpecialHeadView headview;


    public Template10003View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template10003View(Context context) {
        super(context);
        mContext = context;
    }

    public Template10003View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Must run after inflation, because the frame is found among this view's own children; the
     * header made here is reused by every later bind.
     */
    void loadTemplate10003View(){
        view = (FrameLayout) findViewById(R.id.template10003_framelayout);
        headview = new AdSpecialHeadView(mContext);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In editor previews the lookups are skipped, so view and headview stay null and getData
        // does nothing.
        if (isInEditMode()) {
            return;
        }
        loadTemplate10003View();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater mLayoutInflater, final String mTopicInfoId) {
        if(mContext == null){
            return;
        }
        if(object != null && object instanceof TopicItem) {
            final AdData data = ((TopicItem)object).getAdData();
            if(data != null && view != null) {
                headview.setAdData(data);
                // onJumpApp ignores the context it receives and uses this view's context, together
                // with the topic id captured from this call.
                headview.setShareListener(new OnShareListener() {
                    @Override
                    public void onShare(AdData shareData) {
                        GetAd.instance().adShare(mContext, shareData);
                    }

                    @Override
                    public void onJumpApp(Context context, AdData jumpData) {
                        TopicItemClickUtil.adOnClick(mContext, jumpData, mTopicInfoId);
                    }
                });
                // Creation happens only on the first bind that finds the frame empty, so rebinding
                // the row just swaps the ad data and listener. Example: on a 1080 px screen where
                // 30 dp is 90 px, the width is 990 and the height is 990*22/53 = 410 after integer
                // division.
                if(view.getChildCount()<= 0) {
                    int specialWidth = (int)(VivaApplication.config.getWidth()-AndroidUtil.dip2px(mContext, 30));
                    headview.setWidth(specialWidth);
                    headview.setHeight((specialWidth * 22) / 53);
                    headview.create();
                    view.removeAllViews();
                    view.addView(headview);
                }
            }
        }
    }

    @Override
    public void getData(Object object, ArticleCommentBar acb, XListView xListView, int newsId, int commentCount, boolean isCollected,int pos, int listsize) {

    }

    @Override
    public void getData(Object object, int pos, int listsize) {

    }
}
