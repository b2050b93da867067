/*
 * Shows photos in cells that can be tapped to select them, up to a limit, and numbers each
 * selected photo in the order it was picked. A tap on a cell's image or badge flips that photo's
 * isChecked flag and reports it to the hosting ChooesImgActivity. It also keeps the shared counter
 * num in step with the picks made here. Unchecking a photo renumbers the later picks so the badges
 * stay consecutive. notifyData with a list rebuilds the numbers from already chosen paths in a
 * separate task, then refreshes on the UI thread.
 */
package viva.reader.recordset.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.bean.PhotoInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.recordset.activity.ChooesImgActivity;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class ChooseImgAdapter extends BaseAdapter {

    private ArrayList<PhotoInfo> photoInfos;

    private Context mContext;

    /**
     * Count of photos picked through this adapter, which is also the number the next pick
     * receives; it starts at 0 and is reset by notifyData with a list.
     */
    private int num;

    /**
     * Upper bound on num; once it is reached, a tap on an unchecked photo only shows a toast.
     */
    private int maxNum;

    public ChooseImgAdapter(ArrayList<PhotoInfo> photoInfos, Context mContext, int maxNum) {
        this.photoInfos = photoInfos;
        this.mContext = mContext;
        this.maxNum = maxNum;
    }

    @Override
    public int getCount() {
        return photoInfos == null ? 0 : photoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return photoInfos == null ? null : photoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_choose_item, null, false);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.choose_item_img);
            viewHolder.box = (TextView) convertView.findViewById(R.id.choose_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PhotoInfo photoInfo = photoInfos.get(position);
        if (photoInfo != null) {
            GlideUtil.loadImage(mContext, photoInfo.getPath_absolute(), 1.0F, R.color.color_40000000, viewHolder.imageView, null);
            // A checked photo shows its pick number on the pressed badge; an unchecked one gets
            // empty text and the plain badge, which also clears what a recycled view showed
            // before.
            if (photoInfo.isChecked) {
                viewHolder.box.setText(String.valueOf(photoInfo.num));
                viewHolder.box.setBackgroundResource(R.drawable.activity_choose_item_press);
            } else {
                viewHolder.box.setText("");
                viewHolder.box.setBackgroundResource(R.drawable.activity_choose_item);
            }
            // Listeners are rebound on every call because a recycled convertView still holds
            // listeners built around the photo it showed before.
            viewHolder.imageView.setOnClickListener(getOnClickListener(photoInfo));
            viewHolder.box.setOnClickListener(getOnClickListener(photoInfo));
        }
        return convertView;
    }

    private View.OnClickListener getOnClickListener(final PhotoInfo info) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit only blocks new picks, and unchecking is allowed even when num equals
                // maxNum; e.g. with maxNum 9 and nine picks, tapping a tenth photo shows the toast
                // and returns with nothing changed.
                if (!info.isChecked && num >= maxNum) {
                    ToastUtils.instance().showTextToast(String.format("最多只能选择%s张。", maxNum));
                    return;
                }
                // The flag flips before the activity callback, so the callback sees the new state;
                // mContext must be a ChooesImgActivity for that cast.
                info.isChecked = !info.isChecked;
                ((ChooesImgActivity) mContext).setCheckData(info);
                if (info.isChecked) {
                    // A new pick takes the next number: after three picks, the fourth photo gets
                    // num 4.
                    num++;
                    info.num = num;
                    notifyDataSetChanged();
                } else {
                    num--;
                    // Renumbering runs before info.num is cleared, because its old value is the
                    // threshold notifyData needs.
                    notifyData(info.num);
                    info.num = 0;
                }
            }
        };
    }


    /**
     * Closes the gap left by a removed pick: every checked photo numbered at or above the removed
     * number moves down one. Example: with picks 1, 2 and 3, unchecking 2 turns the former 3 into
     * 2; the unchecked photo itself is skipped because its flag is already false.
     */
    private void notifyData(int num) {
        for (PhotoInfo info : photoInfos) {
            if (info != null) {
                if (info.isChecked && info.num >= num) {
                    info.num--;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list but leaves num as it is.
     */
    public void notifyAllData(ArrayList<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
        this.notifyDataSetChanged();
    }


    private class ViewHolder {
        ImageView imageView;
        TextView box;
    }

    /**
     * Rebuilds the numbers by matching absolute paths against infos. In this adapter's list order,
     * each photo whose path appears in infos gets the next number, and every other photo gets 0.
     * Example: list A, B, C with infos C, A gives A 1 and C 2, and num ends at 2. The isChecked
     * flags are not changed here.
     */
    public void notifyData(final ArrayList<PhotoInfo> infos) {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                if (photoInfos == null || infos == null)
                    return;
                num = 0;
                for (PhotoInfo info : photoInfos) {
                    info.num = 0;
                    String absolutePath = info.getPath_absolute();
                    if (!StringUtil.isEmpty(absolutePath)) {
                        for (PhotoInfo photoInfo : infos) {
                            if (absolutePath.equals(photoInfo.getPath_absolute())) {
                                num++;
                                info.num = num;
                                break;
                            }
                        }
                    }

                }
                // The refresh is posted with runOnUiThread because this Runnable is handed to
                // AppUtil.startUnImportTask and may run off the UI thread; mContext must be an
                // Activity for the cast.
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

}
