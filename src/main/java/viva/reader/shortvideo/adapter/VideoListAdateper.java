/*
 * Pages topic items left and right in a ViewPager. instantiateItem inflates a fresh VideoListItem
 * page for each position, binds it with the shared akbl and delete-visibility flags, and tags it
 * with its position. destroyItem removes the page again. getItemPosition uses the tags together
 * with the index set through setIndex to decide which pages a notifyDataSetChanged call rebuilds.
 */
package viva.reader.shortvideo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.topic.TopicItem;
import viva.reader.shortvideo.uiview.VideoListItem;

/**
 * 短视频左右滑动
 */
public class VideoListAdateper extends PagerAdapter {
    private Context context;
    private ArrayList<TopicItem> list;
    private boolean isAkbl;
    private boolean isShowDelete;
    /**
     * Position of the page to rebuild on the next data-set change; it stays 0 until setIndex is
     * called.
     */
    private int index;
    public VideoListAdateper(Context context, ArrayList<TopicItem> list, boolean isAkbl, boolean isShowDelete){
        this.context = context;
        this.list = list;
        this.isAkbl = isAkbl;
        this.isShowDelete = isShowDelete;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = getView(position, isAkbl);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With no data, every page is dropped.
        if(list == null || list.size() == 0){
            return PagerAdapter.POSITION_NONE;
        }
        // The tag holds the position the page was created for. For example, after setIndex(3),
        // only the page built for position 3 reports POSITION_NONE and is destroyed and
        // re-instantiated, while the other pages stay.
        if((Integer) ((View)object).getTag() == index){
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    private View getView(int position, boolean isAkbl){
        // No view is reused: each page is a new inflation, and the cast below needs the layout's
        // root to be a VideoListItem.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_videolist_item, null, false);
        TopicItem item = list.get(position);
        ((VideoListItem)view).setData(item, isAkbl, isShowDelete);
        view.setTag(Integer.valueOf(position));
        return view;
    }

    public void setIndex(int index){
        this.index = index;
    }
}
