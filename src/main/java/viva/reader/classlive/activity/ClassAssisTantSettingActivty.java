/*
 * Screen that lists assistant teachers and adds new bindings. onCreate wires the back and add
 * buttons and asks the presenter for data. setData builds one item view per record, and
 * setBindStatus updates the row for a given id or appends a new one. bindData sends bind or unbind
 * requests to the presenter. The bean field holds the records last shown, and setBindStatus finds
 * a row by taking the child of class_assistant_content at the same position as the record in
 * bean.records.
 */
package viva.reader.classlive.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassAssisTantBean;
import viva.reader.classlive.bean.ClassAssisTantItemBean;
import viva.reader.classlive.presenter.ClassAssisTantSettingActivtyPresenter;
import viva.reader.classlive.widget.ClassAssistantSetingItemView;

public class ClassAssisTantSettingActivty extends NewBaseFragmentActivity<ClassAssisTantSettingActivtyPresenter> {

    private LinearLayout class_assistant_content;

    private Dialog dialog;

    /**
     * Mirror of the displayed records; it stays null until setData runs, and setBindStatus creates
     * it if a new binding arrives first.
     */
    private ClassAssisTantBean bean;

    @Override
    protected ClassAssisTantSettingActivtyPresenter getPresenter() {
        return new ClassAssisTantSettingActivtyPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classassistant_setting);
        findViewById(R.id.class_video_top_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.class_video_top_back_text)).setText("助教老师设置");
        findViewById(R.id.class_assistant_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindDialog();
            }
        });
        class_assistant_content = findViewById(R.id.class_assistant_content);
        mPresenter.getData();
    }

    /**
     * Each call builds a new dialog and overwrites the field, so only the latest dialog is
     * cancelled after a successful bind.
     */
    private void showBindDialog() {
        dialog = new Dialog(this, R.style.person_info_dialog);
        dialog.setContentView(R.layout.class_assistant_setting_item);
        final EditText ediText1 = dialog.findViewById(R.id.class_assistant_bottom_edittext1);
        final EditText ediText2 = dialog.findViewById(R.id.class_assistant_bottom_edittext2);
        TextView times_text = dialog.findViewById(R.id.class_assistant_bind);
        times_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new binding has no id yet, so -1 is passed; bindData ignores the id on the
                // bind path.
                bindData(true,ediText1.getText().toString(),ediText2.getText().toString(),-1L);
            }
        });
        dialog.show();

    }

    /**
     * Clears and rebuilds the list only when records is non-null, so a null list leaves the
     * existing rows in place; null entries get no view.
     */
    public void setData(final ClassAssisTantBean bean) {
        this.bean = bean;
        if (bean.records != null) {
            class_assistant_content.removeAllViews();
            for (ClassAssisTantItemBean data: bean.records
                 ) {
                if (data!=null){
                    ClassAssistantSetingItemView view = (ClassAssistantSetingItemView) LayoutInflater.from(this).inflate(R.layout.class_assistant_setting_item,null,false);
                    view.setData(data);
                    class_assistant_content.addView(view);
                }
            }
        }

    }

    /**
     * First looks for a record with the same id and sets its bind flag to 1 or 0 and updates its
     * row. If nothing matches and bind is true, the dialog is closed and a new record and row are
     * appended. An unbind for an unknown id changes nothing.
     */
    public void setBindStatus(boolean bind,long id,String name,String tel) {
        boolean exist = false;
        if (bean!=null && bean.records!=null){
            for (int i = 0; i < bean.records.size(); i++) {
                if (bean.records.get(i)!=null && (bean.records.get(i).id==id)){
                    // Takes the child at the matching record's index, relying on rows having been
                    // added in record order.
                    ClassAssistantSetingItemView view = (ClassAssistantSetingItemView) class_assistant_content.getChildAt(i);
                    bean.records.get(i).bind = bind?1:0;
                    view.setBindStatus(bind);
                    exist = true;
                    break;
                }
            }
        }
        if (bind&&(!exist)){
            if (dialog!=null){
                dialog.cancel();
            }
            if (bean==null){
                bean = new ClassAssisTantBean();
            }
            if (bean.records==null){
                bean.records = new ArrayList<>();
            }
            ClassAssisTantItemBean data = new ClassAssisTantItemBean();
            data.id = id;
            data.name = name;
            data.tel = tel;
            bean.records.add(data);
            ClassAssistantSetingItemView view = (ClassAssistantSetingItemView) LayoutInflater.from(this).inflate(R.layout.class_assistant_setting_item,null,false);
            view.setData(data);
            class_assistant_content.addView(view);
        }
    }

    /**
     * Routes the request to the presenter: a bind sends the name and phone, an unbind sends only
     * the id.
     */
    public void bindData(boolean bind,String name,String tel,long id) {
        if (bind){
            mPresenter.bindMessage(name,tel);
        }else{
            mPresenter.unBindMessage(id);
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    /**
     * Starts the screen with no extras, because all data is fetched in onCreate.
     */
    public static void invoke(Context context){
        context.startActivity(new Intent(context,ClassAssisTantSettingActivty.class));
    }
}
