/*
 * Feeds a list of items that can come from one of three sources: class work beans, free test class
 * beans or recorded-course product items. Every row is a StudentProductItemView inflated from
 * class_student_prodect_item and bound from the source list. Tapping a row opens
 * ClassProductListDescActivity with arguments that depend on the source. getCount and getItem
 * check the lists in a fixed order, work beans first, then free test, then recorded items, and use
 * the first non-null one.
 */
package viva.reader.classlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.classlive.activity.ClassProductListDescActivity;
import viva.reader.classlive.bean.ClassRecordListProductlistItemBean;
import viva.reader.classlive.bean.ClassWorkBean;
import viva.reader.classlive.bean.FreeTestClassBean;
import viva.reader.classlive.widget.StudentProductItemView;

public class ClassStudentProductListAdapter extends BaseAdapter {

    private ArrayList<ClassWorkBean> workBeans;
    private ArrayList<FreeTestClassBean> arrayList;
    private ArrayList<ClassRecordListProductlistItemBean> recordListProductlistBeans;
    private Context context;
    private long lessonId;

    /**
     * The lists are kept as given, so notifyData and the two getters act on the caller's own
     * lists; lessonId is used only for the free test and recorded-item taps.
     */
    public ClassStudentProductListAdapter(ArrayList<ClassWorkBean> workBeans,
                                          ArrayList<FreeTestClassBean> arrayList,
                                          ArrayList<ClassRecordListProductlistItemBean> recordListProductlistBeans,
                                          long lessonId,
                                          Context context) {
        this.workBeans = workBeans;
        this.arrayList = arrayList;
        this.recordListProductlistBeans = recordListProductlistBeans;
        this.context = context;
        this.lessonId = lessonId;
    }

    @Override
    public int getCount() {
        // Example: with workBeans holding 3 items and arrayList holding 5, the count is 3, because
        // workBeans is checked first.
        if (workBeans != null) {
            return workBeans.size();
        }
        if (arrayList != null) {
            return arrayList.size();
        }
        if (recordListProductlistBeans != null) {
            return recordListProductlistBeans.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (workBeans != null) {
            return workBeans.get(position);
        }
        if (arrayList != null) {
            return arrayList.get(position);
        }
        if (recordListProductlistBeans != null) {
            return recordListProductlistBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_student_prodect_item, null, false);
        }

        // The row layout's root must be a StudentProductItemView, since each branch casts the view
        // to it before calling setData with the item and its position.
        if (workBeans != null) {
            ((StudentProductItemView) convertView).setData(workBeans.get(position), position);
        }

        if (arrayList != null) {
            ((StudentProductItemView) convertView).setData(arrayList.get(position), position);
        }

        if (recordListProductlistBeans != null) {
            ((StudentProductItemView) convertView).setData(recordListProductlistBeans.get(position), position);
        }

        // The listener is set again on each bind and captures the final position, so a recycled
        // row opens the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workBeans != null) {
                    // Work beans are passed whole with mode 1; free test and recorded items pass
                    // lessonId and the item's id with modes 4 and 3.
                    ClassProductListDescActivity.invoke(context, workBeans.get(position), 1);
                }

                if (arrayList != null) {
                    ClassProductListDescActivity.invoke(context, lessonId, arrayList.get(position).id, 4);
                }

                if (recordListProductlistBeans != null) {
                    ClassProductListDescActivity.invoke(context, lessonId, recordListProductlistBeans.get(position).id, 3);
                }

            }
        });
        return convertView;
    }


    public void notifyData(ArrayList<ClassWorkBean> workBeans, ArrayList<FreeTestClassBean> arrayList, ArrayList<ClassRecordListProductlistItemBean> recordListProductlistBeans) {
        // A list is appended only when both the new page and the adapter's own list for that
        // source are non-null, so a source the adapter was not built with stays empty.
        if (workBeans != null && this.workBeans != null) {
            this.workBeans.addAll(workBeans);
            notifyDataSetChanged();
        }

        if (arrayList != null && this.arrayList != null) {
            this.arrayList.addAll(arrayList);
            notifyDataSetChanged();
        }

        if (recordListProductlistBeans != null && this.recordListProductlistBeans != null) {
            this.recordListProductlistBeans.addAll(recordListProductlistBeans);
            notifyDataSetChanged();
        }
    }

    public ArrayList<ClassRecordListProductlistItemBean> getRecordListProductlistBeans() {
        return recordListProductlistBeans;
    }

    public ArrayList<FreeTestClassBean> getArrayList() {
        return arrayList;
    }
}
