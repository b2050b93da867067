/*
 * Renders a list of TopicItem in one of four layouts, picked by each item's template number.
 * getItemViewType returns that number, onCreateViewHolder inflates the layout and holder for 258,
 * 264 or 266, and sends every other value to the 249 layout, then onBindViewHolder fills the
 * holder according to its class. The sizes from setTemplateViewConfig feed the 249 and 258 rows,
 * so call it before the list binds; until then they stay 0. One Bundle is shared across binds to
 * pass the image size to GlideUtil. Clicks open course lists or screens, or scroll the hosting
 * VipActivity.
 */
package viva.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.VipActivity;
import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;

public class TemplateRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TopicItem> mListData;
    private Context mContext;
    /**
     * Set only by setTemplateViewConfig; as int and float fields they are 0 until that call.
     */
    private int imgWidth,imgHeight;
    private float itemGap;
    /**
     * Reused by every bind: each branch puts width and height, hands it to GlideUtil, then clears
     * it so the next bind starts empty.
     */
    private Bundle bundle;

    public TemplateRecyclerViewAdapter(Context mContext, List<TopicItem> mListData) {
        this.mContext = mContext;
        this.mListData = mListData;
        bundle = new Bundle();
    }

    public void setTemplateViewConfig(int imgWidth,int imgHeight,float itemGap){
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.itemGap = itemGap;
    }

    @Override
    public int getItemViewType(int position) {
        // Yields 0 for a null list or null item, and onCreateViewHolder maps 0, like any unlisted
        // value, to the 249 layout.
        if(mListData != null){
            TopicItem item = mListData.get(position);
            if(item != null){
                return item.getTemplate();
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the template number itself, so each number gets its own pool of
        // recycled holders; anything other than 258, 264 or 266 falls to the final else.
        if(viewType == 258){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_template_258_view_layout, parent, false);
            return new Template258ViewHolder(view);
        }else if(viewType == 264){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_template_264_view_layout, parent, false);
            return new Template264ViewHolder(view);
        }else if(viewType == 266){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_template_266_view_layout, parent, false);
            return new Template266ViewHolder(view);
        }else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_template_249_view_layout, parent, false);
            return new Template249ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TopicItem item = mListData.get(position);

        // Dispatch is by holder class rather than view type, so the fields cast below always exist
        // in the layout that was inflated.
        if(holder instanceof Template249ViewHolder){
            Template249ViewHolder holder249 = (Template249ViewHolder)holder;
            // The outer view gets the image size plus itemGap and a trailing 50 through
            // TemplateUtils.setViewWh, while the image itself gets the bare size with no gap.
            TemplateUtils.setViewWh(holder.itemView,imgWidth,itemGap,imgHeight,50);
            TemplateUtils.setViewWh(holder249.ivImg,imgWidth,0,imgHeight,0);
            bundle.putInt("width",imgWidth);
            bundle.putInt("height",imgHeight);
            GlideUtil.loadImage(mContext,item.getImg(),0.1f,0,holder249.ivImg,bundle);
            bundle.clear();
            holder249.tvTitle.setText(item.getTitle());
            holder249.tvNum.setText("共"+item.getCount()+"期");
            // The pay badge shows only for a strictly positive price: 0.00 hides it, 9.9 shows it,
            // and a negative value also hides it.
            if(item.getPriceRMB() <= 0.00){
                holder249.ivPayImg.setVisibility(View.GONE);
            }else{
                holder249.ivPayImg.setVisibility(View.VISIBLE);
            }
            // Listeners are reset on every bind because a recycled view still holds the listener
            // for the item it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplateUtils.invoke(mContext,item.getUid(),2);
                }
            });
        }else if(holder instanceof Template258ViewHolder){
            Template258ViewHolder holder258 = (Template258ViewHolder)holder;
            TemplateUtils.setViewWh(holder258.itemView,imgWidth,itemGap,imgHeight,0);
            bundle.putInt("width",imgWidth);
            bundle.putInt("height",imgHeight);
            GlideUtil.loadRoundImage(mContext,item.getImg(),holder258.ivImg,bundle);
            bundle.clear();
            // Only the image takes clicks in this layout, and the handler passes the position
            // captured when this bind ran.
            holder258.ivImg.setOnClickListener(new View.OnClickListener() {
                   @Override
                 public void onClick(View v) {
                       TopicItemClickUtil.onFocusClick(item, mContext, position, false,"");
                 }
              });
        }else if(holder instanceof Template264ViewHolder){
            Template264ViewHolder holder264 = (Template264ViewHolder)holder;
            // The last row gets a fixed drawable as its icon background rather than a loaded
            // image, and its click opens CourseSortListActivity with the item's url as the id and
            // 0 as the first argument.
            if(position == mListData.size() - 1){
                holder264.sortIcon.setBackgroundResource(R.drawable.course_all_sort_icon);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SortAndTagBean bean = new SortAndTagBean();
                        bean.setId(item.getUrl());
                        bean.setName(item.getTitle());
                       CourseSortListActivity.invoke(mContext,0,bean);
                    }
                });
            }else{
                // Both sides come from TemplateUtils.getTempMargin(41), so the icon is requested
                // square.
                bundle.putInt("width",TemplateUtils.getTempMargin(41));
                bundle.putInt("height",TemplateUtils.getTempMargin(41));
                GlideUtil.loadImage(mContext,item.getImg(),0.1f,0,holder264.sortIcon,bundle);
                bundle.clear();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scrolls only when the url is non-empty and the adapter's context is a
                        // VipActivity; in any other case the click does nothing. The url itself is
                        // the scroll target.
                        if(!StringUtil.isEmpty(item.getUrl()) && mContext instanceof VipActivity){
                            VipActivity vipActivity = (VipActivity)mContext;
                            vipActivity.scrollToPosition(item.getUrl());
                        }
                    }
                });
            }
            holder264.tvTitle.setText(item.getTitle());
        }else if(holder instanceof Template266ViewHolder){
            Template266ViewHolder holder266 = (Template266ViewHolder)holder;
            holder266.hotTagName.setText(item.getTitle());
            // Selection alternates by position parity: rows 0, 2, 4 are selected and rows 1, 3, 5
            // are not.
            switch (position % 2){
                case 0:
                    holder266.hotTagName.setSelected(true);
                    break;
                case 1:
                    holder266.hotTagName.setSelected(false);
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SortAndTagBean bean = new SortAndTagBean();
                    // Here the id is the item's numeric id turned into a string, whereas the 264
                    // rows use the url, and the first argument is 1 instead of 0.
                    bean.setId(String.valueOf(item.getId()));
                    bean.setName(item.getTitle());
                    CourseSortListActivity.invoke(mContext,1,bean);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list both count as zero rows.
        if (mListData != null && !mListData.isEmpty()) {
            return mListData.size();
        }
        return 0;
    }

    class Template266ViewHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private TextView hotTagName;

        public Template266ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            hotTagName = (TextView)itemView.findViewById(R.id.hot_tag_name);
        }
    }

    class Template264ViewHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private ImageView sortIcon;
        private TextView tvTitle;

        public Template264ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sortIcon = (ImageView)itemView.findViewById(R.id.course_sort_icon);
            tvTitle = (TextView)itemView.findViewById(R.id.course_sort_name);
        }
    }

    class Template258ViewHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private ImageView ivImg;

        public Template258ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivImg = (ImageView)itemView.findViewById(R.id.item_temp_iv_258_img);
        }
    }

    class Template249ViewHolder extends RecyclerView.ViewHolder{

        private View itemView;
        private ImageView ivImg,ivPayImg;
        private TextView tvTitle,tvNum;

        /**
         * Views are looked up once when the holder is created, so binds reuse these references
         * instead of searching the tree again.
         */
        public Template249ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivImg = (ImageView)itemView.findViewById(R.id.item_temp_iv_249_img);
            ivPayImg = (ImageView)itemView.findViewById(R.id.item_temp_iv_249_pay_img);
            tvTitle = (TextView)itemView.findViewById(R.id.item_temp_tv_249_title);
            tvNum = (TextView)itemView.findViewById(R.id.item_temp_tv_249_num);
        }
    }

}
