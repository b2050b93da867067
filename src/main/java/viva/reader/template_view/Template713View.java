/*
 * A clickable view that asks the hosting screen to scroll back to the top and refresh. The click
 * listener set in initView checks the context kept by the constructor. It calls
 * scrollTopAndRefersh on a ChangDuFragmentActivity or a DiscoverActivity, and any other host
 * ignores the click.
 */
package viva.reader.template_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solnorix.model.AdData;

import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.home.activity.DiscoverActivity;

/**
 * 点击后回到顶部并刷新
 */
public class Template713View extends BaseTemplateView {
    /**
     * Set by every constructor and read only by the click listener.
     */
    private Context context;

    public Template713View(Context context) {
        super(context);
        this.context = context;
    }

    public Template713View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Template713View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void initView() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ChangDuFragmentActivity) {
                    ((ChangDuFragmentActivity) context).scrollTopAndRefersh();
                }else if (context instanceof DiscoverActivity) {
                    ((DiscoverActivity)context).scrollTopAndRefersh();
                }
            }
        });
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void getData(Object obj, int position, int type) {

    }

    @Override
    public int getTemplateType() {
        return 0;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {

    }
}
