/*
 * Shows a topic block's items in a grid of two rows, sized from the screen width. getData stores
 * the item list, the bundle and the topic id, sets the column count and the grid width, and
 * refreshes the inner adapter. The adapter reads those same fields to build each cell, fill its
 * image and title, and send clicks to TopicItemClickUtil. Touches that reach this view turn off
 * menu opening on the home tab before normal interception runs.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import viva.reader.home.TabHome;
import viva.reader.home.activity.MenuActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.StanceGridView;

/**
 * 横向两排
 */
public class Template253View extends BaseTemplateView {

    /**
     * Grid whose column count and width are recomputed on every accepted getData call.
     */
    private StanceGridView mGridView;
    private MyAdapter mAdapter;
    /**
     * Items shown by the adapter. It stays null until getData receives a non-empty block, so until
     * then getCount reports zero and no cell is built.
     */
    private List<TopicItem> mListItem;
    /**
     * Bundle passed in by getData and reused for every cell's image load; getView fills it and
     * clears it each time.
     */
    private Bundle bundle;
    private View mLine;
    /**
     * Topic id passed along with every item click.
     */
    private String mTopicInfoId;

    public Template253View(Context context) {
        super(context);
    }

    public Template253View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template253View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mGridView = (StanceGridView) findViewById(R.id.temp_253_gridview);
        mLine = findViewById(R.id.view_253_line);

        // The adapter is created once and reads the outer fields, so new data only needs
        // notifyDataSetChanged.
        mAdapter = new MyAdapter();
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 253;
    }

    /**
     * 拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs for each touch event that passes through this view, before its children get it. The
        // return value is left to the superclass, so this only sets the flags.
        TabHome.tabHomeInstance.setCanOpenMenu(false);
        if (getContext() != null) {
            // Only a MenuActivity host gets this flag; other hosts skip it.
            if (getContext() instanceof MenuActivity) {
                ((MenuActivity) getContext()).setIsTouchScrollTemplateView(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onCreateAd() {
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater layoutInflater, String topicInfoId) {
        // A non-block object, or a block with no items, leaves the previous list, column count and
        // width untouched.
        if (obj != null && obj instanceof TopicBlock) {
            this.bundle = bundle;
            TopicBlock topicBlock = (TopicBlock) obj;
            List<TopicItem> list = topicBlock.getTopicItems();
            if (list != null && !list.isEmpty()) {
                mTopicInfoId = topicInfoId;
                mListItem = list;

                // Two rows are kept by giving the grid half as many columns as items, rounded up:
                // 5 items give ceil(2.5) = 3 columns, and 4 items give 2.
                int columns = (int)Math.ceil(mListItem.size()/2.0f); //总列数
                mGridView.setNumColumns(columns);

                // Each cell is one fifth of the screen wide (see getView), so the grid width is
                // that cell width times the column count. With a 1080-pixel screen and 3 columns
                // this is 1080 / 5 * 3 = 648; the division runs first, so any remainder is dropped
                // before multiplying.
                int i = VivaApplication.config.getWidth() / 5 * columns;

                LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)
                        mGridView.getLayoutParams();
                LP.width = i;
                mGridView.setLayoutParams(LP);

                // Makes the grid rebind its cells with the new list and bundle.
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext = null;
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if (mListItem == null || mListItem.isEmpty()) {
                return  0;
            }
            return mListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TopicItem item = mListItem.get(position);
            ViewHolder viewHolder;
            // Cells are inflated only when there is no view to reuse. The one-fifth width is set
            // only then, and reused views keep it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_253_item_view_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.temp_253_item);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.item_253_icon);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_253_name);

                LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)
                        viewHolder.layout.getLayoutParams();
                LP.width = VivaApplication.config.getWidth()/5;
                viewHolder.layout.setLayoutParams(LP);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The same value is used for width and height, so the icon is requested as a square.
            int iw = TemplateUtils.getTempMargin(32.0f);

            bundle.putInt("width", iw);
            bundle.putInt("height", iw);
            GlideUtil.loadImage(getContext(), item.getImg(), 0.1f, 0, viewHolder.ivIcon, bundle);
            // Clearing removes the size keys again, so the shared bundle holds nothing between
            // loads.
            bundle.clear();

            // An empty title hides the text view; the else branch shows it again on a reused cell.
            if (StringUtil.isEmpty(item.getTitle())) {
                viewHolder.tvName.setVisibility(View.GONE);
            }else {
                viewHolder.tvName.setVisibility(View.VISIBLE);
                viewHolder.tvName.setText(item.getTitle());
            }
            // A new listener is set on every bind, so a reused view opens the item now at this
            // position.
            convertView.setOnClickListener(getOnClickListener(item, position));
            return  convertView;
        }

        private View.OnClickListener getOnClickListener(final TopicItem item,final int position){
            return  new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicItemClickUtil.onFocusClick(item, getContext(), position, false, mTopicInfoId);
                }
            };
        }

        class ViewHolder{
            LinearLayout layout;
            ImageView ivIcon;
            TextView tvName;
        }
    }

}
