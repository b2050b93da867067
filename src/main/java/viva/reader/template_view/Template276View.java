/*
 * Lays out a topic block's items as rows of two inside a vertical container, with one half-empty
 * last row when the count is odd. Each call clears the container and inflates new rows. Each row
 * holds two Template276ViewItem cells, which get the item, the shared bundle, the stored position
 * and the topic id. The position comes from the other getData overload, so that call must come
 * first for clicks to carry it.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class Template276View extends BaseTemplateView {

    private LinearLayout linearLayout;
    /**
     * Set by getData(obj, type, position) and passed to every cell for use in its click.
     */
    private int position;

    public Template276View(Context context) {
        super(context);
    }

    public Template276View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Template276View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        linearLayout = (LinearLayout) findViewById(R.id.template_276_view_content_layout);
    }

    @Override
    public void getData(Object obj, int type, int position) {
        this.position = position;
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
        return 276;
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
        // This runs before the type check, so a non-block object leaves the container empty.
        linearLayout.removeAllViews();
        if (obj instanceof TopicBlock) {
            TopicBlock topicBlock = (TopicBlock) obj;
            if (topicBlock.getTopicItems() != null) {
                // 5 items give 2 full rows (indexes 0–1 and 2–3) and a remainder of 1, which adds
                // a third row holding index 4. An empty list adds no rows.
                int dataSize = topicBlock.getTopicItems().size();
                int remainder1 = dataSize / 2;
                int remainder2 = dataSize % 2;
                // Row i shows items 2i and 2i + 1.
                for (int i = 0; i < remainder1; i++) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.template_276_view_item_content_layout, null,false);
                    Template276ViewItem puoAnli = (Template276ViewItem) view.findViewById(R.id.template276_item1);
                    Template276ViewItem puoAnli1 = (Template276ViewItem) view.findViewById(R.id.template276_item2);
                    puoAnli.setData(topicBlock.getTopicItems().get(i * 2), bundle, position, topicInfoId);
                    puoAnli1.setData(topicBlock.getTopicItems().get(i * 2 + 1), bundle, position, topicInfoId);
                    // Rows are appended to the layout, which is cleared at the start of each call.
                    linearLayout.addView(view);
                }
                // Only an odd count reaches here. The second cell is hidden with GONE, so the last
                // item sits alone.
                if (remainder2 != 0) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.template_276_view_item_content_layout, null,false);
                    Template276ViewItem puoAnli = (Template276ViewItem) view.findViewById(R.id.template276_item1);
                    Template276ViewItem puoAnli1 = (Template276ViewItem) view.findViewById(R.id.template276_item2);
                    puoAnli1.setVisibility(View.GONE);
                    puoAnli.setData(topicBlock.getTopicItems().get(dataSize - 1), bundle, position, topicInfoId);
                    linearLayout.addView(view);
                }
            }

        }
    }

}
