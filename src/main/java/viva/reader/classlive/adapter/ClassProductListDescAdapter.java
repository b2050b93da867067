/*
 * Lists comments on a product in three row kinds. Other users' comments use the left layout, which
 * has a reply action. The logged-in user's own comments use the right layout. Null entries become
 * empty views. getItemViewType and getView both compare the comment's uid with
 * LoginUtil.getLoginId, so a recycled view always matches its row kind. New pages go to the end of
 * the list, while a single new comment goes to the top.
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
import viva.reader.classlive.bean.ClassCommentContentBean;
import viva.reader.classlive.widget.ClassProductListDescLeftItemView;
import viva.reader.classlive.widget.ClassProductListDescRightItemView;
import viva.reader.util.LoginUtil;

public class ClassProductListDescAdapter extends BaseAdapter {

    private ArrayList<ClassCommentContentBean> records;
    private Context context;

    public ClassProductListDescAdapter(Context context, ArrayList<ClassCommentContentBean> records) {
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
    public int getViewTypeCount() {
        return 3;
    }

    // 0: empty placeholder, 1: other user's comment (left), 2: own comment (right)
    @Override
    public int getItemViewType(int position) {
        // Null entries are allowed in the list; they go to their own type, so their bare View is
        // never handed to a comment row.
        ClassCommentContentBean bean = records.get(position);
        if (bean == null) {
            return 0;
        }
        return bean.getUid() != LoginUtil.getLoginId() ? 1 : 2;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ClassCommentContentBean bean = records.get(position);

        if (convertView == null) {
            if (bean != null) {
                if (bean.getUid() != LoginUtil.getLoginId()) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.class_productlistdesc_left_item, null, false);
                }else{
                    convertView = LayoutInflater.from(context).inflate(R.layout.class_productlistdesc_right_item, null, false);
                }
            } else {
                convertView = new View(context);
            }
        }

        // Binding is chosen by the view's class, so the two comment layouts must have these widget
        // classes as their root views; any other view is returned unbound.
        if(bean != null){
            if(convertView instanceof ClassProductListDescLeftItemView){
                ClassProductListDescLeftItemView leftItemView = (ClassProductListDescLeftItemView) convertView;
                leftItemView.setData(bean,true);
                // The reply handler casts the context to ClassProductListDescActivity and asks it
                // to show the reply layout for this comment's id, so this adapter works only when
                // it is created with that activity.
                leftItemView.setReplyTextOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ClassProductListDescActivity)context).setReplayLayoutVisible(0,bean.id);
                    }
                });
            }else if(convertView instanceof ClassProductListDescRightItemView){
                ClassProductListDescRightItemView rightItemView = (ClassProductListDescRightItemView) convertView;
                rightItemView.setData(bean,false);
            }
        }
        return convertView;
    }


    public void notifyData(ArrayList<ClassCommentContentBean> beans) {
        if (beans == null) {
            return;
        }
        if (records == null) {
            records = new ArrayList<>();
        }
        records.addAll(beans);
        notifyDataSetChanged();
    }

    public void notifyData(ClassCommentContentBean bean) {
        if (bean == null) {
            return;

        }
        if (records == null) {
            records = new ArrayList<>();
        }
        // Inserting at index 0 shows the newly added comment first, ahead of the loaded pages.
        records.add(0, bean);
        notifyDataSetChanged();
    }
    public ArrayList<ClassCommentContentBean> getRecords(){
        return  records;
    }


}
