/*
 * Feeds a list of comment beans into a ListView. Each row is inflated from the comment item
 * layout. When that layout's root is the comment template view, the row is handed its bean
 * together with the adapter's type and the row position.
 */
package viva.reader.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.shortvideo.bean.ShortVideoCommentBean;
import viva.reader.template_view.TemplateShortVideoCommentView;

/**
 * 短视频详情评论区
 */
public class ShortVideoCommentListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ShortVideoCommentBean> mListData;
    private int type;
    public ShortVideoCommentListAdapter(Context mContext, List<ShortVideoCommentBean> mListData, int type){
        this.mContext = mContext;
        this.mListData = mListData;
        this.type = type;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return mListData == null ? 0 :mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData == null ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list reuses rows, so a recycled row is rebound below instead of being inflated
        // again, and whatever getData sets replaces the previous comment's content.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.template_short_video_comment_item, null);
        }
        // The type check covers a layout root of another view class; in that case the row is
        // returned unbound.
        if(convertView instanceof  TemplateShortVideoCommentView){
            ((TemplateShortVideoCommentView)convertView).getData(mListData.get(position),type, position);
        }
        return convertView;
    }
}
