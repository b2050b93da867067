/*
 * Template view of type 248 that shows up to eight topic items as an icon grid, each cell a
 * quarter of the screen wide with an optional title. initView attaches a private adapter to the
 * grid. getData stores the block's items, the shared Bundle and the topic info id, then refreshes
 * the adapter, which loads each icon through GlideUtil and sends taps to
 * TopicItemClickUtil.onFocusClick. It carries no ad content: onCreateAd and onDetached do nothing,
 * and getAData returns null.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.StanceGridView;

public class Template248View extends BaseTemplateView {

    private StanceGridView mGridView;
    private List<TopicItem> mListItem;
    private MyAdapter mAdapter;
    private Bundle bundle;
    private View mLine;
    /**
     * Passed to the click handler so taps are reported against the current topic info; it stays
     * empty until getData runs.
     */
    private String mTopicInfoId = "";

    public Template248View(Context context) {
        super(context);
    }

    public Template248View(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public Template248View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onCreateAd() {

    }

    @Override
    public void initView() {
        mGridView = (StanceGridView) findViewById(R.id.temp_248_gridview);
        mLine = (View) findViewById(R.id.view_248_line);
        mAdapter = new MyAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        if (object instanceof TopicBlock) {
            mTopicInfoId = topicInfoId;
            this.bundle = bundle;
            TopicBlock block = (TopicBlock) object;
            List<TopicItem> listItem = block.getTopicItems();
            // An empty or missing item list leaves the previous items in place and skips the
            // refresh.
            if (listItem != null && !listItem.isEmpty()) {
                this.mListItem = listItem;
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mContext is dropped on detach; the adapter below uses getContext() instead.
        mContext = null;

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return mListItem.get(position);
        }

        @Override
        public int getCount() {
            // Caps the grid at eight cells: 12 items show 8, 5 items show 5, and a null or empty
            // list shows none.
            if (mListItem != null && !mListItem.isEmpty()) {
                if (mListItem.size() >= 8) {
                    return 8;
                } else {
                    return mListItem.size();
                }
            }
            return 0;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            final TopicItem item = mListItem.get(position);

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_248_item_view_layout, null);
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.temp_248_item);

                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.item_248_icon);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_248_name);

                LinearLayout.LayoutParams lp = null;
                lp = (LinearLayout.LayoutParams) viewHolder.layout.getLayoutParams();
                // Each cell is a quarter of the configured screen width, so a width of 1080 gives
                // 270 and four cells fill a row. This is set only when a new cell is inflated.
                lp.width = VivaApplication.config.getWidth() / 4;
                viewHolder.layout.setLayoutParams(lp);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Icons are square: the same margin-derived size is written as both width and height
            // into the shared bundle, which is cleared after the load so the keys do not carry
            // over into the next cell.
            int width = TemplateUtils.getTempMargin(30f);

            bundle.putInt("width", width);
            bundle.putInt("height", width);
            GlideUtil.loadImage(getContext(), item.getImg(), 0.1f, 0, viewHolder.ivIcon, bundle);
            bundle.clear();

            // Visibility is set in both branches, so a recycled cell that was hidden for a missing
            // title shows again for an item that has one.
            if (StringUtil.isEmpty(item.getTitle())) {
                viewHolder.tvName.setVisibility(GONE);
            } else {
                viewHolder.tvName.setVisibility(View.VISIBLE);
                viewHolder.tvName.setText(item.getTitle());

            }

            // A fresh listener is attached on each bind so a recycled cell reports its current
            // item and position.
            convertView.setOnClickListener(getOnClickListener(item, position));

            return convertView;
        }

        private android.view.View.OnClickListener getOnClickListener(final TopicItem item, final int position) {
            return new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    TopicItemClickUtil.onFocusClick(item, getContext(), position, false, mTopicInfoId);
                }
            };
        }

        class ViewHolder {
            private LinearLayout layout;
            private ImageView ivIcon;
            private TextView tvName;
        }
    }

    @Override
    public void onDetached() {

    }

    @Override
    public int getTemplateType() {
        return 248;
    }

    public AdData getAData() {
        return null;
    }
}
