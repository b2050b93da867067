/*
 * Binds a list of MagazineItem entries into RecyclerView cards whose cover image has the fixed
 * width and height given to the constructor. Position 0 gets its own view type, which shows the
 * left spacer in onBindViewHolder and gives the holder a wider cell, so that holder is only reused
 * for the first card. The `from` value is fixed per adapter and picks one of two width and margin
 * schemes, applied once when each holder is created. Tapping a cover opens RecordSetActivity for
 * the item id. Tapping the download badge checks the network, then passes price, purchase state,
 * id and type to TemplateUtils.clickDownload.
 */
package viva.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.widget.ToastUtils;

public class MagListItemAdapter extends RecyclerView.Adapter<MagListItemAdapter.MagzineItemViewHolder> {

    public static final String TAG = MagListItemAdapter.class.getSimpleName();
    /**
     * `from` value for the plain magazine list; CHANGE_FROM switches the holder to the other
     * widths, right margin and left spacer width.
     */
    public static final int DEFAULT_FROM = 0;//普通的杂志列表adapter
    public static final int CHANGE_FROM = 1;

    /**
     * Values returned by getItemViewType; the holder constructor compares the view type with 0, so
     * SHOW_LEFT_VIEW must stay 0.
     */
    public static final int SHOW_LEFT_VIEW = 0;
    public static final int HIDE_LEFT_VIEW = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MagazineItem> mDatas;

    private int from = DEFAULT_FROM;

    /**
     * 杂志封面图的宽度
     */
    private int mCloWidth;
    /**
     * 杂志封面图的高度
     */
    private int mCloHeight;
    /**
     * One bundle is reused on every bind to pass the cover size to GlideUtil, and it is cleared
     * right after each load call so keys do not carry into the next bind.
     */
    Bundle bundle = new Bundle();

    public MagListItemAdapter(Context context, ArrayList<MagazineItem> datas, int cloWidth, int cloHeight) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.mCloHeight = cloHeight;
        this.mCloWidth = cloWidth;
    }

    public MagListItemAdapter(Context context, ArrayList<MagazineItem> datas, int cloWidth, int cloHeight, int from) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.mCloHeight = cloHeight;
        this.mCloWidth = cloWidth;
        this.from = from;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public MagzineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.magazine_list_item, parent, false);
        return new MagzineItemViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MagzineItemViewHolder holder, int position) {
        final MagazineItem item = mDatas.get(position);
        // Each badge is set visible or gone on every bind because holders are recycled; without
        // the else branch a badge from an earlier item would stay on screen. A price of 0 or less
        // counts as free.
        if (item.getPriceRMB() > 0) {
            holder.payImg.setVisibility(View.VISIBLE);
        } else {
            holder.payImg.setVisibility(View.GONE);
        }

        if (item.getDownloadable() == 1) {
            holder.downLoadImg.setVisibility(View.VISIBLE);
        } else {
            holder.downLoadImg.setVisibility(View.GONE);
        }

        if (item.getNewCorner() == 1) {
            holder.newCorner.setVisibility(View.VISIBLE);
        } else {
            holder.newCorner.setVisibility(View.GONE);
        }

        bundle.putInt("width", mCloWidth);
        bundle.putInt("height", mCloHeight);

        GlideUtil.loadRoundImage(mContext, item.getImg(), holder.cover, bundle, RoundedCornersTransformation.CornerType.TOP);
        bundle.clear();

        holder.title.setText(item.getCatpion());

        // Listeners are rebuilt on each bind so they hold the item now shown in this recycled
        // holder.
        holder.cover.setOnClickListener(getOnCoverClickListener(item, position));
        holder.downLoadImg.setOnClickListener(getOnDownloadClickListener(item, position));

        if (position == 0) {
            holder.leftView.setVisibility(View.VISIBLE);
        } else {
            holder.leftView.setVisibility(View.GONE);
        }

    }

    private View.OnClickListener getOnCoverClickListener(final MagazineItem item, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordSetActivity.invoke(mContext, new RecordInovkeBean(item.getId(), 2, false));
            }
        };
    }

    private View.OnClickListener getOnDownloadClickListener(final MagazineItem item, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetConnected(mContext)) {
                    // 无网络连接
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                if (item != null) {
                    TemplateUtils.clickDownload(mContext, item.getPriceRMB(), item.getPurchased(), item.getId(), item.getType());
                }
            }
        };
    }

    /**
     * Replaces the list reference and redraws every row; passing null shows an empty list.
     */
    public void customNotyfyData(ArrayList<MagazineItem> lists) {
        mDatas = lists;
        this.notifyDataSetChanged();
    }

    /**
     * Inner class, so it reads the adapter's mCloWidth, mCloHeight, from and mContext; sizes are
     * set when the holder is created, not when it is bound.
     */
    public class MagzineItemViewHolder extends RecyclerView.ViewHolder {

        View leftView;
        /**
         * Hides ViewHolder.itemView: this field is the inner magazine_item_view layout, while the
         * constructor parameter of the same name is the inflated root.
         */
        RelativeLayout itemView;
        ImageView cover;
        RelativeLayout layoutBottom;
        ImageView payImg;
        ImageView downLoadImg;
        ImageView newCorner;
        TextView title;

        public MagzineItemViewHolder(View itemView, int viewType) {
            super(itemView);
            leftView = itemView.findViewById(R.id.left_view);
            this.itemView = (RelativeLayout) itemView.findViewById(R.id.magazine_item_view);
            cover = (ImageView) itemView.findViewById(R.id.magazine_list_item_cover_img);
            layoutBottom = (RelativeLayout) itemView.findViewById(R.id.magazine_list_item_bottom);
            payImg = (ImageView) itemView.findViewById(R.id.magazine_list_item_pay);
            downLoadImg = (ImageView) itemView.findViewById(R.id.magazine_list_item_download);
            newCorner = (ImageView) itemView.findViewById(R.id.magazine_list_item_new);

            // The cast needs the cover's parent in magazine_list_item to be a LinearLayout, or it
            // throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cover.getLayoutParams();
            layoutParams.width = mCloWidth;
            layoutParams.height = mCloHeight;
            cover.setLayoutParams(layoutParams);

            title = (TextView) itemView.findViewById(R.id.magazine_list_item_catpion);
            ViewGroup.LayoutParams viewLayoutParams = itemView.getLayoutParams();

            // Root width is the cover width plus padding, which is larger for the first card. With
            // a 300px cover and dip2px returning 40 for 20dp, a DEFAULT_FROM first card is 340px
            // wide and later cards are 300px plus the 10dp value.
            if (from == CHANGE_FROM) {
                if (viewType == 0) {
                    viewLayoutParams.width = mCloWidth + AndroidUtil.dip2px(mContext, 23.333f);
                } else {
                    viewLayoutParams.width = mCloWidth + AndroidUtil.dip2px(mContext, 9.333f);
                }
                itemView.setLayoutParams(viewLayoutParams);

                // These casts need magazine_item_view and left_view to sit inside a
                // RelativeLayout.
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.itemView.getLayoutParams();
                layoutParams1.rightMargin = AndroidUtil.dip2px(mContext, 9.333f);
                this.itemView.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
                layoutParams2.width = AndroidUtil.dip2px(mContext, 14.0f);
                leftView.setLayoutParams(layoutParams2);
            } else {
                if (viewType == 0) {
                    viewLayoutParams.width = mCloWidth + AndroidUtil.dip2px(mContext, 20.0f);
                } else {
                    viewLayoutParams.width = mCloWidth + AndroidUtil.dip2px(mContext, 10.0f);
                }
                itemView.setLayoutParams(viewLayoutParams);
            }
        }
    }

    /**
     * Only position 0 gets SHOW_LEFT_VIEW, so the RecyclerView keeps the wider first-card holder
     * apart from the other holders when recycling.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return SHOW_LEFT_VIEW;
        } else {
            return HIDE_LEFT_VIEW;
        }
    }
}
