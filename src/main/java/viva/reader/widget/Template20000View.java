/*
 * Inflated container whose only behavior is to find the download image after inflation and log its
 * view id when tapped; it takes no data and keeps the context passed at construction.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import viva.reader.R;
import viva.reader.util.VivaLog;

public class Template20000View extends RelativeLayout {
    ImageView downloadLayout;
    Context context;
    public Template20000View(Context context) {
        super(context);
        this.context = context;
    }

    public Template20000View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Template20000View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    /**
     * Runs from onFinishInflate, so the download image must exist in the inflated layout.
     */
    void initViews() {
        downloadLayout = (ImageView) findViewById(R.id.template20000_download_layout);
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only writes a debug log entry with the view id.
                VivaLog.d("Template20000View", "click, v.id = " + v.getId());
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            initViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
