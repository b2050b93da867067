/*
 * Builds one flat row list for a teacher's lesson return screen from a
 * ClassTeacherLessonReturnBean. Unfinished lesson records come first, then a text header, then
 * finished records, and ClassBean items may be appended later. Rows are told apart by runtime
 * type: strings become plain TextViews, and everything else is bound by
 * ClassTeacherLessonReturnItemView, which also gets the unfinished count. While building, setData
 * flags each record with its place in its group and whether it is finished, so the item view can
 * draw the top, middle and bottom backgrounds of the group.
 */
package viva.reader.classlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.bean.ClassTeacherLessonReturnBean;
import viva.reader.classlive.bean.ClassTeacherLessonReturnClassBean;
import viva.reader.classlive.widget.ClassTeacherLessonReturnItemView;

public class ClassTeacherLessonReturnAdapter extends BaseAdapter {

    private ArrayList<Object> objects;
    private Context context;
    private int unfinishedNum;

    public ClassTeacherLessonReturnAdapter(ClassTeacherLessonReturnBean teacherLessonReturnBean, Context context) {
        this.context = context;
        setData(teacherLessonReturnBean);
    }

    /**
     * A null bean leaves objects null, so the adapter reports no rows.
     */
    private void setData(ClassTeacherLessonReturnBean teacherLessonReturnBean) {
        if (teacherLessonReturnBean == null) {
            return;
        }
        unfinishedNum = teacherLessonReturnBean.unfinishedNum;
        if(objects == null){
            objects = new ArrayList<Object>();
        }
        // Each list is added only when it is present; the header goes with the finished records.
        if ( teacherLessonReturnBean.unfinishedRecords != null) {
            int size = teacherLessonReturnBean.unfinishedRecords.size();
            for (int i = 0; i < size; i++) {
                if (teacherLessonReturnBean.unfinishedRecords.get(i) != null) {
                    // Position flags come from the index in the source list. For 3 records they
                    // are topBg, bg, bottomBh, and a single record gets only topBg. Null entries
                    // are skipped but still counted in size.
                    if (i == 0) {
                        teacherLessonReturnBean.unfinishedRecords.get(i).topBg = true;
                    } else if(i == size -1){
                        teacherLessonReturnBean.unfinishedRecords.get(i).bottomBh = true;
                    } else {
                        teacherLessonReturnBean.unfinishedRecords.get(i).bg = true;
                    }
                    // The records are changed in place, so the caller's bean carries these flags
                    // as well.
                    teacherLessonReturnBean.unfinishedRecords.get(i).finished = false;
                    objects.add(teacherLessonReturnBean.unfinishedRecords.get(i));
                }
            }
        }
        if (teacherLessonReturnBean.finishedRecords != null) {
            objects.add("已完成课单");

            // finishedRecords is read only when present, independent of unfinishedRecords.
            int size2 = teacherLessonReturnBean.finishedRecords.size();
            for (int i = 0; i < size2; i++) {
                if (teacherLessonReturnBean.finishedRecords.get(i) != null) {
                    if (i == 0) {
                        teacherLessonReturnBean.finishedRecords.get(i).topBg = true;
                    } else if(i == size2 -1){
                        teacherLessonReturnBean.finishedRecords.get(i).bottomBh = true;
                    } else {
                        teacherLessonReturnBean.finishedRecords.get(i).bg = true;
                    }
                    teacherLessonReturnBean.finishedRecords.get(i).finished = true;
                    objects.add(teacherLessonReturnBean.finishedRecords.get(i));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects == null ? null : objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Records map to type 1 and the header to type 2. Anything else, such as an appended
        // ClassBean, falls back to BaseAdapter's default type 0, which gives the three declared
        // types.
        if(objects.get(position) instanceof ClassTeacherLessonReturnClassBean){
            return 1;
        }else if(objects.get(position) instanceof String){
            return 2;
        }

        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object object = objects.get(position);

        if(object instanceof String){
            // The header TextView is built in code with 17sp text and 15-pixel vertical padding; a
            // recycled header view only gets its text reset.
            if(convertView == null){
                convertView = new TextView(context);
                ((TextView)convertView).setTextSize(17);
                ((TextView)convertView).setTextColor(context.getResources().getColor(R.color.color_333333));
                ((TextView)convertView).setPadding(0,15,0,15);
            }
            ((TextView)convertView).setText((String) object);
        } else {
            // Separate view types keep a header TextView from being handed back here, where the
            // cast needs the inflated layout's root to be a ClassTeacherLessonReturnItemView.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.class_teacher_lesson_return_item, null, false);
            }
            ((ClassTeacherLessonReturnItemView) convertView).setData(object,position,unfinishedNum);
        }

        return convertView;
    }



    public void appendData(ArrayList<ClassBean> beans) {
        if(beans == null){
            return;
        }

        // Null beans in the page are skipped, and the rest are added after the finished records.
        for (ClassBean bean : beans){
            if(bean == null){
                continue;
            }
            objects.add(bean);
        }
        notifyDataSetChanged();
    }
}
