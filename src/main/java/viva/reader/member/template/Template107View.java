/*
 * Template view of type 107 that shows one line of text: initView binds the TextView, and getData
 * later fills it from the bundle's "title" entry. The ad hooks have empty bodies, and getAData
 * returns null.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.template_view.BaseTemplateView;

/**
 * 专题标题行：GetViewTypeUtil.getBlockTitleView puts the block's title into the bundle as "title".
 */
public class Template107View extends BaseTemplateView {
    private TextView title;

    public Template107View(Context context) {
        super(context);
    }

    public Template107View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template107View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        // Must run before getData, which writes into this view.
        title = (TextView) findViewById(R.id.template107_title);
    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater layoutInflater, String source) {
        // The object, inflater and source arguments are ignored, and with no bundle the text is
        // left unchanged.
        if (bundle != null) {
            title.setText(bundle.getString("title"));
        }
    }

    @Override
    public void onCreateAd() {
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void onDetached() {
    }

    @Override
    public int getTemplateType() {
        return 107;
    }
}
