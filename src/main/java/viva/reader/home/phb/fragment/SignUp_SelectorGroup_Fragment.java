/*
 * Lets the user pick one of three competition groups during sign-up and then saves that choice.
 * The type passed in the arguments decides the tile labels, hint lines and pictures. Clicking a
 * tile highlights it, maps its position to a group value through CompeteConfig and stores that
 * value in the group field. The host SignUpActivity's shared bottom button is relabelled here, and
 * its click passes type and group to the presenter's initData. getData saves the chosen group on a
 * background task and then calls back into the activity on the UI thread.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.db.DAOFactory;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.home.phb.persenter.SignUp_SelectorGroup_Fragment_Presenter;
import viva.reader.util.AppUtil;

/**
 * 选择组别
 */
public class SignUp_SelectorGroup_Fragment extends NewBaseFragment<SignUp_SelectorGroup_Fragment_Presenter> {
    /**
     * Host set in onAttach; attaching to any activity that is not a SignUpActivity throws
     * ClassCastException there.
     */
    private SignUpActivity activity;
    private RelativeLayout layout01, layout02, layout03;
    /**
     * Selected group value. It stays 0 until a tile is clicked, so pressing the bottom button
     * before any selection passes 0 to the presenter.
     */
    private int group = 0;
    private int type;
    private ImageView img01, img02, img03;

    @Override
    protected SignUp_SelectorGroup_Fragment_Presenter getmFragmentPresenter() {
        return new SignUp_SelectorGroup_Fragment_Presenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SignUpActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, type keeps its default of 0, and getInt also returns 0 when the
            // key is absent; invoke always sets the key.
            type = bundle.getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }


    private View initView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View parentView = inflater.inflate(R.layout.fragment_signup_selectorgroup, null, false);
        layout01 = (RelativeLayout) parentView.findViewById(R.id.image01_layout);
        layout02 = (RelativeLayout) parentView.findViewById(R.id.image02_layout);
        layout03 = (RelativeLayout) parentView.findViewById(R.id.image03_layout);
        img01 = (ImageView) parentView.findViewById(R.id.image01);
        img02 = (ImageView) parentView.findViewById(R.id.image02);
        img03 = (ImageView) parentView.findViewById(R.id.image03);
        TextView tv01 = (TextView) parentView.findViewById(R.id.sign_up_select01);
        TextView tv02 = (TextView) parentView.findViewById(R.id.sign_up_select02);
        TextView tv03 = (TextView) parentView.findViewById(R.id.sign_up_select03);
        // Only two types are customised: SGLS relabels the tiles and swaps their pictures, while
        // XGZ also enlarges the labels, reveals grade-range hints and retitles the page. Any other
        // type keeps the layout's defaults.
        if (type == CompeteConfig.SGLS_TYPE) {
            tv01.setText("学前组");
            tv02.setText("小学组");
            tv03.setText("中学组");
            img01.setBackgroundResource(R.drawable.sgls_high_school_group_img);
            img02.setBackgroundResource(R.drawable.sgls_primary_school_group_img);
            img03.setBackgroundResource(R.drawable.sgls_high_school_group_img);
        } else if (type == CompeteConfig.XGZ_TYPE) {
            tv01.setText("小学组");
            tv02.setText("初中组");
            tv03.setText("高中组");
            TextView tv_01 = (TextView) parentView.findViewById(R.id.sign_up_select01_hint);
            TextView tv_02 = (TextView) parentView.findViewById(R.id.sign_up_select02_hint);
            TextView tv_03 = (TextView) parentView.findViewById(R.id.sign_up_select03_hint);
            tv01.setTextSize(19);
            tv02.setTextSize(19);
            tv03.setTextSize(19);
            tv_01.setText("（1-6年级）");
            tv_02.setText("（7-9年级）");
            tv_03.setText("（10-12年级）");
            tv_01.setVisibility(View.VISIBLE);
            tv_02.setVisibility(View.VISIBLE);
            tv_03.setVisibility(View.VISIBLE);
            img01.setBackgroundResource(R.drawable.sgls_primary_school_group_img);
            img02.setBackgroundResource(R.drawable.sgls_high_school_group_img);
            img03.setBackgroundResource(R.drawable.xgz_high_school_group_img);
            TextView tv = (TextView) parentView.findViewById(R.id.sign_up_title);
            tv.setText("请选择您的展演组别");
        }


        // The bottom button belongs to the activity, so this fragment rebinds its text and
        // listener each time its view is created. The listener reads type and group when it is
        // clicked, not when it is set.
        activity.signup_commit_or_pay.setText("保存并进入下一步");
        activity.signup_commit_or_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentPresenter.initData(type, group, 1);
            }
        });
        // Each tile click highlights only its own tile, clears the other two, records a group and
        // enables the bottom button. For SGLS the tile-to-index order is 2, 0, 1 instead of 0, 1,
        // 2. For example, tapping the first tile calls getCompeteGroup(type, 2) for SGLS, but
        // getCompeteGroup(type, 0) for XGZ or any other type.
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout01.setBackgroundResource(R.drawable.signup_selector_group_bg);
                layout02.setBackgroundResource(0);
                layout03.setBackgroundResource(0);
                if (type == CompeteConfig.SGLS_TYPE) {
                    group = CompeteConfig.getCompeteGroup(type, 2);
                } else {
                    group = CompeteConfig.getCompeteGroup(type, 0);
                }
                activity.signup_commit_or_pay.setEnabled(true);
            }
        });
        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout01.setBackgroundResource(0);
                layout02.setBackgroundResource(R.drawable.signup_selector_group_bg);
                layout03.setBackgroundResource(0);
                if (type == CompeteConfig.SGLS_TYPE) {
                    group = CompeteConfig.getCompeteGroup(type, 0);
                } else {
                    group = CompeteConfig.getCompeteGroup(type, 1);
                }
                activity.signup_commit_or_pay.setEnabled(true);
            }
        });
        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout01.setBackgroundResource(0);
                layout02.setBackgroundResource(0);
                layout03.setBackgroundResource(R.drawable.signup_selector_group_bg);
                if (type == CompeteConfig.SGLS_TYPE) {
                    group = CompeteConfig.getCompeteGroup(type, 1);
                } else {
                    group = CompeteConfig.getCompeteGroup(type, 2);
                }
                activity.signup_commit_or_pay.setEnabled(true);
            }
        });
        return parentView;
    }


    /**
     * Runs the database update through AppUtil.startUnImportTask, away from the UI thread, then
     * posts invokeSignUpMessage back to the UI thread through runOnUiThread. group and type are
     * read inside the background task, so the values they hold when it runs are the ones saved.
     */
    public void getData() {
        AppUtil.startUnImportTask(new Runnable() {
            @Override
            public void run() {
                DAOFactory.getMiracleUserDAO().updatePhbUserInfo(String.valueOf(group), type, 7);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.invokeSignUpMessage();
                    }
                });
            }
        });
    }


    /**
     * Factory that stores the competition type under the "type" key that onCreate reads back.
     */
    public static SignUp_SelectorGroup_Fragment invoke(int type) {
        SignUp_SelectorGroup_Fragment signUp_selectorGroup_fragment = new SignUp_SelectorGroup_Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        signUp_selectorGroup_fragment.setArguments(bundle);
        return signUp_selectorGroup_fragment;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the tile highlights when the view is destroyed. The null checks cover the case
        // where the view was never created.
        if (layout01 != null) {
            layout01.setBackgroundResource(0);
        }
        if (layout02 != null) {
            layout02.setBackgroundResource(0);
        }
        if (layout03 != null) {
            layout03.setBackgroundResource(0);
        }
    }
}
