/*
 * Shows a horizontal RecyclerView of hot classes built from TopicItem objects. Each card shows a
 * shortened title, a formatted price and a cover loaded through GlideUtil at a fixed size, and
 * tapping a card opens its URL in WebActivity. getItemViewType returns the position, so each
 * position gets its own holder, and that holder sizes its item width from whether it is first.
 * customNotifyData swaps in a new list and redraws the whole adapter.
 */
package viva.reader.pay.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class HotClassAdpater extends RecyclerView.Adapter<HotClassAdpater.HotClassViewHolder> {
    /**
     * 封面的宽度，作为整个itempView的宽度，封面的高度，作为整个itemView的高度
     */
    private int mCloWidth, mCloHeight;
    private ArrayList<TopicItem> items;
    private Context context;
    /**
     * A single Bundle shared by all bind calls; it holds the cover size only while one image load
     * is set up and is cleared afterwards.
     */
    private Bundle bundle = new Bundle();

    public HotClassAdpater(Context context, int mCloWidth, int mCloHeight, ArrayList<TopicItem> items) {
        this.context = context;
        this.mCloWidth = mCloWidth;
        this.mCloHeight = mCloHeight;
        this.items = items;
    }

    @NonNull
    @Override
    public HotClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.template_hotclass, parent,false);
        // The viewType passed here is the item position from getItemViewType, so the holder knows
        // whether it is the first card.
        return new HotClassViewHolder(inflate,context,viewType,mCloWidth);
    }

    @Override
    public void onBindViewHolder(@NonNull HotClassViewHolder holder, int position) {

        TopicItem item = items.get(position);
        if(item == null){
            return;
        }

        String courseTitle = item.getTitle();
        if(!StringUtil.isEmpty(courseTitle)){
            // Titles longer than 12 characters are cut to their first 11 and placed into the
            // ellipsis format string; a 15-character title shows characters 0 to 10.
            if(courseTitle.length() > 12){
                String string = context.getResources().getString(R.string.ellipsis);
                holder.hotclass_list_item_title.setText(String.format(string,courseTitle.substring(0,11)));
            }else{
                holder.hotclass_list_item_title.setText(courseTitle);
            }
            holder.hotclass_list_item_title.setVisibility(View.VISIBLE);
        }else{
            holder.hotclass_list_item_title.setVisibility(View.GONE);
        }

        String price = String.valueOf(item.getCurrPriceRMB());
        if(!StringUtil.isEmpty(price)){
            holder.hotclass_price.setText(String.format(context.getResources().getString(R.string.vip_class_price),price));
            holder.hotclass_price.setVisibility(View.VISIBLE);
        }else{
            holder.hotclass_price.setVisibility(View.GONE);
        }

        // The cover is forced to the size given to the constructor, so every card has the same
        // image box whatever the source image size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.hotclass_list_item_cover_img.getLayoutParams();
        params.width = mCloWidth;
        params.height = mCloHeight;

        holder.hotclass_list_item_cover_img.setLayoutParams(params);

        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);

        GlideUtil.loadImage(context, item.getImg(), 1, 0, holder.hotclass_list_item_cover_img, bundle);
        bundle.clear();

        // Only the first card shows the left spacer view, which matches the wider width its holder
        // received.
        holder.hotclass_left_view.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        holder.hotclass_item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is trimmed before it is opened, so surrounding whitespace is removed.
                WebActivity.invoke(context, item.getUrl().trim(), null);
            }
        });

    }

    @Override
    public int getItemCount() {
        // With no list yet it reports no items, so onBindViewHolder never reads from a null
        // list. Items appear once a list is set.
        return items == null? 0 : items.size();
    }

    public void customNotifyData(ArrayList<TopicItem> items){
        this.items  = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is never recycled
        // for another position and the first-card width cannot leak into later cards.
        return position;
    }

    public static class HotClassViewHolder extends RecyclerView.ViewHolder{

        View hotclass_left_view;
        RelativeLayout hotclass_item_view;
        ImageView hotclass_list_item_cover_img;
        TextView hotclass_list_item_title;
        TextView hotclass_price;

        /**
         * position is the view type, which equals the item index; the card width is the cover
         * width plus 23.333dp for the first card and plus 9.333dp for the others.
         */
        public HotClassViewHolder(View itemView, Context context, int position, int mCloWidth) {
            super(itemView);
            hotclass_left_view = itemView.findViewById(R.id.hotclass_left_view);
            hotclass_item_view = (RelativeLayout) itemView.findViewById(R.id.hotclass_item_view);
            hotclass_list_item_cover_img = (ImageView) itemView.findViewById(R.id.hotclass_list_item_cover_img);
            hotclass_list_item_title = (TextView) itemView.findViewById(R.id.hotclass_list_item_title);
            hotclass_price = (TextView) itemView.findViewById(R.id.hotclass_price);

            ViewGroup.LayoutParams hotclass_item_lp = itemView.getLayoutParams();

            if(position == 0){
                hotclass_item_lp.width = mCloWidth + AndroidUtil.dip2px(context,23.333f);
            }else {
                hotclass_item_lp.width = mCloWidth + AndroidUtil.dip2px(context,9.333f);
            }
        }
    }
}
