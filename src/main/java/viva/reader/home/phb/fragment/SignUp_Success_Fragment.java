/*
 * Shows the sign-up success screen for the competition type given in the arguments and turns the
 * activity's shared bottom button into an upload action. Only the PHB type keeps the description
 * line. Only the XGZ type keeps the course section, and for it initView asks the presenter for
 * data through getXgzData. setXgzData fills that section from a MiracleUserInfoBean. The upload
 * click checks the activity's bean, then either shows a toast or opens the video recorder, and it
 * closes the activity in both cases.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.base.NewBaseFragment;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.home.phb.bean.Courses;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.persenter.SignUp_Success_FragmentPresenter;
import viva.reader.member.template.Template252View;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 报名成功
 */
public class SignUp_Success_Fragment extends NewBaseFragment<SignUp_Success_FragmentPresenter> {
    private SignUpActivity activity;
    private LinearLayout xgzCourseContent;
    private TextView xgzNumText;
    private int type;

    @Override
    protected SignUp_Success_FragmentPresenter getmFragmentPresenter() {
        return new SignUp_Success_FragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SignUpActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields -1, which the upload click treats as having no type. With no
            // arguments at all, type stays 0.
            type = bundle.getInt("type", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View parentView = inflater.inflate(R.layout.fragment_signup_success, null, false);
        if (type != CompeteConfig.PHB_TYPE) {
            parentView.findViewById(R.id.signup_success_desc).setVisibility(View.GONE);
        }

        // xgzCourseContent and xgzNumText are assigned only in the XGZ branch, so setXgzData must
        // run only for that type.
        if (type != CompeteConfig.XGZ_TYPE) {
            parentView.findViewById(R.id.signup_xgz_success_layoutconten).setVisibility(View.GONE);
        } else {
            xgzCourseContent = (LinearLayout) parentView.findViewById(R.id.signup_xgz_success_classcontent);
            xgzNumText = (TextView) parentView.findViewById(R.id.signup_xgz_success_num);
            mFragmentPresenter.getXgzData(type);
        }

        activity.signup_commit_or_pay.setText("上传作品");
        activity.signup_commit_or_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bean on the activity the click does nothing, and the activity stays
                // open.
                if (activity.getBean() != null) {
                    // canUpload 0 means a work has already been uploaded. Only the toast wording
                    // differs between XGZ and the other types.
                    if (activity.getBean().canUpload == 0) {
                        if (type == CompeteConfig.XGZ_TYPE) {
                            ToastUtils.instance().showTextToast("您已上传展演作品，不可重复上传");
                        } else {
                            ToastUtils.instance().showTextToast("您已上传参赛作品，不可重复上传");
                        }
                    } else {
                        if (type != -1) {
                            VideoRecordActivity.invoke(activity, type);
                        }
                    }
                    // Reached after either the toast or the recorder launch, so the sign-up
                    // activity closes in both cases.
                    activity.finish();
                }
            }
        });
        return parentView;
    }


    /**
     * Sets the number text only when the getLocalIdcard value is non-empty. It then adds one
     * Template252View for each course that has at least one item, bound to and opening only the
     * first item. Null courses and empty item lists are skipped, and any further items are
     * ignored.
     */
    public void setXgzData(MiracleUserInfoBean bean) {
        if (!StringUtil.isEmpty(bean.getLocalIdcard())) {
            xgzNumText.setText(bean.getLocalIdcard());
        }
        if (bean.courses != null && bean.courses.size() > 0) {
            for (final Courses courses : bean.courses) {
                if (courses != null && courses.items != null && courses.items.size() > 0) {
                    Template252View template = (Template252View) LayoutInflater.from(activity).inflate(R.layout.template_252_view_layout, null, false);
                    template.getData(courses.items.get(0), new Bundle(), null, null);
                    template.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // courses is the final loop variable captured here, so each view opens
                            // its own course's first URL in WebActivity.
                            WebActivity.invoke(activity, courses.items.get(0).getUrl(), null);
                        }
                    });
                    xgzCourseContent.addView(template);
                }
            }
        }
    }


    /**
     * Factory that stores the type under the "type" key; onCreate reads it back with a default of
     * -1.
     */
    public static SignUp_Success_Fragment invoke(int type) {
        SignUp_Success_Fragment phb_pruform_fragment = new SignUp_Success_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        phb_pruform_fragment.setArguments(bundle);
        return phb_pruform_fragment;
    }
}
