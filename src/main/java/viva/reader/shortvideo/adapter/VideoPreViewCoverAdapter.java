/*
 * Shows a strip of candidate cover bitmaps on the preview screen and tracks which one is selected.
 * Binding marks the item at checkPosition as selected by showing the select image and hiding the
 * background overlay. Tapping another item moves checkPosition, rebinds the whole list and reports
 * the new position through ImgShowListener. release empties the bitmap list the adapter was given.
 */
package viva.reader.shortvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import viva.reader.R;

/**
 * 预览页面的封面列表
 */
public class VideoPreViewCoverAdapter extends RecyclerView.Adapter<VideoPreViewCoverAdapter.MyViewHolder> {
    private Context context;
    private List<Bitmap> list;
    private ImgShowListener listener;
    /**
     * Index of the selected cover; the first bitmap counts as selected until the user taps
     * another.
     */
    private int checkPosition = 0;
    public VideoPreViewCoverAdapter(Context context, List<Bitmap> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_preview_edtiter_cover_item,null,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.imageView.setImageBitmap(list.get(position));
        // The listener keeps the position of this bind. This holds because every selection change
        // calls notifyDataSetChanged, which rebinds all items with their current positions.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cover that is already selected does nothing and does not notify the
                // listener.
                if(checkPosition != position){
                    checkPosition = position;
                    notifyDataSetChanged();
                    if(listener != null){
                        listener.showImg(position);
                    }
                }
            }
        });
        if(checkPosition == position){
            holder.video_preview_edtier_cover_select_img.setVisibility(View.VISIBLE);
            holder.video_preview_img_background.setVisibility(View.GONE);
        }else{
            holder.video_preview_edtier_cover_select_img.setVisibility(View.GONE);
            holder.video_preview_img_background.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the bitmap on recycle drops the view's reference to it while the holder waits
        // for reuse.
        if(holder.imageView != null){
            holder.imageView.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 选中图片后的监听
     */
    public interface ImgShowListener{
        void showImg(int position);
    }

    public void setImgShowListener(ImgShowListener l) {
        this.listener = l;
    }

    /**
     * 释放
     */
    public void release(){
        // The constructor stored the caller's list object itself, so clearing it here empties the
        // caller's list too, and the adapter then reports zero items.
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView video_preview_edtier_cover_select_img;
        public View video_preview_img_background;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.video_preview_img);
            video_preview_img_background = itemView.findViewById(R.id.video_preview_img_background);
            video_preview_edtier_cover_select_img = (ImageView) itemView.findViewById(R.id.video_preview_edtier_cover_select_img);
        }
    }
}
