/*
 * Binds one TopicItem to a row with a rounded cover image, a title and a description, and shows a
 * separator line only under the last item. If mContext is missing it is taken from the view
 * itself; without a context nothing is bound, and non-TopicItem data is ignored.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;

/**
 * 265模板
 */
public class Template265View extends BaseTemplateView{
    private ImageView mIvImg;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private View mLine;
    private TopicItem item;

    public Template265View(Context context) {
        super(context);
    }

    public Template265View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template265View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mIvImg = (ImageView)findViewById(R.id.item_cover_img);
        mTvTitle = (TextView)findViewById(R.id.item_title);
        mTvDesc = (TextView)findViewById(R.id.item_desc);
        mLine =  findViewById(R.id.view_265_line);
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater inflater, String path) {
        if(obj != null && obj instanceof TopicItem){
            // Falls back to the view's own context so the image load below has one; the second
            // check stops binding if both are null.
            if (mContext == null)
                mContext = getContext();
            if (mContext == null)
                return;
            item = (TopicItem)obj;
            // Only the item flagged as last shows the line, and every other row hides it, so
            // reused rows never keep a stale line.
            if(item.isLast()){
                mLine.setVisibility(VISIBLE);
            }else{
                mLine.setVisibility(GONE);
            }
            // The caller's bundle must be non-null; it carries a square target size, both sides
            // from getTempMargin(53.3f), to GlideUtil.
            bundle.putInt("width", TemplateUtils.getTempMargin(53.3f));
            bundle.putInt("height", TemplateUtils.getTempMargin(53.3f));
            GlideUtil.loadRoundImage(mContext, item.getImg(), 0.1f,R.drawable.img_course_default_icon, mIvImg,3 ,bundle);
            // Cleared right after the load so the width and height do not carry over to the next
            // user of the same bundle.
            bundle.clear();
            mTvTitle.setText(item.getTitle());
            mTvDesc.setText(item.getDesc());
        }else
            return;
    }

    @Override
    public void onDetached() {

    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 265;
    }
}
