/*
 * Shows an animated GIF loading indicator in its loading_iv child, which plays while visible and
 * stops while hidden or gone. A drawable is decoded once and reused until detaching stops it,
 * recycles it and removes the child views. Reattaching then re-adds the image view and decodes a
 * new drawable.
 */
package viva.reader.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import viva.reader.R;
import viva.reader.recordset.activity.RecordSetActivity;

public class Loading_circle extends LinearLayout {


    ImageView loadingIv;
    private Context mContext;
    GifDrawable gifDrawable = null;

    public Loading_circle(Context context) {
        super(context);
        mContext = context;
    }

    public Loading_circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Loading_circle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Runs after inflation, so loading_iv must be among the inflated children. Passing false still
     * gives the RecordSetActivity image when the view is hosted there.
     */
    void initView() {
        loadingIv = (ImageView) findViewById(R.id.loading_iv);
        setGifImage(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        /**只在非InEditMode时加载布局**/
        if (isInEditMode()) {
            return;
        }
        initView();
    }


    /**
     * The image is chosen from the flag or the host activity only while no drawable exists. Once
     * one is created, later calls with a different flag keep the first image and only seek it to
     * frame 10. If decoding throws IOException, the drawable stays null and the image view is left
     * unchanged.
     */
    public void setGifImage(boolean isRecordSet) {
        if (getContext() instanceof RecordSetActivity) {
            isRecordSet = true;
        } 
        try {
            if (gifDrawable == null) {
                gifDrawable = new GifDrawable(mContext.getResources(), isRecordSet ? R.drawable.img_loding_wenji : R.drawable.img_loding_qianbi);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (gifDrawable != null) {
            gifDrawable.seekToFrame(10);
            loadingIv.setImageDrawable(gifDrawable);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (gifDrawable != null) {
            // Any visibility other than GONE or INVISIBLE, that is VISIBLE, resumes playback.
            if (visibility != View.GONE && visibility != View.INVISIBLE) {
                gifDrawable.start();
            } else {
                gifDrawable.stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after onDetachedFromWindow gets its image view and a new GIF back;
        // onVisibilityChanged then starts it.
        if (gifDrawable != null && gifDrawable.isRecycled()) {
            gifDrawable = null;
            addView(loadingIv);
            setGifImage(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifDrawable != null) {
            gifDrawable.stop();
            if (!gifDrawable.isRecycled()) {
                // Recycling frees the GIF's native memory; the drawable cannot be used again after
                // this, so onAttachedToWindow makes a new one.
                gifDrawable.recycle();
            }
        }
        removeAllViews();
    }
}
