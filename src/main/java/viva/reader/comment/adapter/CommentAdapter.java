/*
 * Adapts a list of CommentBean items to a ListView as three row kinds: a comment row that fills
 * itself through TopicFragmentData.getData, a header row labeled by commentType, and a blank View
 * for null entries. getItemViewType and getView make the same checks to pick the kind, so they
 * must change together. The list only grows through setData and notifyData, and neither calls
 * notifyDataSetChanged.
 */
package viva.reader.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.comment.bean.CommentBean;
import viva.reader.interface_viva.TopicFragmentData;

public class CommentAdapter extends BaseAdapter {


    private static final int  COMMENT_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int EMPTY_VIEW_TYPE = 2;


    /**
     * Entries may be null, and each null is drawn as an empty row.
     */
    private ArrayList<CommentBean> arrayList;

    private Context context;

    public CommentAdapter(Context context){
        this.context = context;
        arrayList  = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return arrayList == null ? 0:arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList == null ? null :arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }




    /**
     * A null item gets its own type, since getView gives it a plain empty View.
     */
    @Override
    public int getItemViewType(int position) {
        CommentBean item = arrayList.get(position);
        if (item != null){
            if (item.isComment){
                return COMMENT_VIEW_TYPE;
            }else {
                return HEADER_VIEW_TYPE;
            }
        }else {
           return EMPTY_VIEW_TYPE;
        }
    }

    /**
     * Must match the three type constants above, because ListView recycles views per type and
     * getView casts each recycled view to the type it expects.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View  view ;
        CommentBean item = arrayList.get(position);
        if (item != null){
            if (item.isComment){
                // The root of activity_comment_item must implement TopicFragmentData, because both
                // fresh and recycled views are cast to it below.
                if (convertView == null){
                    view = LayoutInflater.from(context).inflate(R.layout.activity_comment_item,null,false);
                }else {
                    view = convertView;
                }
                 ((TopicFragmentData)view).getData(item,position,-1);

            }else {
                ViewHolder holder;
                // Header rows keep their label TextView in a ViewHolder tag, so a recycled header
                // skips findViewById.
                if (convertView == null){
                  view =  LayoutInflater.from(context).inflate(R.layout.activity_comment_commentcount_header,null,false);
                    holder = new ViewHolder();
                    holder.textView = view.findViewById(R.id.comment_item_num_txt);
                    view.setTag(holder);
                }else {
                        view = convertView;
                        holder = (ViewHolder) convertView.getTag();
                }
                // Only the hot and new types get a label. Any other commentType, including
                // COMMENT_VERY_HOT_TYPE, clears the text, so a recycled header never keeps an old
                // label.
                if (item.commentType == CommentActivityBean.COMMENT_HOT_TYPE){
                    holder.textView.setText("最热评论");
                }else if (item.commentType == CommentActivityBean.COMMENT_NEW_TYPE){
                    holder.textView.setText("最新评论");
                }else {
                    holder.textView.setText("");
                }
            }
        }else {
            // Null items get a new empty View each time, and convertView is ignored.
            view = new View(context);
        }
        return view;
    }








    private class ViewHolder{
        TextView textView;
    }


    /**
     * Appends instead of replacing, so a later page lands after the existing rows. getView reads
     * every entry as CommentBean.
     */
    public void setData(ArrayList list){
        if (arrayList == null){
            arrayList = new ArrayList<CommentBean>();
        }
        arrayList.addAll(list);
    }

    public int getSize(){
        return arrayList == null ? 0 : arrayList.size();
    }

    /**
     * Type 1 inserts at position and shifts later rows down. Any other type overwrites that row.
     * For a list of size 5, an insert accepts positions 0..5 but an overwrite accepts only 0..4.
     */
    public void notifyData(CommentBean data,int position,int type){
        if (type == 1){
            arrayList.add(position,data);
        }else {
            arrayList.set(position,data);
        }
    }
}
