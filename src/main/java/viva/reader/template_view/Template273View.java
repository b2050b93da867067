/*
 * Shows a topic block's items in a horizontally scrolling RecyclerView, each as a rounded image
 * with a title. The first getData call sets a horizontal LinearLayoutManager and creates the
 * adapter. Later calls give the adapter the new item list and notify it. The adapter binds each
 * item, shows the extra icon only on the first one, and sends image clicks to TopicItemClickUtil
 * with an empty topic id.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

/**
 *  横向滑动
 * */
public class Template273View extends BaseTemplateView {
    /**
     * Null until the first getData call with a TopicBlock; whether it is set decides between
     * building and refreshing.
     */
    private MyRecycleAdapter adapter;

    public Template273View(Context context) {
        super(context);
    }

    public Template273View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Template273View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looked up in initView, which must run before getData uses it.
     */
    private RecyclerView recyclerView;

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.template_273_recyclerview);
    }

    @Override
    public void getData(Object obj, int position, int type) {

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
        return 0;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {
        // The first getData call also passes mContext to the layout manager, so that call needs to
        // come before this one.
        mContext = null;
    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater layoutInflater, String topicInfoId) {
        // Anything other than a TopicBlock is ignored, and the current list stays on screen.
        if (obj instanceof TopicBlock) {
            if (adapter == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false));
                adapter = new MyRecycleAdapter(((TopicBlock) obj).getTopicItems());
                recyclerView.setAdapter(adapter);
            } else {
                // The adapter only swaps its list reference; notifyDataSetChanged then rebinds the
                // visible items.
                adapter.setData(((TopicBlock) obj).getTopicItems());
                adapter.notifyDataSetChanged();
            }
        }

    }

    private class MyRecycleViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView icon;
        TextView textView;
        MyRecycleViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.template_273_item_img);
            icon = (ImageView) view.findViewById(R.id.template_273_item_icon_img);
            textView = (TextView) view.findViewById(R.id.template_273_item_text);
        }
    }

    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleViewHolder> {
        /**
         * May be null, in which case getItemCount reports zero and onBindViewHolder is not
         * reached.
         */
        private ArrayList<TopicItem> data;

        private MyRecycleAdapter(ArrayList<TopicItem> data) {
            this.data = data;
        }

        public void setData(ArrayList<TopicItem> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public MyRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyRecycleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.template_273_view_layout_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyRecycleViewHolder holder, final int position) {
            final TopicItem item = data.get(position);
            // A null item leaves the holder as it was last bound.
            if (item != null) {
                // Only the first item shows the icon. Every other position hides it explicitly,
                // which matters when a holder is bound again.
                if (position == 0) {
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                GlideUtil.loadRoundImage(getContext(), item.getImg(),0.1f, 1,holder.imageView,20,null);
                holder.textView.setText(item.getTitle());
                // Only the image takes clicks, not the title. The listener captures this item and
                // this position.
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicItemClickUtil.onFocusClick(item, getContext(),position, false, "");
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView reuses a holder only for the
            // position it was created for.
            return position;
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull MyRecycleViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
