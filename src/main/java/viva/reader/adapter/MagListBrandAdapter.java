/*
 * Adapter for a horizontal list of brand items. Each view holder sizes its cover to the given
 * width and height, and each bind loads the rounded cover at that size, sets the title and draws
 * the follow label from isFollowed. Tapping the cover opens the item. Tapping follow asks the
 * server to change the follow state; on success it flips the item's flag and relabels the button,
 * so the item data remains the source of the label when rows are rebound.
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

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.TopicItemClickUtil;

/**
 * Binds magazine brands into a horizontal RecyclerView: cover, name and a follow button (the
 * brand id is the item's url). Cover size comes from the caller.
 */
public class MagListBrandAdapter extends RecyclerView.Adapter<MagListBrandAdapter.BrandViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TopicItem> mDatas;
    private int mCloWidth;
    private int mCloHeight;
    /**
     * A single Bundle, reused by every bind to pass the image size.
     */
    private Bundle bundle = new Bundle();

    public MagListBrandAdapter(Context context, ArrayList<TopicItem> datas, int cloWidth, int cloHeight) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.mCloWidth = cloWidth;
        this.mCloHeight = cloHeight;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BrandViewHolder(mInflater.inflate(R.layout.mag_list_brand_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BrandViewHolder holder, final int position) {
        final TopicItem item = mDatas.get(position);
        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);
        GlideUtil.loadRoundImage(mContext, item.getImg(), holder.cover, bundle);
        // Emptied right after the call, so the next bind starts with only its own size keys.
        bundle.clear();
        holder.title.setText(item.getTitle());
        showFollow(holder.follow, item.getIsFollowed());
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound.
                TopicItemClickUtil.onFocusClick(item, mContext, position, false, "");
            }
        });
        // The request sends the current flag and the item's url, read as a long, as the brand id.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Followed (1) unfollows, anything else follows.
                TemplateUtils.subscribeOther(mContext, item.getIsFollowed(), AndroidUtil.getLong(item.getUrl()), new TemplateUtils.OnCustomListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The flag flips only after the server confirms: 1 becomes 0, and 0 or any
                        // other value becomes 1.
                        item.setIsFollowed(item.getIsFollowed() == 1 ? 0 : 1);
                        showFollow(holder.follow, item.getIsFollowed());
                    }
                });
            }
        });
    }

    private void showFollow(TextView follow, int isFollowed) {
        // Only a value of exactly 1 is shown as followed.
        follow.setText(isFollowed == 1 ? "已关注" : "+ 关注");
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView follow;

        public BrandViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.mag_list_brand_cover);
            title = (TextView) itemView.findViewById(R.id.mag_list_brand_title);
            follow = (TextView) itemView.findViewById(R.id.mag_list_brand_follow);
            // Sized once per holder, before any bind, so every cover in the list gets the same
            // box.
            ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
            layoutParams.width = mCloWidth;
            layoutParams.height = mCloHeight;
            cover.setLayoutParams(layoutParams);
        }
    }
}
