package viva.reader.home.phb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.fragment.EditMiracleInfoFragment;
import viva.reader.home.phb.fragment.MusicalSelectorFragment;
import viva.reader.home.phb.fragment.SignUp_Pay_Fragment;
import viva.reader.home.phb.fragment.SignUp_SelectorGroup_Fragment;
import viva.reader.home.phb.fragment.SignUp_Success_Fragment;
import viva.reader.home.phb.persenter.SignUpPersenter;
import viva.reader.util.AppUtil;

/**
 * Sign-up for a competition, step by step: choose the group, fill in the entry (then pay where
 * the competition asks for it), done. A user already signed up gets the last step. The step
 * fragments drive the bottom button; editors open full screen above them.
 */
public class SignUpActivity extends NewBaseFragmentActivity<SignUpPersenter> implements View.OnClickListener {
    public TextView signup_commit_or_pay;
    private int competitionType;
    private MiracleUserInfoBean bean;
    /** true: back leaves the screen; false: a full-screen editor is open and back closes it. */
    private boolean isBack = true;
    private boolean stepShown;

    public static void invoke(Context context, int competitionType) {
        Intent intent = new Intent(context, SignUpActivity.class);
        // onCreate reads it back under the same "type" key.
        intent.putExtra("type", competitionType);
        context.startActivity(intent);
    }

    @Override
    protected SignUpPersenter getPresenter() {
        return new SignUpPersenter(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // -1 when the intent carries no type.
        competitionType = getIntent().getIntExtra("type", -1);
        signup_commit_or_pay = (TextView) findViewById(R.id.signup_commit_or_pay);
        findViewById(R.id.signup_back).setOnClickListener(this);
        // The entry loads asynchronously. The presenter answers with getData or onErrorData, and
        // that answer picks the first step.
        mPresenter.initData(competitionType);
    }

    public MiracleUserInfoBean getBean() {
        return bean;
    }

    /**
     * The user's entry: signed up already (canUpload not 0) goes to the last step, else sign-up
     * starts.
     */
    public void getData(MiracleUserInfoBean miracleUserInfoBean) {
        bean = miracleUserInfoBean;
        // Only the first answer picks a step. Later reloads, such as the one in
        // invokeSignUpGroupSuccess, only refresh bean and leave the current step alone.
        if (stepShown) {
            return;
        }
        if (bean.canUpload != 0) {
            showStep(SignUp_Success_Fragment.invoke(competitionType));
        } else {
            showStep(SignUp_SelectorGroup_Fragment.invoke(competitionType));
        }
    }

    /**
     * No entry yet (or it could not be loaded): sign-up starts with the group.
     */
    public void onErrorData() {
        if (!stepShown) {
            showStep(SignUp_SelectorGroup_Fragment.invoke(competitionType));
        }
    }

    public void invokeSignUpMessage() {
        showStep(EditMiracleInfoFragment.invokeFragment(competitionType, EditMiracleInfoFragment.LAYOUT_TYPE_SUBMIT_INFO));
    }

    public void invokeSignUpPay() {
        showStep(SignUp_Pay_Fragment.invoke(competitionType));
    }

    public void invokeSignUpGroupSuccess() {
        showStep(SignUp_Success_Fragment.invoke(competitionType));
        // The entry has changed (signed up, may upload): load it again.
        mPresenter.initData(competitionType);
    }

    public void invokeMusicalSelector() {
        // Set before the editor opens, so back pops the editor instead of finishing the screen.
        setIsback(false);
        // The editor goes into the full-screen container over the step; back() closes it by
        // popping the fragment back stack.
        AppUtil.addFrament(R.id.signup_content_fullscreen, getSupportFragmentManager(), MusicalSelectorFragment.invoke(), true);
    }

    public void setIsback(boolean isBack) {
        this.isBack = isBack;
    }

    private void showStep(Fragment fragment) {
        // Once a step is shown, a late entry answer no longer replaces it.
        stepShown = true;
        signup_commit_or_pay.setEnabled(true);
        // Each step starts with an enabled button and no listener; the new step fragment sets its
        // own.
        signup_commit_or_pay.setOnClickListener(null);
        AppUtil.replaceFrament_NoAnimation(R.id.signup_content, getSupportFragmentManager(), fragment, false);
    }

    /**
     * Closes the full-screen editor on top, or the screen when there is none.
     */
    public void back() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!isBack && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            // popBackStack is asynchronous, so the count still includes the entry being popped.
            // With one editor open the count is 1, so isBack returns to true; with two editors it
            // is 2 and stays false.
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                isBack = true;
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signup_back) {
            back();
        }
    }
}
