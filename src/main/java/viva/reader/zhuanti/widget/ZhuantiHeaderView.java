/*
 * Header view for a topic list that shows a wide image, a title, and a description that can be cut
 * to about five lines with a button to expand it. initView binds the child views and fixes their
 * sizes once after inflation, and getData fills them from a TopicItem. The expanded state is
 * stored on the item through setConer(1), so binding the same item again keeps the full text and
 * hides the button.
 */
package viva.reader.zhuanti.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class ZhuantiHeaderView extends BaseTemplateView {

    private ImageView imageView;
    private TextView title;
    private TextView desc;
    private TextView more;
    private RelativeLayout descLayout;
    private TopicItem item;
    /**
     * Approximate width in pixels available to the description, used to estimate how many
     * characters fit on one line.
     */
    private int descWidth;
    /**
     * Used as a regular expression, so split breaks the description at newline characters.
     */
    private final String SPACE = "\\n";
    public ZhuantiHeaderView(Context context) {
        super(context);
    }

    public ZhuantiHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhuantiHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getTemplateType() {
        return 269;
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void initView() {
        imageView = findViewById(R.id.zhuanti_headerimg);
        title = findViewById(R.id.zhaunti_header_title);
        desc = findViewById(R.id.zhaunti_header_desc);
        more = findViewById(R.id.zhaunti_header_more);
        descLayout = findViewById(R.id.zhuanti_header_desc_layout);
        descLayout.setPadding(58, 0, 58-(int) desc.getTextSize()/2, 0);
        descWidth = (int) (VivaApplication.config.getWidth() - AndroidUtil.dip2px(getContext(), 38.666F));
        // Expanding shows the full text with up to 100 lines and marks the item so that a later
        // bind skips the shortening.
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item != null){
                    desc.setMaxLines(100);
                    desc.setText(item.getDesc());
                    item.setConer(1);
                }
                more.setVisibility(View.GONE);
            }
        });
        RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imgLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Image height follows the screen width at 750 per 1080; for example, a width of 1080
        // gives 750 and a width of 720 gives 500. The same size is passed to the image loader in
        // getData.
        imgLp.height = VivaApplication.config.getWidth()*750/1080;
        imageView.setLayoutParams(imgLp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skips the view lookup in the layout editor preview.
        if(isInEditMode()){
            return;
        }
        initView();
    }

    @Override
    public void onDetached() {
        mContext = null;
    }

    @Override
    public void getData(Object object, int position, int type) {

    }

    @Override
    public void getData(Object object, ArticleCommentBar articleCommentBar, XListView xListView, int position, int type, boolean obtainNewData, int templateNum, int curPageIndex) {

    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater layoutInflater, String fromPage) {
        // Anything other than a TopicItem leaves the view as it was.
        if(!(object instanceof TopicItem)){
            return;
        }
        item = (TopicItem) object;

        if(!StringUtil.isEmpty(item.getTitle())){
            title.setVisibility(View.VISIBLE);
            title.setText(item.getTitle());
        }else {
            title.setVisibility(View.GONE);
        }

        if(!StringUtil.isEmpty(item.getDesc())){
            if(item.getConer() == 1){//点击过加载全文
                desc.setText(item.getDesc());
                more.setVisibility(View.GONE);
            }else {
                // Estimates the line count as characters divided by characters per line. For
                // example, a descWidth of 1000 and a text size of 40 give a maxN of 25, so a
                // 200-character text gives 8 lines; because that is over 5, the text is cut to its
                // first 121 characters plus three dots.
                int len = item.getDesc().length();
                int maxN = (int) (descWidth/desc.getTextSize());
                int wrap = len/maxN;//返回行数
                if(wrap>5){
                    desc.setText(String.format("%s...",item.getDesc().substring(0,5*maxN-4)));
                    more.setVisibility(View.VISIBLE);
                }else {
                    // A short text can still be tall because of line breaks; more than six pieces
                    // after splitting shows the button and clips the text to five lines with an
                    // ellipsis at the end.
                    int s = item.getDesc().split(SPACE).length;
                    if(s-1 > 5){
                        desc.setText(item.getDesc());
                        more.setVisibility(View.VISIBLE);
                        desc.setEllipsize(TextUtils.TruncateAt.END);
                        desc.setMaxLines(5);
                    }else {
                        desc.setText(item.getDesc());
                        more.setVisibility(View.GONE);
                        desc.setMaxLines(5);
                    }
                }
            }
            desc.setVisibility(View.VISIBLE);
        }else {
            desc.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        }
        // The image is requested at the same width and height that initView set on the ImageView.
        int w = VivaApplication.config.getWidth();
        GlideUtil.loadImage(getContext(),item.getImg(),1,0,imageView,null,w,w*750/1080);
    }
}
