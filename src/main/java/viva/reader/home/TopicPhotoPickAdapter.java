/*
 * Grid adapter that draws each PhotoInfo as a square thumbnail with a tick icon and enforces the
 * pick limit. A tap on the icon flips the photo's isChecked flag and checks the running total
 * selectTotal against maxPickNum. Accepted picks and unpicks are reported to the hosting activity
 * through PickPhotoCallBack. The limit test relies on selectTotal, which the activity keeps
 * current through setPicNum.
 */
package viva.reader.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import viva.reader.R;
import viva.reader.bean.PhotoInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.widget.ToastUtils;

public class TopicPhotoPickAdapter extends BaseAdapter {
    private TopicPhotoPickActivity mContext;
    private LayoutInflater mInflater;
    private List<PhotoInfo> list;
    private ViewHolder viewHolder;
    private WindowManager wm = null;
    private int width = 0;
    private int selectTotal = 0;
    private int maxPickNum = -1;

    public TopicPhotoPickAdapter(TopicPhotoPickActivity context, List<PhotoInfo> list, int hasPickNum) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
        selectTotal = hasPickNum;
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Cell side is a third of the display width, so three thumbnails fill a row; a zero width
        // falls back to 200.
        width = wm.getDefaultDisplay().getWidth() / 3;
        if(width == 0) {
            width = 200;
        }
    }

    public void setDataList(List<PhotoInfo> list){
        // The previous list object is emptied in place before the switch, so any other holder of
        // that object sees it empty.
        this.list.clear();
        this.list = list;
    }

    public void setPicNum(int pickNum){
        selectTotal = pickNum;
    }
    public int getPicNum(){
        return selectTotal;
    }

    @Override
    public int getCount() {
        return list != null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list != null?list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_topic_photopick,null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.topic_photopick_imageView);
            viewHolder.imageSelect = (ImageView) convertView.findViewById(R.id.topic_photopick_checkbox);

            ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            viewHolder.image.setLayoutParams(layoutParams);
            // The shade overlay gets the same square size as the thumbnail.
            convertView.findViewById(R.id.topic_photopick_shade).setLayoutParams(layoutParams);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PhotoInfo photoInfo = list.get(position);
        viewHolder.imageSelect.setTag(position);
        // The icon is rebound from isChecked on every bind, because recycled views keep the
        // previous row's background.
        if(photoInfo.isChecked){
            viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_checked);
        } else {
            viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_uncheck);
        }

        final PickPhotoCallBack callback = mContext;
        viewHolder.imageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoInfo.isChecked = !photoInfo.isChecked;
                if(photoInfo.isChecked){
                    selectTotal ++;
                    // Accepts while the new total is at most maxPickNum. With a limit of 6, going
                    // from 5 to 6 passes (6 < 7). Going from 6 to 7 fails: it shows the limit
                    // toast, reverts the flag and sets the total back to 6.
                    if(selectTotal < (maxPickNum+1)){
                        viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_checked);
                        callback.pickPhoto(selectTotal, photoInfo.getPath_absolute());
                    } else {
                        ToastUtils.instance().showMaxSelectCount(maxPickNum);
                        photoInfo.isChecked = !photoInfo.isChecked;
                        selectTotal = maxPickNum;
                    }
                } else { //isChecked  = false
                    selectTotal -- ;
                    viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_uncheck);
                    callback.cancelPick(selectTotal, photoInfo.getPath_absolute());
                }
                // The redraw rebinds every visible icon from its isChecked flag.
                notifyDataSetChanged();
            }
        });

        // Thumbnails load at the cell size.
        GlideUtil.loadImage(mContext,photoInfo.getPath_absolute(), 1.0f, 0, viewHolder.image, width,width,null);
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView imageSelect;
    }

    public void setMaxPickNum(int num){
        maxPickNum = num;
    }

    public int getMaxPickNum(){
        return maxPickNum;
    }

    public interface PickPhotoCallBack{
        public void pickPhoto(int pickNum,String path);
        public void cancelPick(int pickNum,String path);
    }

}
