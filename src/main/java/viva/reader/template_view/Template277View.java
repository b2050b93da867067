/*
 * Shows one topic item as a product card: author portrait and name, title, description, a wide
 * image and price fields. onFinishInflate looks up the views and fixes the image size from the
 * screen width. getData fills the card and chooses between a pre-sale layout, with deadline, quota
 * and original price, and a plain layout with a single price. The shared bundle carries the image
 * size only while the image loads.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class Template277View extends BaseTemplateView {
    private ImageView header;
    private TextView name;
    private TextView title;
    private TextView buyBtn;
    private TextView buyBtn_;
    private TextView desc;
    private TextView primeCost;
    private TextView limitText;
    private TextView timeText;
    private RelativeLayout primeCostLayout;
    private ImageView bigImg;
    private ImageView mark_img;
    /**
     * Image width and height in pixels. They are set once in initView and reused for every image
     * request.
     */
    private int w;
    private int h;

    public Template277View(Context context) {
        super(context);
    }

    public Template277View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Template277View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor preview skips the view lookups and the screen-based sizing.
        if (isInEditMode())
            return;
        initView();
    }

    @Override
    public void initView() {
        name = (TextView) findViewById(R.id._277_name);
        desc = (TextView) findViewById(R.id._277_desc);
        title = (TextView) findViewById(R.id._277_title);
        buyBtn = (TextView) findViewById(R.id._277_buy_button);
        buyBtn_ = (TextView) findViewById(R.id._277_buy_button_);
        header = (ImageView) findViewById(R.id._277_header_img);
        mark_img = (ImageView) findViewById(R.id._277_mark_img);
        timeText = (TextView) findViewById(R.id._277_time);
        primeCost = (TextView) findViewById(R.id._277_prime_cost);
        limitText = (TextView) findViewById(R.id._277_limit);
        primeCostLayout = (RelativeLayout) findViewById(R.id._277_prime_cost_layout);
        bigImg = (ImageView) findViewById(R.id._277_big_img);

        // The image spans the screen width minus the template margin, at a ratio of 8 to 5. A
        // width of 1080 with a margin of 60 gives w = 1020 and h = 1020 * 5 / 8 = 637 after
        // integer truncation.
        w = VivaApplication.config.getWidth() - TemplateUtils.getTempMargin();
        h = w * 5 / 8;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bigImg.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        bigImg.setLayoutParams(layoutParams);

    }

    @Override
    public void getData(Object obj, int position, int type) {

    }

    @Override
    public void getData(Object obj, ArticleCommentBar articleCommentBar, XListView xListView, int position, int weight, boolean focusTemplate, int bigTemplateMax, int startLittleTemplate) {

    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 277;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {
        mContext = null;
    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater layoutInflater, String topicInfoId) {
        // Only a TopicItem is shown; anything else leaves the card as it was.
        if (obj instanceof TopicItem) {
            name.setText(((TopicItem) obj).getNickname());
            desc.setText(((TopicItem) obj).getDesc());
            title.setText(((TopicItem) obj).getTitle());
            GlideUtil.loadCircleImage(getContext(),((TopicItem) obj).getPortrait(),header);
            // Width and height are added just for this load and cleared right after, so the
            // caller's bundle ends up empty.
            bundle.putInt("width", w);
            bundle.putInt("height", h);
            GlideUtil.loadRoundImage(getContext(),((TopicItem) obj).getImg(),bigImg,bundle);
            bundle.clear();

            // Only items whose source is exactly "preSold" get the marker, the deadline, the quota
            // and the current price on the button.
            if ("preSold".equals(((TopicItem) obj).getSource())) {
                mark_img.setVisibility(View.VISIBLE);
                timeText.setText(String.format("%s 截至", DateUtil.get277TemplateTime(((TopicItem) obj).getTime())));
                primeCost.setText(String.valueOf(((TopicItem) obj).getPriceRMB()));
                limitText.setText(String.format(" (限%s名)", ((TopicItem) obj).getCount()));
                // The original price block appears only when the current price differs from the
                // list price, for example 99 against 79. Equal prices hide it.
                if (((TopicItem) obj).getPriceRMB() != (((TopicItem) obj).getCurrPriceRMB())) {
                    primeCostLayout.setVisibility(View.VISIBLE);
                } else {
                    primeCostLayout.setVisibility(View.GONE);
                }

                // A zero current price blanks the button text and hides buyBtn_ with INVISIBLE, so
                // it still takes up its space in the layout.
                if (((TopicItem) obj).getCurrPriceRMB() == 0) {
                    buyBtn.setText("");
                    buyBtn_.setVisibility(View.INVISIBLE);
                } else {
                    buyBtn.setText(String.valueOf(((TopicItem) obj).getCurrPriceRMB()));
                    buyBtn_.setVisibility(View.VISIBLE);
                }

            } else {
                mark_img.setVisibility(View.GONE);

                // Outside pre-sale the button shows the list price instead, with the same rule for
                // zero.
                if (((TopicItem) obj).getPriceRMB() == 0) {
                    buyBtn.setText("");
                    buyBtn_.setVisibility(View.INVISIBLE);
                } else {
                    buyBtn.setText(String.valueOf(((TopicItem) obj).getPriceRMB()));
                    buyBtn_.setVisibility(View.VISIBLE);
                }
                // Items outside pre-sale never show an original price.
                primeCostLayout.setVisibility(View.GONE);
            }

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
