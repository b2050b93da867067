/*
 * Lets the user bind or unbind up to two parent accounts. Each slot shows a status text, a
 * relation field, a phone field and a toggle image. onCreate binds the views and asks the
 * presenter for the parent list; setData copies records 0 and 1 into the two slots and keeps them
 * as parentBean1 and parentBean2. Tapping a slot's image checks that slot's two fields, then calls
 * setBindData, which binds when the stored status is 0 and unbinds when it is 1. onSuccess and
 * onError switch the form against the error and progress views, and tapping the error area
 * reloads.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.bean.ClassStudentParentBean;
import viva.reader.classlive.bean.ClassStudentParentsBean;
import viva.reader.classlive.presenter.ClassVideoBindActivityPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 家长绑定
 */
public class ClassVideoBindActivity extends NewBaseFragmentActivity<ClassVideoBindActivityPresenter> implements View.OnClickListener{

    @Override
    protected ClassVideoBindActivityPresenter getPresenter() { 
        return new ClassVideoBindActivityPresenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    private LinearLayout layout;
    private TextView bindStatus1;//绑定状态
    private EditText bindRelation1;//绑定关系
    private EditText bindPhoneNumber1;//绑定手机
    private TextView bindStatus2;//绑定状态
    private EditText bindRelation2;//绑定关系
    private EditText bindPhoneNumber2;//绑定手机
    private ImageView bindImg1;
    private ImageView bindImg2;
    private LinearLayout errorLayout;
    private LinearLayout errorMsgLayout;
    private LinearLayout sign_progressbar;
    
    /**
     * The records shown in the top and bottom slots. They stay null until setData fills them, and
     * while a slot's record is null, tapping its image sends nothing.
     */
    private ClassStudentParentBean parentBean1;
    private ClassStudentParentBean parentBean2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_class_video_bind);
        initView();
        getData();
    }

    private void initView(){
        ImageView top_back = (ImageView)findViewById(R.id.class_video_top_back_img);
        top_back.setOnClickListener(this);

        TextView back_text = (TextView) findViewById(R.id.class_video_top_back_text);
        back_text.setText("亲子账号绑定");
        layout = (LinearLayout)findViewById(R.id.fragment_classvideo_bind_layout);
        bindStatus1 = (TextView)findViewById(R.id.fragment_classvideo_bind_status_text);
        bindRelation1 = (EditText)findViewById(R.id.fragment_classvideo_bind_edittext1);
        bindPhoneNumber1 = (EditText)findViewById(R.id.fragment_classvideo_bind_edittext2);
        bindStatus2 = (TextView)findViewById(R.id.fragment_classvideo_bind_status_bottom_text);
        bindRelation2 = (EditText)findViewById(R.id.fragment_classvideo_bind_bottom_edittext1);
        bindPhoneNumber2 = (EditText)findViewById(R.id.fragment_classvideo_bind_bottom_edittext2);
        bindImg1 = (ImageView)findViewById(R.id.fragment_classvideo_bind_img1);
        bindImg2 = (ImageView)findViewById(R.id.fragment_classvideo_bind_bottom_img1);
        TextView descText = ((TextView)findViewById(R.id.fragment_classvideo_bind_desc));
        // TemplateUtils.setKeyRed receives the description resource, one phrase taken from it, and
        // R.color.color_red.
        descText.setText(TemplateUtils.setKeyRed(getResources().getString(R.string.class_bind_desc), "登录畅读APP时候务必使用绑定的手机号码登录",
                        R.color.color_red));

        errorLayout = (LinearLayout)findViewById(R.id.fragment_classvideo_bind_errorlayout);
        errorMsgLayout = (LinearLayout)findViewById(R.id.discover_net_error_Layout);
        sign_progressbar  = (LinearLayout)findViewById(R.id.sign_progressbar);
        // Both images and the error area use this activity as their listener; onClick tells them
        // apart by view id.
        errorMsgLayout.setOnClickListener(this);
        bindImg1.setOnClickListener(this);
        bindImg2.setOnClickListener(this);
    }

    /**
     * There is no network check here, unlike setBindData.
     */
    private void getData(){
        mPresenter.getData();
    }

    /**
     * parentsBeans must not be null. A null records list counts as an error, while an empty one
     * still counts as success and leaves both slots as they were.
     */
    public void setData(ClassStudentParentsBean parentsBeans){
        if(parentsBeans.records != null){
            // Only indices 0 and 1 are used. A third or later record matches neither branch and is
            // ignored.
            for(int i = 0; i<parentsBeans.records.size();i++){
                if(i == 0){
                    if(parentsBeans.records.get(0) != null){
                        parentBean1 = parentsBeans.records.get(0);
                        // Status 0 shows unbound and 1 shows bound. Any other value keeps the
                        // earlier text and image, but the name and phone are still filled in.
                        if(parentBean1.status == 0){
                            bindStatus1.setText("未绑定");
                            bindImg1.setBackgroundResource(R.drawable.class_unbind_img);
                        }else if(parentBean1.status == 1){
                            bindStatus1.setText("已绑定");
                            bindImg1.setBackgroundResource(R.drawable.class_bind_img);
                        }
                        bindRelation1.setText(parentBean1.getName());
                        bindPhoneNumber1.setText(parentBean1.getTel());
                    }
                }else if(i == 1){
                    // The second record fills the bottom slot the same way the first fills the top
                    // one.
                    parentBean2 = parentsBeans.records.get(1);
                    if(parentBean2.status == 0){
                        bindStatus2.setText("未绑定");
                        bindImg2.setBackgroundResource(R.drawable.class_unbind_img);
                    }else if(parentBean2.status == 1){
                        bindStatus2.setText("已绑定");
                        bindImg2.setBackgroundResource(R.drawable.class_bind_img);
                    }
                    bindRelation2.setText(parentBean2.getName());
                    bindPhoneNumber2.setText(parentBean2.getTel());
                }
            }
            onSuccess();
        }else{
            onError();
        }
    }

    public void onSuccess() {
        // Hides the error, progress and retry views and shows the form; a switch is skipped when
        // isShown already reports the wanted state.
        if(errorLayout != null && errorLayout.isShown()){
            errorLayout.setVisibility(View.GONE);
        }
        if(layout != null && !layout.isShown()){
            layout.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if(errorMsgLayout != null && errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.GONE);
        }
    }

    public void onError() {
        // Shows the error area and retry message and hides the form and the progress bar.
        if(errorLayout != null && !errorLayout.isShown()){
            errorLayout.setVisibility(View.VISIBLE);
        }
        if(sign_progressbar != null && sign_progressbar.isShown()){
            sign_progressbar.setVisibility(View.GONE);
        }
        if(errorMsgLayout != null && !errorMsgLayout.isShown()){
            errorMsgLayout.setVisibility(View.VISIBLE);
        }
        if(layout != null && layout.isShown()){
            layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.class_video_top_back_img:
                finish();
                break;
            case R.id.fragment_classvideo_bind_img1:
                // The relation is checked first, then the phone. The first empty one shows the
                // toast and returns without sending anything.
                if(bindRelation1 != null && StringUtil.isEmpty(bindRelation1.getText().toString())){
                    ToastUtils.instance().showTextToast("请输入绑定者信息");
                    return;
                }
                if(bindPhoneNumber1 != null && StringUtil.isEmpty(bindPhoneNumber1.getText().toString())){
                    ToastUtils.instance().showTextToast("请输入绑定者信息");
                    return;
                }
                // The values sent are the fields' current text, so the user's edits replace what
                // setData filled in.
                if(parentBean1 != null && bindRelation1 != null && bindPhoneNumber1 != null){
                    // The slot's stored status is passed, so the same image binds an unbound slot
                    // and unbinds a bound one.
                    setBindData(parentBean1.status,parentBean1.id,bindRelation1.getText().toString(),bindPhoneNumber1.getText().toString());
                }
                break;
            case R.id.fragment_classvideo_bind_bottom_img1:
                if(bindRelation2 != null && StringUtil.isEmpty(bindRelation2.getText().toString())){
                    ToastUtils.instance().showTextToast("请输入绑定者信息");
                    return;
                }
                if(bindPhoneNumber2 != null && StringUtil.isEmpty(bindPhoneNumber2.getText().toString())){
                    ToastUtils.instance().showTextToast("请输入绑定者信息");
                    return;
                }
                if(parentBean2 != null && bindRelation2 != null && bindPhoneNumber2 != null){
                    setBindData(parentBean2.status,parentBean2.id,bindRelation2.getText().toString(),bindPhoneNumber2.getText().toString());
                }
                break;
            case R.id.discover_net_error_Layout:
                // Retry hides the message and shows the progress bar before reloading.
                errorMsgLayout.setVisibility(View.GONE);
                sign_progressbar.setVisibility(View.VISIBLE);
                getData();
                break;
        }
    }

    /**
     * When offline, only a toast is shown. Status 0 sends id, name and tel to bind, status 1 sends
     * only id to unbind and ignores the fields, and any other status sends nothing. For example, a
     * slot loaded with status 1 calls unBindData(id).
     */
    private void setBindData(int status,long id,String name, String tel){
        if(!NetworkUtil.isNetConnected(this)){
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return;
        }
        if(status==0){
            mPresenter.bindData(id, name, tel);
        }else if(status == 1){
            mPresenter.unBindData(id);
        }

    }
    /**
     * Starts the screen with no extras, because the parent list is loaded by the presenter.
     */
    public static void invoke(Context context){
        Intent intent=new Intent(context, ClassVideoBindActivity.class);
        context.startActivity(intent);
    }

}
