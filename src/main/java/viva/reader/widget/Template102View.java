/*
 * Binds one TopicItem into a wide image card with a title and a hot-count line. getData sizes the
 * image from the screen width and density and loads it through GlideUtil, passing half-size hints
 * in the supplied bundle. It also sets the title's read style and hides the title row or the sub
 * row when there is nothing to show in them. Only the bundle-based getData overload does any work.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;

public class Template102View extends RelativeLayout implements TopicFragmentData{
    Context mContext;

    ImageView image;
    TopicTitleTextView title;
    TextView hot;
    TextView time;
    ImageView liveState;
    ImageView hotString;
    RelativeLayout subcom,titlecom;
    ImageView lin;

    public Template102View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template102View(Context context) {
        super(context);
        mContext = context;
    }

    public Template102View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Called from onFinishInflate, so getData relies on inflation having finished; in edit mode
     * these fields stay null.
     */
    void loadTemplate102ViewId(){
        image = (ImageView) findViewById(R.id.template102_imageview);
        title = (TopicTitleTextView) findViewById(R.id.template102_title);
        hot = (TextView) findViewById(R.id.template_hot_count_textView);
        time = (TextView) findViewById(R.id.template_update_time_textView);
        liveState = (ImageView) findViewById(R.id.template_jiaobiao_icon);
        hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
        subcom = (RelativeLayout) findViewById(R.id.template102_subcom);
        titlecom = (RelativeLayout) findViewById(R.id.template102_titlecom);
        lin = (ImageView) findViewById(R.id.template102_line);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        loadTemplate102ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the click handlers set from outside before detaching.
        setOnClickListener(null);
        setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater mLayoutInflater, String topicInfoId) {
        if(mContext == null){
            return;
        }
        if(object != null && object instanceof TopicItem) {
            TopicItem item = (TopicItem) object;
            // Example: a 1080 px screen at density 3 gives a width of 1080 - 90 = 990 and a height
            // of 1080*10/23 = 469. The height is taken from the full screen width, not the inset
            // width.
            int imgwidth = VivaApplication.config.getWidth()-(int)(30* VivaApplication.config.getDensity());
            int imgihegiht = ((VivaApplication.config.getWidth())*10)/23;
            LayoutParams imglp = new LayoutParams(imgwidth, imgihegiht);
            image.setLayoutParams(imglp);
            // The loader gets half of each size (495 by 234 in that example), and the bundle is
            // cleared after the call so these keys do not remain in it.
            bundle.putInt("width", imgwidth/2);
            bundle.putInt("height", imgihegiht/2);
            GlideUtil.loadImage(mContext, item.getImg(), 0.1f, 0, image,bundle);
            bundle.clear();

            // The read flag is set on every bind, so it replaces whatever state the previous item
            // left on this title.
            title.setRead(false);
            if(item.isIsread()){
                title.setRead(true);
            }else {
                title.setRead(false);
            }
            
            if(TextUtils.isEmpty(item.getTitle())){
                title.setVisibility(View.GONE);
                titlecom.setVisibility(View.GONE);
            }else{
                title.setVisibility(View.VISIBLE);
                title.setText(item.getTitle());
                titlecom.setVisibility(View.VISIBLE);
            }

            // getHotNum is given both the count text and its icon, along with the hot value and
            // resources.
            DataTools.getHotNum(hot, hotString, item.getHot(),mContext.getResources());
        	// The sub row is hidden only when all three are absent: no positive time, no source
        	// and no positive hot count.
        	if (item.getTime() <= 0 && TextUtils.isEmpty(item.getSource()) && item.getHot() <= 0) {
        		subcom.setVisibility(View.GONE);
        	}else {
        		subcom.setVisibility(View.VISIBLE);
			}
        }
    }

    @Override
    public void getData(Object object, int pos, int listsize) {

    }

    @Override
    public void getData(Object object, ArticleCommentBar acb, XListView xListView, int newsId, int commentCount, boolean isCollected,int pos, int listsize) {

    }
}
