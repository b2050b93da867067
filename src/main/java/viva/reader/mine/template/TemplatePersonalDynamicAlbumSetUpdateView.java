/*
 * Binds one personal activity entry about an updated collection: message, relative time, title,
 * item count and a cover image. When the entry's uid matches the logged-in user, a delete control
 * is shown, and a short tap on it opens a confirmation dialog carrying the dynamic id and list
 * position. Views are found once after inflation, so getData and setTypeFace rely on
 * onFinishInflate having run. The other two getData overloads do nothing.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.graphics.Typeface;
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
import viva.reader.mine.interf.TypeFaceInterface;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class TemplatePersonalDynamicAlbumSetUpdateView extends LinearLayout implements TopicFragmentData, TypeFaceInterface {

    /**
     * Filled in loadTemplateDynamicCommentViewId; null until inflation finishes.
     */
    private TextView tvOptionAndType, tvTime, tvTitle, tvCount ,dynamicDelete;
    private ImageView iv;

    /**
     * Used for the login check, image loading and the cast to FragmentActivity in the delete
     * handler, so the host must be a FragmentActivity.
     */
    private Context mContext;
    public TemplatePersonalDynamicAlbumSetUpdateView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplatePersonalDynamicAlbumSetUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TemplatePersonalDynamicAlbumSetUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;
        loadTemplateDynamicCommentViewId();
    }

    private void loadTemplateDynamicCommentViewId() {
        tvOptionAndType = (TextView) findViewById(R.id.tv_community_track_article_collection_item_option_and_type);
        tvTime = (TextView) findViewById(R.id.tv_community_track_article_collection_item_time);
        tvTitle = (TextView) findViewById(R.id.tv_community_track_article_collection_item_title);
        tvCount = (TextView) findViewById(R.id.tv_community_track_article_collection_item_count);
        iv = (ImageView) findViewById(R.id.iv_community_track_article_collection_item_img);
        dynamicDelete =(TextView)findViewById(R.id.dynamic_delete);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, int pageType, final int mPosition) {
        // A null context, null data or a type other than PersonalDynamicItem leaves the row
        // unchanged.
        if (mContext == null || object == null || !(object instanceof PersonalDynamicItem)) return;
        PersonalDynamicItem item = (PersonalDynamicItem)object;
        final int mDynamicId         =   item.getDynamicId();
        // The returned type is discarded.
        item.getDynamicType();
        long    mDynamicTime          =   item.getTimestamp();
        PersonalDynamicArticleUpdateBean aticleTemplateBean = item.getMyDynamic();
        // Without the inner bean nothing is bound, not even the delete control's visibility.
        if (aticleTemplateBean == null) {
            return;
        }
        // Only when the entry's uid equals the logged-in id is the control shown; any other entry
        // hides it on each bind.
        if(aticleTemplateBean.getUid() == Login.getLoginId(mContext)){
            dynamicDelete.setVisibility(VISIBLE);
            dynamicDelete.setOnTouchListener(new OnTouchListener() {
                // Positions recorded on ACTION_DOWN, kept per listener instance.
                float x,y;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        x =  v.getX();
                        y =  v.getY();
                    }else if(event.getAction()==MotionEvent.ACTION_UP){
                        // The dialog opens only if the control's x and y at ACTION_UP are each
                        // less than 20 above the values recorded at ACTION_DOWN; it receives type
                        // code 4, the delete message, the dynamic id and the position.
                        if(v.getX()- x<20&&v.getY()-y<20){  //删除动态的dialog
                            RecordSetDialog.newInstance().
                                    showView(((FragmentActivity)mContext).getSupportFragmentManager(),4,getResources().getString(R.string.delete_dynamic_message_str),
                                            mDynamicId,mPosition,null,null);
                        }
                    }
                    // Returning true consumes every touch event, so the control handles no clicks
                    // of its own.
                    return true;
                }
            });
        }else{
            dynamicDelete.setVisibility(GONE);
        }

        String dynamicMessage = "";
        // Falls back to a fixed message when the bean's message is empty.
        dynamicMessage =  !StringUtil.isEmpty(aticleTemplateBean.getDynamicMessage())? aticleTemplateBean.getDynamicMessage() : "更新了文集";
        tvOptionAndType.setText(dynamicMessage);
        String time = DateUtil.formatDynamicTime(mDynamicTime);
        tvTime.setText(time);
        tvTitle.setText(aticleTemplateBean.getTitle());
        tvCount.setText(Integer.toString(aticleTemplateBean.getCount()));
        // A 108 by 144 dp cover converted to pixels, for example 216 by 288 px at density 2.
        int width = AndroidUtil.dip2px(mContext, 108);
        int height = AndroidUtil.dip2px(mContext, 144);
        GlideUtil.loadImage(mContext, aticleTemplateBean.getImg(),0f, 0, iv,width,height, null);
    }

    @Override
    public void getData(Object data, ArticleCommentBar bar, XListView xListView, int pageType, int from, boolean mWhetherShowYourReply, int commentBelongType, int sceneType ) { }
    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater li, String mPageFrom) { }

    @Override
    public void setTypeFace(Typeface typeFace) {
        // Both null checks make this a no-op before inflation or when no font is given.
        if (tvTitle != null && typeFace != null) {
            tvTitle.setTypeface(typeFace);
        }
    }
}
