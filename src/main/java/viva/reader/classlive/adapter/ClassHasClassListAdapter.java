/*
 * Backs a list of finished class sessions with ClassBean items. Each row comes from the
 * class_msg_item layout and is filled by a ClassMsgItemViewHolder that is made once per row view
 * and kept in its tag. The teacher flag is passed to every bind, and appendData adds later pages
 * to the end of the adapter's own list.
 */
package viva.reader.classlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.viewholder.ClassMsgItemViewHolder;

/**
 *已上课列表
 */
public class ClassHasClassListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ClassBean> beans;
    private boolean isTeacher;


    /**
     * Copies the given items into a list the adapter owns, so later changes to the caller's list
     * are not seen; a null list gives an empty adapter.
     */
    public ClassHasClassListAdapter(Context context, boolean isTeacher, ArrayList<ClassBean> beans) {
        this.context = context;
        this.isTeacher = isTeacher;
        if (this.beans == null)
            this.beans = new ArrayList<>();
        if (beans != null)
            this.beans.addAll(beans);
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassMsgItemViewHolder holder = null;
        // A new row inflates the layout and stores its holder in the tag; a recycled row reuses
        // that holder, so its views are set up only once.
        if (convertView == null) {
            holder = new ClassMsgItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.class_msg_item, null, false);
            holder.initView(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (ClassMsgItemViewHolder) convertView.getTag();
        }

        holder.setData(beans.get(position), isTeacher, position, context);

        return convertView;
    }


    public void appendData(ArrayList<ClassBean> beans) {
        if (beans == null) {
            return;
        }
        if (this.beans == null) {
            this.beans = new ArrayList<>();
        }
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }
}
