/*
 * Shows recorded courses as rows with a cover image loaded through GlideUtil.loadRoundImage, the
 * course name and a lesson count. Tapping a row opens the course's H5 URL in WebActivity. The
 * adapter keeps the caller's list itself, not a copy, so notifyData appends into that same list
 * and getRecords hands it back.
 */
package viva.reader.classlive.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.classlive.bean.ClassRecordingCourseListItemBean;
import viva.reader.glideutil.GlideUtil;

public class ClassListActivityAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ClassRecordingCourseListItemBean> records;

    public ClassListActivityAdapter(Context context, ArrayList<ClassRecordingCourseListItemBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records == null ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassListViewHolder holder;
        // Child views are found once for a new row and cached in a ClassListViewHolder set as the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_list_item, null, false);
            holder = new ClassListViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.listitem_img);
            holder.title = (TextView) convertView.findViewById(R.id.listitem_title);
            holder.desc = (TextView) convertView.findViewById(R.id.listitem_desc);
            convertView.setTag(holder);
        } else {
            holder = (ClassListViewHolder) convertView.getTag();
        }
        final ClassRecordingCourseListItemBean bean = records.get(position);

        Bundle mBundle = new Bundle();
        mBundle.putInt("width", 145);
        mBundle.putInt("height", 145);
        GlideUtil.loadRoundImage(context,bean.feedlistImg, 0.1F,0,holder.imageView, 6,mBundle);
        mBundle.clear();

        holder.title.setText(bean.getName());
        // The lesson count is formatted with %s, so whatever getLessonNum returns is shown in its
        // string form inside the count text.
        holder.desc.setText(String.format("共%s节课",bean.getLessonNum()));

        // A new listener is set on every bind, so a recycled row opens the URL of the bean it now
        // shows, not of the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.invoke(context,bean.getH5Url(),null);
            }
        });
        return convertView;
    }

    public void notifyData(ArrayList<ClassRecordingCourseListItemBean> lists) {
        // Nothing is appended when the adapter was built with a null list, since there is no list
        // to add into.
        if (records == null || lists == null) {
            return;
        }
        this.records.addAll(lists);
        notifyDataSetChanged();

    }

    public ArrayList<ClassRecordingCourseListItemBean> getRecords() {
        return records;
    }

    class ClassListViewHolder {
        TextView title;
        TextView desc;
        ImageView imageView;
    }
}
