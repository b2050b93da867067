/*
 * Shows one banner image from a TopicItem, sized to the configured width minus a margin, with a
 * height taken from an aspect ratio. Taps are routed by the template number recorded when the item
 * was bound. getData picks the ratio: 966x288 for template 268, 966x240 for 262, and the item's
 * own image width and height otherwise. setRoundImg sizes the view, loads the image and registers
 * the click listener.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.TopicItemClickUtil;

/**
 * 描述 : 会员（含商城）会员商城杂志专辑-banner 单张横图
 */
public class Template262View extends BaseTemplateView {

    protected ImageView coverImg;
    private TopicItem mItem;
    private int template = 0;

    public Template262View(Context context) {
        super(context);
    }

    public Template262View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template262View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        coverImg = (ImageView) findViewById(R.id.cover_image);
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void getData(Object o, Bundle bundle, LayoutInflater layoutInflater, String s) {
        if (!(o instanceof TopicItem)) return;
        // Takes the context from the view if it is missing, so that setRoundImg and onClick have
        // one.
        if (mContext == null) {
            mContext = getContext();
        }
        mItem = (TopicItem) o;
        template = mItem.getTemplate();
        if (template == 268) {
            setRoundImg(mItem.getImg(), 966, 288, bundle); //杂志-约定的图片比例966*288
        } else if (template == 262) {
            setRoundImg(mItem.getImg(), 966, 240, bundle); //课程-约定的图片比例966*240
        } else {
            setRoundImg(mItem.getImg(), mItem.getImgwidth(), mItem.getImgheight(), bundle);
        }
    }

    protected void setRoundImg(String link, int w, int h, Bundle bundle) {
        int width = VivaApplication.config.getWidth();
        // A zero dimension falls back to 16 or 9. For example, an item with no size on a usable
        // width of 1000 gets a height of 1000 * 9 / 16 = 562.
        if (h == 0) {
            h = 9;
        }
        if (w == 0) {
            w = 16;
        }
        int finalWidth = width - TemplateUtils.getTempMargin();
        // Multiplying before dividing keeps the precision, and the result is truncated: 966x240 at
        // 1000 wide gives 248.
        int finalHeight = finalWidth * h / w;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImg.getLayoutParams();
        params.width = finalWidth;
        params.height = finalHeight;

        coverImg.setLayoutParams(params);

        // Without a bundle the view is still sized, but no image is loaded. The bundle is cleared
        // after the load call.
        if (bundle != null) {
            bundle.putInt("width", finalWidth);
            bundle.putInt("height", finalHeight);
            GlideUtil.loadRoundImage(mContext, link, coverImg, bundle);
            bundle.clear();
        }
        // The listener is set on every bind, and onDetached removes it.
        coverImg.setOnClickListener(this);
    }

    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cover_image) {
            if (mContext == null || mItem == null) return;
            // Template 262 opens MagVipActivity for the TYPE_OPEN_TYPE_MAG_VIP_ACTION action and
            // otherwise uses the shared focus-click handler. Template 268 always uses that
            // handler, and any other template does nothing beyond super.onClick.
            if (template == 262) {
                if (mItem.getAction() == TopicItem.TYPE_OPEN_TYPE_MAG_VIP_ACTION) {
                    MagVipActivity.invoke(mContext);
                } else {
                    TopicItemClickUtil.onFocusClick(mItem, mContext, 0, false, "");
                }
            } else if (template == 268) {
                TopicItemClickUtil.onFocusClick(mItem, mContext, 0, false, "");
            }
        }
    }

    @Override
    public void onDetached() {
        if (coverImg != null) {
            coverImg.setOnClickListener(null);
        }
    }

    @Override
    public int getTemplateType() {
        // Stays 0 until an item is bound.
        return template;
    }

    @Override
    public AdData getAData() {
        return null;
    }
}
