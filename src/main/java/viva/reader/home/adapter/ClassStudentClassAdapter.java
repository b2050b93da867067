/*
 * Shows ClassBean rows from the adapter's own list, which the constructor and appendData add to.
 * Each row keeps a ClassMsgItemViewHolder in its tag. The holder is made and initialised when the
 * view is first inflated and read back from the tag when the view is recycled. The
 * teacher-or-assistant flag is read once from LoginUtil at construction and passed to every
 * setData call, so a role change only shows up in a new adapter.
 */
package viva.reader.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.classlive.viewholder.ClassMsgItemViewHolder;
import viva.reader.util.LoginUtil;

public class ClassStudentClassAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ClassBean> classBeans;
    private boolean isTeacher= false ;

    public ClassStudentClassAdapter(Context context, ArrayList<ClassBean> classBeanArrayList) {
        this.context = context;
        isTeacher = LoginUtil.getUserTeahcerOrAssistant();
        // The field has no initializer, so this branch always runs. The caller's items are copied
        // in, and later changes to the caller's list do not show here.
        if (this.classBeans == null){
            this.classBeans = new ArrayList<>(10);
        }
        if (classBeanArrayList != null && !classBeanArrayList.isEmpty() ){
            this.classBeans.addAll(classBeanArrayList);
        }
    }

    @Override
    public int getCount() {
        return classBeans == null ? 0 : classBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return classBeans == null ? null : classBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClassMsgItemViewHolder viewHolder = null;

        if (convertView == null){
            viewHolder = new ClassMsgItemViewHolder();
            // A null root and no attach means the list adds the view and supplies its layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.class_msg_item, null, false);
            viewHolder.initView(convertView, context);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ClassMsgItemViewHolder) convertView.getTag();
        }

        // Binding runs for both new and recycled rows, because a recycled holder still shows the
        // previous row's data.
        viewHolder.setData(classBeans.get(position), isTeacher , position , context);

        return convertView ;
    }

    public void appendData(ArrayList<ClassBean> classBeansList){

        if (this.classBeans == null){
            this.classBeans = new ArrayList<>(10);
        }

        // A null or empty batch changes nothing and triggers no refresh; otherwise the items are
        // appended at the end and the list redraws.
        if (classBeansList != null && !classBeansList.isEmpty()){
            this.classBeans.addAll(classBeansList);
            notifyDataSetChanged();
        }
    }
}
