/*
 * A card that shows one topic item as a rounded image with its title and opens the item on click.
 * Every constructor inflates the inner layout into this view, so the image and text fields are
 * ready before setData is called.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AndroidUtil;
import viva.reader.util.TopicItemClickUtil;

public class Template276ViewItem extends LinearLayout {
    private ImageView img;
    private TextView text;


    public Template276ViewItem(Context context) {
        super(context);
        initView();
    }

    public Template276ViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Template276ViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.template_276_view_item_layout, null,false);
        img = (ImageView) view.findViewById(R.id.template_276_view_item_img);
        text = (TextView) view.findViewById(R.id.template_276_view_item_text);
        // The inflated layout fills this view in both directions.
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(final TopicItem topicItem, Bundle options, final int position, final String mTopicInfoId) {
        // A null item changes nothing and leaves any earlier image, text and listener in place.
        if (topicItem != null) {
            // The image is requested at a fixed 153 by 91 dp, converted to pixels for this screen.
            // The bundle must be non-null here, and it is cleared after the load so the caller can
            // reuse it.
            options.putInt("width", AndroidUtil.dip2px(getContext(), 153));
            options.putInt("height", AndroidUtil.dip2px(getContext(), 91));
            GlideUtil.loadRoundImage(getContext(),topicItem.getImg(),img,options);
            options.clear();
            text.setText(topicItem.getTitle());
            // The listener captures this item, position and topic id, and replaces any listener
            // set by an earlier call.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicItemClickUtil.onFocusClick(topicItem, getContext(), position, false, mTopicInfoId);
                }
            });
        }
    }
}
