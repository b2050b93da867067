/*
 * Shows the live-room gift picker in a RecyclerView, one cell per LiveGiftBean, each sized as a
 * square a quarter of the screen width after a margin. The constructor decides once whether
 * storage access is available. Binding then uses a downloaded PNG named after the gift id when
 * that access exists and the file is present, and otherwise loads the gift's contour URL through
 * Glide. Binding also fills in the name, the price and a currency icon chosen by type, and
 * reflects the selection flag. Clicks reach the listener only if it was set before the cell was
 * bound.
 */
package viva.reader.liveroom.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.liveroom.bean.LiveGiftBean;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;

public class LiveGiftAdapter extends RecyclerView.Adapter<LiveGiftAdapter.GiftViewHolder> {

    private List<LiveGiftBean> liveGiftBeanList;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;
    /**
     * Reused scratch slot for the item being bound. It is overwritten on every onBindViewHolder
     * call and is meaningful only inside that call.
     */
    private LiveGiftBean liveGiftBean;
    private Bundle bundle;
    /***
     * 礼物条目宽高
     */
    private int itemWidth;
    private int itemHeight;

    /***
     * 是否批准读写权限
     */
    private boolean isHasPermission = true;

    /**
     * Used both to inflate cells and as the Glide context, so it must outlive the adapter's use.
     */
    private Context context;

    public LiveGiftAdapter(Context context, List<LiveGiftBean> liveGiftBeanList) {
        this.context = context;
        this.liveGiftBeanList = liveGiftBeanList;
        bundle = new Bundle();
        // 每行四个，减去间隔后平分屏幕宽度
        itemWidth = (VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(94)) / 4;
        // The answer is captured once here and never refreshed. A non-BaseFragmentActivity context
        // counts as no permission, so local gift images are skipped and every icon comes from the
        // network. A grant made later takes effect only in a new adapter.
        if (context instanceof BaseFragmentActivity
                && ((BaseFragmentActivity) context).requestPermission(103, -2)) {
            // 有读写权限
            isHasPermission = true;
        } else {
            // 没有读写权限
            isHasPermission = false;
        }
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the root's layout_* attributes are not applied at inflation time. The
        // square size is instead forced in GiftViewHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.live_gift_item_view,
                null);
        GiftViewHolder giftViewHolder = new GiftViewHolder(view);

        return giftViewHolder;
    }

    @Override
    public void onBindViewHolder(final GiftViewHolder holder, final int position) {

        // A null entry skips all binding below, so a recycled holder keeps whatever it showed for
        // its previous item.
        liveGiftBean = liveGiftBeanList.get(position);
        if (liveGiftBean != null) {
            holder.giftSelectedBackground.setSelected(liveGiftBean.isSelected());
            // The local file is <gift directory>/<id>.png, for example gift id 12 maps to 12.png.
            File familyBadgeDirectory = new File(FileUtil.instance().getLiveGiftFile(), liveGiftBean.getId() + ".png");
            // Both conditions are required, because the file cannot be read without the permission
            // even if it exists.
            if (isHasPermission && familyBadgeDirectory.exists()) {// 有读写权限并存在已下载的gift图片
                holder.giftIcon.setImageURI(Uri.fromFile(familyBadgeDirectory));
            } else {
                String imageUrl =  liveGiftBean.getContourUrl();
                // A null or empty URL is passed on as "" so the loader always gets a non-null
                // string.
                if (StringUtil.isEmpty(imageUrl)){
                    imageUrl = "";
                }
                // glide加载礼物图标
                GlideUtil.loadImage(context,
                        imageUrl,
                        0.1f,
                        R.drawable.live_gift_default_icon,
                        holder.giftIcon, null);
            }
            // 礼物名称
            String nameText = liveGiftBean.getGiftName();
            // A missing name shows as blank text rather than "null".
            if (StringUtil.isEmpty(nameText)){
                nameText = "";
            }
            holder.giftName.setText(nameText);
            // 类型：2-紫钻，3-VB 礼物价格
            switch (liveGiftBean.getType()) {
                // Only types 2 and 3 set a price and unit icon. Any other type leaves both as the
                // recycled holder last had them. Type 2 shows the price through plain string
                // conversion, while type 3 formats it with doubleFormatInt.
                case 2:
                    holder.giftPrice.setText(liveGiftBean.getPrice() + "");
                    holder.giftUnitIcon.setImageResource(R.drawable.live_vz_small_icon);
                    break;
                case 3:
                    holder.giftPrice.setText(StringUtil.doubleFormatInt(liveGiftBean.getPrice()));
                    holder.giftUnitIcon.setImageResource(R.drawable.live_vb_small_icon);
                    break;
            }
            // 设置选中状态
            holder.giftSelectedBackground.setSelected(liveGiftBean.isSelected());

            // position is captured as final. If items move without a rebind, the click reports the
            // old index.
            if (onRecyclerItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onRecyclerItemClickListener.onItemClick(v, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view instead of a NullPointerException.
        return liveGiftBeanList == null ? 0 : liveGiftBeanList.size();
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Ids follow position, not the gift, so the same gift gets a different id if the list order
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An inner class so the constructor can read the adapter's itemWidth.
     */
    class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView giftIcon;
        ImageView giftUnitIcon;
        TextView giftName;
        TextView giftPrice;
        LinearLayout giftSelectedBackground;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftName = (TextView) itemView.findViewById(R.id.gift_name);
            giftPrice = (TextView) itemView.findViewById(R.id.gift_price);
            giftIcon = (ImageView) itemView.findViewById(R.id.gift_icon);
            giftUnitIcon = (ImageView) itemView.findViewById(R.id.gift_unit_icon);
            giftSelectedBackground = (LinearLayout) itemView.findViewById(R.id.gift_bg);
            // 设置为正方形大小
            setWh(giftSelectedBackground, itemWidth, itemWidth);
        }

        /**
         * The view's current layout params are cast to LinearLayout.LayoutParams. gift_bg
         * therefore has to sit inside a LinearLayout, or this throws ClassCastException.
         */
        private void setWh(View view, int width, int height) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
