/*
 * Drives the second step of a form. invoke() stores a device type in the arguments, and onCreate
 * reads it back. The view wires every row to a dialog, and each dialog callback writes its result
 * into both the row's text and the shared FreeTestMessageBean, then re-evaluates the host
 * activity's shared next button. That button is rebound here to copy the two free-text summaries
 * into the bean and hand it to the presenter's putData. The bean is created in initView, so it is
 * tied to the current view instance.
 */
package viva.reader.classlive.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.classlive.activity.ClassFreeTestActivity;
import viva.reader.classlive.bean.FreeTestMessageBean;
import viva.reader.classlive.presenter.FreetestMessageFragmentPresenter;
import viva.reader.mine.fragment.ChangeBirthdayOrAddressDialog;
import viva.reader.mine.fragment.ChangeSexDialog;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.StringUtil;

/**
 * 描述：约课页面2/4
 */

public class FreetestMessageFragment extends NewBaseFragment<FreetestMessageFragmentPresenter> implements View.OnClickListener {
    private TextView nickename;
    private TextView sex;
    private TextView phone;
    private TextView date;
    private TextView teacher;
    private EditText summary;
    private EditText tutorSummary;
    /**
     * Set in onAttach; the host must be a ClassFreeTestActivity, because its freetest_next button
     * is shared by all the step fragments.
     */
    private ClassFreeTestActivity activity;
    /**
     * Stays 0 when the fragment is created without arguments.
     */
    private int devicetype;//产品id
    /**
     * Accumulates the form values; the step number and device type are filled in initView, and the
     * rest comes from the dialogs.
     */
    private FreeTestMessageBean bean;

    @Override
    protected FreetestMessageFragmentPresenter getmFragmentPresenter() {
        return new FreetestMessageFragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = (ClassFreeTestActivity) activity1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the read is skipped and devicetype keeps its default of 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            devicetype = bundle.getInt("devicetype");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated against the container for correct layout params, but not attached; the fragment
        // manager attaches it.
        View view = inflater.inflate(R.layout.fragment_freetest_message, container, false);
        RelativeLayout nickename_layout = (RelativeLayout) view.findViewById(R.id.freetext_message_nickname_layout);
        RelativeLayout sex_layout = (RelativeLayout) view.findViewById(R.id.freetext_message_sex_layout);
        RelativeLayout phone_layout = (RelativeLayout) view.findViewById(R.id.freetext_message_phone_layout);
        RelativeLayout birthday_layout = (RelativeLayout) view.findViewById(R.id.freetext_message_birthday_layout);
        RelativeLayout tutor_layout = (RelativeLayout) view.findViewById(R.id.freetext_message_tutor_layout);
        nickename = (TextView) view.findViewById(R.id.freetext_message_info_nickname);
        sex = (TextView) view.findViewById(R.id.freetext_message_info_sex);
        phone = (TextView) view.findViewById(R.id.freetext_message_info_phone);
        date = (TextView) view.findViewById(R.id.freetext_message_info_birthday);
        teacher = (TextView) view.findViewById(R.id.freetext_message_tutor);
        summary = (EditText) view.findViewById(R.id.freetext_message_personal_edittext);
        tutorSummary = (EditText) view.findViewById(R.id.freetext_message_teacher_edittext);
        // Both each row and its value text are clickable, so onClick maps both ids to the same
        // case.
        nickename_layout.setOnClickListener(this);
        sex_layout.setOnClickListener(this);
        phone_layout.setOnClickListener(this);
        birthday_layout.setOnClickListener(this);
        tutor_layout.setOnClickListener(this);
        nickename.setOnClickListener(this);
        sex.setOnClickListener(this);
        phone.setOnClickListener(this);
        date.setOnClickListener(this);
        teacher.setOnClickListener(this);
        // Replaces any listener the selector step put on the shared button, so while this view
        // exists the button submits this form instead.
        activity.freetest_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two summaries are read only at submit time and are not part of the enable
                // check, so they may be sent empty.
                bean.summary = summary.getText().toString();
                bean.tutorSummary = tutorSummary.getText().toString();
                mFragmentPresenter.putData(bean);
            }
        });
        // Assigned after the listener above is registered; that is fine because the listener reads
        // the field only when clicked. Recreating the view creates a new bean and drops earlier
        // entries.
        bean = new FreeTestMessageBean();
        bean.devicetype=devicetype;
        // Step 2 marks this stage, while the selector step sends step 1.
        bean.step=2;
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freetext_message_nickname_layout:
            case R.id.freetext_message_info_nickname:
                //修改学生姓名
                RecordSetDialog.newInstance().showView(getChildFragmentManager(), 3, -1, "修改姓名", nickename.getText().toString(),12, null, new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        if (albumSet!=null) {
                            nickename.setText(albumSet.getCreateName());
                            bean.nickname = albumSet.getCreateName();
                        }
                    setNexButtonEnable();
                    }
                });
                break;
            case R.id.freetext_message_sex_layout:
            case R.id.freetext_message_info_sex:
                //修改性别
                ChangeSexDialog.newInstance().showView(getChildFragmentManager(), -1, -1, new ChangeSexDialog.OnDialogButtonListener() {
                    @Override
                    public void onClickButton(int sexId) {
                        // Only ids 0 and 1 are accepted; any other id leaves gender and the label
                        // as they were.
                        if (sexId == 0) {
                            sex.setText("女");
                            bean.gender = sexId;
                        } else if (sexId == 1) {
                            sex.setText("男");
                            bean.gender = sexId;
                        }
                        setNexButtonEnable();
                    }
                });
                break;
            case R.id.freetext_message_phone_layout:
            case R.id.freetext_message_info_phone:
                //修改电话号码
                RecordSetDialog.newInstance().showView(getChildFragmentManager(), 6, -1, "修改手机号", "",11, null, new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        if (albumSet!=null) {
                            phone.setText(albumSet.getCreateName());
                            bean.tel = albumSet.getCreateName();
                        }
                        setNexButtonEnable();
                    }
                });
                break;
            case R.id.freetext_message_birthday_layout:
            case R.id.freetext_message_info_birthday:
                //修改生日
                ChangeBirthdayOrAddressDialog.newInstance().showView(getChildFragmentManager(), false, "", -1, new ChangeBirthdayOrAddressDialog.OnDialogClickChildCityButtonListener() {
                    @Override
                    public void onClickChildCityButton(String result) {
                        // An empty result is ignored, so a birth date already chosen is kept.
                        if (!TextUtils.isEmpty(result)){
                            date.setText(result);
                            bean.birthDate = result;
                        }
                        setNexButtonEnable();
                    }
                }, new ChangeBirthdayOrAddressDialog.OnDialogCloseButtonListener() {
                    // Closing the dialog changes nothing and does not re-check the button.
                    @Override
                    public void onClickCloseButton() {

                    }
                });
                break;
            case R.id.freetext_message_tutor_layout:
            case R.id.freetext_message_tutor:
                //修改导师信息
                RecordSetDialog.newInstance().showView(getChildFragmentManager(), 15, -1, "修改指导老师", "",12, null, new RecordSetDialog.OnDialogRightButtonListener() {
                    @Override
                    public void onClickRightButton(AlbumSet albumSet) {
                        if (albumSet!=null) {
                            teacher.setText(albumSet.getCreateName());
                            bean.tutor = albumSet.getCreateName();
                        }
                        setNexButtonEnable();
                    }
                });
                break;
        }
    }

    /**
     * Enables next only when nickname, tel and birthDate are non-empty and gender is at least 0.
     * For example, a nickname, gender 1, a phone and a birth date enable it even with no tutor;
     * clearing any of the four disables it again.
     */
    private void setNexButtonEnable(){
       if (!StringUtil.isEmpty(bean.nickname) && bean.gender>=0 && !StringUtil.isEmpty(bean.tel) && !StringUtil.isEmpty(bean.birthDate)){
           activity.freetest_next.setEnabled(true);
       }else{
           activity.freetest_next.setEnabled(false);
       }
    }

    /**
     * Exposes the device type read from the arguments, which is 0 if none were given.
     */
    public int getDevicetype() {
        return devicetype;
    }

    /**
     * Stores the id under the "devicetype" key that onCreate reads; creating the fragment with new
     * directly would leave it at 0.
     */
    public static FreetestMessageFragment invoke(int devicetype) {
        FreetestMessageFragment f = new FreetestMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("devicetype", devicetype);
        f.setArguments(bundle);
        return f;
    }
}
