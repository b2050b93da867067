/*
 * Shows a video purchase prompt made of a price button, a title and a back image, which are looked
 * up once after inflation. setData fills them for either a live or a non-live video. For non-live
 * videos, the back image follows screen orientation through onConfigurationChanged. Detaching
 * clears the back image's drawable and both click listeners, so a reattached view needs setData
 * and the listener setters again.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.util.VideoHelper;

public class PayView  extends LinearLayout {

    private TextView pay_button,title;
    private ImageView back_img;

    private boolean isLive;

    private void initView() {
        pay_button = (TextView) findViewById(R.id.player_pay_text);
        title = (TextView) findViewById(R.id.player_pay_title);
        back_img = (ImageView) findViewById(R.id.player_pay_img);
    }

    public PayView(Context context) {
        super(context);
    }

    public PayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public PayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    public void setData(double money, boolean isLive) {
        // Concatenating the double writes a decimal point, so 6 shows as 6.0 before the fixed
        // suffix. Calling this before inflation throws NullPointerException, because the views are
        // still null.
        pay_button.setText(money + "元购买");
        this.isLive = isLive;
        if (!isLive) {
            title.setText("付费购买，观赏完整视频");
            back_img.setImageDrawable(getResources().getDrawable(R.drawable.player_top_back));
            // Outside detail-page full screen, the back image is hidden here. Only a later
            // landscape configuration change makes it visible again.
            if(!VideoHelper.isDetailPageFullScreen){
                back_img.setVisibility(GONE);
            }
        } else {
            // Live mode leaves the title as it was and never changes the back image's visibility.
            back_img.setImageDrawable(getResources().getDrawable(R.drawable.player_onair_back));
        }
    }

    public void setPay_buttonOnClick(OnClickListener listener) {
        if (pay_button != null) {
            pay_button.setOnClickListener(listener);
        }
    }

    public void setBackImgOnClick(OnClickListener listener) {
        if (back_img != null) {
            back_img.setOnClickListener(listener);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isLive) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (back_img != null) {
                    back_img.setVisibility(VISIBLE);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (back_img != null) {
                    back_img.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (back_img != null) {
            back_img.setImageDrawable(null);
            back_img.setOnClickListener(null);
        }
        if (pay_button != null) {
            pay_button.setOnClickListener(null);
        }
    }
}
