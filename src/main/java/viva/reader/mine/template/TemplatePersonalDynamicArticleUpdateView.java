/*
 * Binds one personal activity entry about an article: a verb chosen from the option field,
 * relative time, title and a square thumbnail. When the entry's uid matches the logged-in user, a
 * delete control appears, and a short tap on it opens a confirmation dialog with the dynamic id
 * and list position. Child views are resolved once in onFinishInflate, so getData must run after
 * inflation. The other two getData overloads are empty.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.mine.bean.PersonalDynamicArticleUpdateBean;
import viva.reader.mine.bean.PersonalDynamicItem;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DateUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class TemplatePersonalDynamicArticleUpdateView extends LinearLayout implements TopicFragmentData {

    /**
     * Option value that selects the publish wording; any other value gives the update wording.
     */
    private static final int OPTION_RELEASE = 2;

    private TextView tvOptionAndType, tvTime, tvTitle,dynamicDelete;

    private ImageView iv;
    /**
     * Needed for the login check, dip conversion, image loading and the FragmentActivity cast when
     * deleting.
     */
    private Context mContext;

    public TemplatePersonalDynamicArticleUpdateView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplatePersonalDynamicArticleUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TemplatePersonalDynamicArticleUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout preview skips the lookup, leaving the fields null.
        if (isInEditMode()) return;
        loadTemplateDynamicCommentViewId();
    }

    private void loadTemplateDynamicCommentViewId() {
        tvOptionAndType = (TextView) findViewById(R.id.tv_community_track_article_item_option_and_type);
        tvTime = (TextView) findViewById(R.id.tv_community_track_article_item_time);
        tvTitle = (TextView) findViewById(R.id.tv_community_track_article_item_title);
        iv = (ImageView) findViewById(R.id.iv_community_track_article_item_img);
        dynamicDelete =(TextView)findViewById(R.id.dynamic_delete);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, int pageType, final int mPosition) {
        // Nothing is bound for a null context, null data or a non-PersonalDynamicItem object.
        if (mContext == null || object == null || !(object instanceof PersonalDynamicItem)) return;
        PersonalDynamicItem item = (PersonalDynamicItem)object;
        final int mDynamicId         =   item.getDynamicId();
        // The type is read but its value is not used.
        item.getDynamicType();
        long    mDynamicTime          =   item.getTimestamp();
        PersonalDynamicArticleUpdateBean aticleTemplateBean = item.getMyDynamic();
        // A missing inner bean returns early, so the delete control keeps its previous visibility.
        if (aticleTemplateBean == null) {
            return;
        }
        // The delete control is visible only for the current user's own entries and hidden
        // otherwise, so a recycled row is reset on each bind.
        if(aticleTemplateBean.getUid() == Login.getLoginId(mContext)){
            dynamicDelete.setVisibility(VISIBLE);
            dynamicDelete.setOnTouchListener(new OnTouchListener() {
                // Set on ACTION_DOWN and compared on ACTION_UP by the same listener.
                float x,y;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        x =  v.getX();
                        y =  v.getY();
                    }else if(event.getAction()==MotionEvent.ACTION_UP){
                        // Opens the dialog only when the recorded x and y grew by less than 20 in
                        // each axis between down and up; type code 4, the message, the dynamic id
                        // and the position go to RecordSetDialog.
                        if(v.getX()- x<20&&v.getY()-y<20){  //删除动态的dialog
                            RecordSetDialog.newInstance().
                                    showView(((FragmentActivity)mContext).getSupportFragmentManager(),4,getResources().getString(R.string.delete_dynamic_message_str),
                                            mDynamicId,mPosition,null,null);
                        }
                    }
                    // Every event is consumed, so nothing else sees touches on the control.
                    return true;
                }
            });
        }else{
            dynamicDelete.setVisibility(GONE);
        }
        String dynamicMessage = "";
        // OPTION_RELEASE picks the first verb and anything else picks the second; the next line
        // appends a fixed suffix.
        dynamicMessage = aticleTemplateBean.getOption()==OPTION_RELEASE?"发布":"更新";
        tvOptionAndType.setText(dynamicMessage+"了文章");
        String time = DateUtil.formatDynamicTime(mDynamicTime);
        tvTime.setText(time);
        tvTitle.setText(aticleTemplateBean.getTitle());
        // One 41 dp size for both width and height keeps the thumbnail square, for example 82 px
        // at density 2; the loader also gets a default cover drawable.
        int smallSize = AndroidUtil.dip2px(mContext, 41);
        GlideUtil.loadImage(mContext, aticleTemplateBean.getImg(),0f, R.drawable.ic_article_cover_detault, iv, smallSize, smallSize, null);
    }

    @Override
    public void getData(Object data, ArticleCommentBar bar, XListView xListView, int pageType, int from, boolean mWhetherShowYourReply, int commentBelongType, int sceneType) {

    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater li, String mPageFrom) {

    }

}
