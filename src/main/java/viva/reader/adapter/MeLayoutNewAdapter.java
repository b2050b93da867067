/*
 * Builds the cells of a three-column grid from SourceDataBean items, sizing each cell from the
 * grid width and a device-class integer resource. Each getView call inflates a fresh cell and
 * picks its icon from the item id. Except for id 0, it also sets the label and a click listener. A
 * click opens nothing itself: it posts a Message carrying the item to the Handler supplied by the
 * owner, which decides what to do.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.SourceDataBean;
import viva.reader.widget.ToastUtils;

public class MeLayoutNewAdapter extends BaseAdapter {

    private Context context;
    private List<SourceDataBean> items;
    /**
     * Total grid width in pixels; each cell takes a third of it.
     */
    int gridWidth;
    private LayoutInflater inflater;
    Handler handler;
    /**
     * Screen density factor; in grid_view_height cases 4 and 5, a value under 2.7 switches the
     * cell height formula.
     */
    private float density;

    /**
     * Leaves every field unset; getCount and getView need the items, inflater, context and handler
     * that only the other constructor assigns.
     */
    public MeLayoutNewAdapter() {}

    public MeLayoutNewAdapter(Context context, List<SourceDataBean> items, int gridWidth,
                              Handler handler, float density) {
        this.context = context;
        this.items = items;
        this.gridWidth = gridWidth;
        inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.density = density;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode rather than its position, so they depend on how
        // SourceDataBean defines hashCode.
        return items.get(position).hashCode();
    }

    @SuppressLint({"ViewHolder", "NewApi"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new cell is inflated each time, so every bind starts from
        // the layout defaults rather than a previous item's state.
        convertView = inflater.inflate(R.layout.new_me_fragment_gv_item, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.new_me_fragment_item_img);
        TextView textView = (TextView) convertView.findViewById(R.id.new_me_fragment_item_tv);
        final RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.me_layout_new_item_rl);

        AbsListView.LayoutParams gridLp = null;
        // Base size: width is a third of gridWidth and height is about 0.9 of that, both
        // truncated. Example: gridWidth 1080 gives width 360 and height (int) 325.26 = 325.
        int width = gridWidth / 3;
        int height = (int) (width * 0.9035);

        // The integer varies by resource configuration, and each case scales the base height by
        // its own factor. With the example above, case 1 gives (int)(325 * 0.91) = 295, and an
        // unlisted value keeps 325.
        int gv_height = context.getResources().getInteger(R.integer.grid_view_height);// 不同机型判定
        if (gv_height == 1) {
            gridLp = new AbsListView.LayoutParams(width, (int) (height * 0.91));
            if ("release_edition".equals("dev_edition") ){
                ToastUtils.instance().showTextToast("hdpi");
            }
        } else if (gv_height == 2) {
            gridLp = new AbsListView.LayoutParams(width, height);
            if ("release_edition".equals("dev_edition") ){
                ToastUtils.instance().showTextToast("hdpi-960x560 ");
            }
        } else if (gv_height == 3) {
            gridLp = new AbsListView.LayoutParams(width, (int) (height * 0.9999));
            if ("release_edition".equals("dev_edition") ){
                ToastUtils.instance().showTextToast("xhdpi");
            }
        } else if (gv_height == 4) {
            // At lower density the height is derived from the width instead: (int)(360 * 0.917) =
            // 330 in the example.
            if (density < 2.7) {
                gridLp = new AbsListView.LayoutParams(width, (int) (width * 0.917));
                if ("release_edition".equals("dev_edition") ){
                    ToastUtils.instance().showTextToast("xxhdpi-<2.7");
                }
            } else {
                gridLp = new AbsListView.LayoutParams(width, (int) (height * 0.91));
                if ("release_edition".equals("dev_edition") ){
                    ToastUtils.instance().showTextToast("xxhdpi-3.0");
                }
            }
        } else if (gv_height == 5) {
            if (density < 2.7) {
                gridLp = new AbsListView.LayoutParams(width, (int) (width * 0.917));
                if ("release_edition".equals("dev_edition") ){
                    ToastUtils.instance().showTextToast("xxhdpi-1920x1080--努比亚类型");
                }
            } else {
                gridLp = new AbsListView.LayoutParams(width, (int) (height * 0.995));
                if ("release_edition".equals("dev_edition") ){
                    ToastUtils.instance().showTextToast("xxhdpi-1920x1080--正常尺寸3.0");
                }
            }
        } else if (gv_height == 6) {
            gridLp = new AbsListView.LayoutParams(width, (int) (height * 0.94));
            if ("release_edition".equals("dev_edition") ){
                ToastUtils.instance().showTextToast("xhdpi-1920x1152");
            }
        } else if (gv_height == 7) {
            gridLp = new AbsListView.LayoutParams(width, (int) (height * 0.995));
            if ("release_edition".equals("dev_edition") ){
                ToastUtils.instance().showTextToast("xxhdpi-2560x1440");
            }
        } else if (gv_height == 8) {
            gridLp = new AbsListView.LayoutParams(width, (int) (height * 0.93));
            if ("release_edition".equals("dev_edition") ){
                ToastUtils.instance().showTextToast("xxhdpi-1800x1080");
            }
        } else {
            gridLp = new AbsListView.LayoutParams(width, height);
            if ("release_edition".equals("dev_edition") ){
                ToastUtils.instance().showTextToast("正常dpi");
            }
        }

        // Applied to the cell itself; AbsListView.LayoutParams is the params type a grid's
        // children use.
        convertView.setLayoutParams(gridLp);

        final SourceDataBean item = items.get(position);
        // Ids 2 to 6 get fixed icons; any other id keeps the layout's default image.
        switch (item.id) {
            case 2://天天任务
                imageView.setBackgroundResource(R.drawable.me_grid_day_task);
                break;
            case 3://兑换商城
                imageView.setBackgroundResource(R.drawable.me_grid_property_shop);
                break;
            case 4://幸运大转盘
                imageView.setBackgroundResource(R.drawable.me_grid_lucky_turnplate);
                break;
            case 5://v帮广告
                imageView.setBackgroundResource(R.drawable.me_grid_v_shop_day);
                break;
            case 6://精彩活动
                // The new-message badge on id 6 follows the app config flag: shown when
                // getNeedShow is true, removed from layout otherwise.
                if (VivaApplication.config.getNeedShow()) {
                    ((ImageView) convertView.findViewById(R.id.me_fragment_have_new_message)).setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) convertView.findViewById(R.id.me_fragment_have_new_message)).setVisibility(View.GONE);
                }
                imageView.setBackgroundResource(R.drawable.me_grid_excellent_activity);
                break;
        }
        // Id 0 marks a filler cell: it gets the themed background from
        // me_gridview_item_nor_click_bg, no label and no click listener.
        if (item.id == 0) {
            TypedArray attrs = context.obtainStyledAttributes(new int[]{R.attr.me_gridview_item_nor_click_bg});
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                convertView.setBackground(attrs.getDrawable(0));
            } else {
                convertView.setBackgroundDrawable(attrs.getDrawable(0));
            }
            // The TypedArray must be recycled once the drawable has been read.
            attrs.recycle();
        } else {
            textView.setText(item.name);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only obj is set, so the handler tells cells apart by the SourceDataBean it
                    // receives.
                    Message message = handler.obtainMessage();
                    message.obj = item;
                    handler.sendMessage(message);
                }
            });
        }
        return convertView;
    }
}
