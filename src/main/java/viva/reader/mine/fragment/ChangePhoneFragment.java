/*
 * Lets a signed-in user replace their bound phone number with a new one, verified by a code sent
 * to the new number. Both buttons go through onClick, which runs the same old-number and
 * new-number checks before it either requests a code or submits the bind. Each network call runs
 * on an io thread through RxJava and reports back on the main thread, where one shared loading
 * dialog is shown on subscribe and dismissed on result or error. A successful code request starts
 * a 60-second countdown that locks the code button. A successful bind updates the local user
 * record when it applies, then pops this fragment off the back stack.
 */
package viva.reader.mine.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.UserDAO;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.Login;
import viva.reader.mine.bean.UnbindDataBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.CheckPhoneNumberUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.CustomInputEditText;
import viva.reader.widget.ToastUtils;

public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener {

    private CustomInputEditText inputCurrentPhoneEt;
    private CustomInputEditText inputNewPhoneEt;
    private CustomInputEditText inputVerifyCodeEt;
    private LinearLayout getVerifyCode;
    private TextView getVerifyCodeTv;
    private Button confirmBtn;
    /**
     * True from startTime until the countdown's onFinish runs.
     */
    private boolean timeIsStart = false;
    private CountDownTimer timer;
    private TextView verifyCodeSentTv;
    /**
     * One loading dialog shared by both requests; it is assigned in initView, so it exists only
     * after onCreateView has run.
     */
    LoadingDialogFragment dia ;
    /**
     * The number the user must retype, read from the "oldPhone" argument; with no arguments it
     * stays null, so the equality check in onClick rejects every attempt.
     */
    private String oldPhone;
    /**
     * Only the bind request's subscription is kept, so onDestroy can cancel it; the code request
     * is not tracked.
     */
    private Disposable bindDisposable;

    /**
     * Sets no arguments, so the caller must supply an "oldPhone" argument before onCreate for the
     * old-number check to pass.
     */
    public static ChangePhoneFragment newInstance(){
        ChangePhoneFragment fragment = new ChangePhoneFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            oldPhone = bundle.getString("oldPhone");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View inflate = inflater.inflate(R.layout.fragment_change_phone, null);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        // Reaches into the host activity's header; the activity layout must contain me_header,
        // me_center_title and me_title, or these lookups return null and the calls that follow
        // throw.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        TextView title = (TextView) getActivity().findViewById(R.id.me_center_title);
        title.setText(R.string.me_change_phone);
        ImageView leftBtn = (ImageView) getActivity().findViewById(R.id.me_title);
        leftBtn.setBackgroundResource(R.drawable.my_activity_left_btn);
        leftBtn.setVisibility(View.VISIBLE);
        inputCurrentPhoneEt = (CustomInputEditText)inflate.findViewById(R.id.et_input_current_phone);
        inputCurrentPhoneEt.requestFocus();
        inputNewPhoneEt = (CustomInputEditText) inflate.findViewById(R.id.et_input_new_phone);
        inputVerifyCodeEt = (CustomInputEditText) inflate.findViewById(R.id.et_input_verify_code);
        getVerifyCode = (LinearLayout)inflate.findViewById(R.id.me_account_bind_get_verify_code_btn);
        getVerifyCodeTv = (TextView) inflate.findViewById(R.id.me_account_bind_get_verify_code_btn_tv_show_getcode);
        verifyCodeSentTv = (TextView) inflate.findViewById(R.id.me_account_bind_verify_code_sent_hint);
        confirmBtn = (Button) inflate.findViewById(R.id.me_account_bind_confirm_button);
        confirmBtn.setOnClickListener(this);
        getVerifyCode.setOnClickListener(this);
        if (inputCurrentPhoneEt != null){
            inputCurrentPhoneEt.showInputMethod();
        }
        dia = LoadingDialogFragment.getLoadingDialogInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.me_account_bind_get_verify_code_btn:
                // Old-number checks run in order: empty, not a mobile format, then not equal to
                // oldPhone; the last two show the same old_phone_error message.
                if (StringUtil.isEmpty(inputCurrentPhoneEt.getInputStr())) {
                    show(R.string.me_input_old_phone);
                    return;
                } else if (!CheckPhoneNumberUtils.isMobileNum(inputCurrentPhoneEt.getInputStr())) {
                    show(R.string.old_phone_error);
                    return;
                } else if (!inputCurrentPhoneEt.getInputStr().equals(oldPhone)){
                    show(R.string.old_phone_error);
                    return;
                }
                // The new number must be non-empty, in mobile format and different from the
                // entered old number, e.g. entering the same number in both fields shows
                // change_phone_same_error.
                if (StringUtil.isEmpty(inputNewPhoneEt.getInputStr())) {
                    show(R.string.setting_input_new_phone_number);
                    return;
                } else if(!CheckPhoneNumberUtils.isMobileNum(inputNewPhoneEt.getInputStr())){
                    show(R.string.enter_the_correct_phone_number);
                    return;
                } else if (inputNewPhoneEt.getInputStr().equals(inputCurrentPhoneEt.getInputStr())){
                    show(R.string.change_phone_same_error);
                    return;
                }
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    show(R.string.network_disable);
                    return;
                }
                // The code is requested for the new number, not the old one.
                getVerifyCode(inputNewPhoneEt.getInputStr());
                break;
            case R.id.me_account_bind_confirm_button:
                // Repeats every check from the code button, since either field can be edited after
                // a code was sent.
                if (StringUtil.isEmpty(inputCurrentPhoneEt.getInputStr())) {
                    show(R.string.me_input_old_phone);
                    return;
                } else if (!CheckPhoneNumberUtils.isMobileNum(inputCurrentPhoneEt.getInputStr())) {
                    show(R.string.old_phone_error);
                    return;
                } else if (!inputCurrentPhoneEt.getInputStr().equals(oldPhone)){
                    show(R.string.old_phone_error);
                    return;
                }
                if (StringUtil.isEmpty(inputNewPhoneEt.getInputStr())) {
                    show(R.string.setting_input_new_phone_number);
                    return;
                } else if(!CheckPhoneNumberUtils.isMobileNum(inputNewPhoneEt.getInputStr())){
                    show(R.string.enter_the_correct_phone_number);
                    return;
                } else if (inputNewPhoneEt.getInputStr().equals(inputCurrentPhoneEt.getInputStr())){
                    show(R.string.change_phone_same_error);
                    return;
                }
                if (StringUtil.isEmpty(inputVerifyCodeEt.getInputStr())) {
                    show(R.string.input_mark_error);
                    return;
                } else if(inputVerifyCodeEt.getInputStr().length() < 4){
                    show(R.string.verify_code_error);
                    return;
                }
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    show(R.string.network_disable);
                    return;
                }
                sendNetRequestTobindAccount(inputNewPhoneEt.getInputStr(),inputVerifyCodeEt.getInputStr());
                break;
        }
    }

    public void startTime() {
        // Runs 60 s with a tick each second; the label shows whole seconds left, truncated, e.g.
        // 42500 ms remaining gives "42S".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVerifyCodeTv.setText((millisUntilFinished/1000)+"S");
                getVerifyCodeTv.setTextColor(getResources().getColor(R.color.color_000000));
                getVerifyCodeTv.setAlpha(0.5f);
            }

            @Override
            public void onFinish() {
                // Restores the button's label, colour and full opacity and hides the sent hint, so
                // a new code can be requested.
                timeIsStart = false;
                showVerifyCodeSentHint(false);
                getVerifyCode.setEnabled(true);
                getVerifyCodeTv.setText(getResources().getString(R.string.get_phone_mark));
                getVerifyCodeTv.setTextColor(getActivity().getResources().getColor(R.color.color_caba5f));
                getVerifyCodeTv.setAlpha(1f);
            }
        };
        timeIsStart = true;
        // The button stays disabled until onFinish, which blocks further code requests during the
        // countdown.
        getVerifyCode.setEnabled(false);
        timer.start();
    }

    private void showVerifyCodeSentHint(boolean isShow) {
        if (isShow){
            verifyCodeSentTv.setVisibility(View.VISIBLE);
            // Fills the hint with whatever the new-number field holds when the code request
            // succeeds.
            verifyCodeSentTv.setText(String.format(getString(R.string.me_verify_sent), inputNewPhoneEt.getInputStr()));
        }else{
            verifyCodeSentTv.setVisibility(View.GONE);
        }
    }

    private void show(int id) {
        // Uses the application context, so the toast does not depend on this fragment still being
        // attached.
        ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), id);
    }

    public void getVerifyCode(final String phoneNum){
        // subscribeOn moves the blocking HttpHelper call inside map onto an io thread; observeOn
        // delivers the result to the main thread, where views may be touched.
        Observable
                .just(phoneNum)
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        return new HttpHelper().getVerifyCode(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Calls getActivity, so the fragment must be attached when the request
                        // starts.
                        dia.show(getActivity().getSupportFragmentManager() , "");
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        if(dia != null){
                            dia.dismissAllowingStateLoss1();
                        }
                        if (result != null) {
                            // Code 0 shows the sent hint and starts the countdown; -6304 or -6305
                            // asks the user to request again; -6301 reports a bad number. Any
                            // other code, or a null result, only closes the dialog.
                            if (result.getCode() == 0) {
                                showVerifyCodeSentHint(true);
                                startTime();
                            } else if (result.getCode() == -6304 || result.getCode() == -6305) {
                                show(R.string.get_mark_error_please_click_reget);
                            } else if (result.getCode() == -6301) {
                                show(R.string.enter_the_correct_phone_number);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request only closes the dialog; no message is shown.
                        if(dia != null){
                            dia.dismissAllowingStateLoss1();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void sendNetRequestTobindAccount(final String account, final String auth_code) {
        // 4：用验证码绑定
        String account1 = String.valueOf(4);
        // The array order [bind type "4", new number, empty string, code] maps by position onto
        // accountBind's four parameters.
        Observable
                .just(new String[]{account1,account,"",auth_code})
                .map(new Function<String[], Result<UnbindDataBean>>() {
                    @Override
                    public Result<UnbindDataBean> apply(@NonNull String[] strings) throws Exception {
                        return new HttpHelper().accountBind(strings[0],strings[1],strings[2],strings[3]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<UnbindDataBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so onDestroy can dispose the request if the fragment goes away
                        // first.
                        bindDisposable = d;
                        dia.show(getActivity().getSupportFragmentManager() , "");
                    }

                    @Override
                    public void onNext(@NonNull Result<UnbindDataBean> result) {
                        if (dia != null){
                            dia.dismissAllowingStateLoss1();
                        }
                        // account is the new number captured when the confirm button was pressed.
                        bindAccountData(result, account);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (dia != null){
                            dia.dismissAllowingStateLoss1();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void bindAccountData(Result<UnbindDataBean> result,String phone) {
        if (result != null) {
            // On code 0 the stored user's login share id is replaced by the new phone only when
            // that user's type is 4; every success then shows a toast and pops the back stack.
            if (result.getCode() == 0) {
                UserDAO userDAO = DAOFactory.getUserDAO();
                if (userDAO != null) {
                    if (userDAO.getUser(Login.getLoginId(getActivity())).getUser_type() == 4) {
                        userDAO.updateLoginShareId(Login.getLoginId(getActivity()), phone);
                    }
                }
                show(R.string.me_bind_success);
                getActivity().getSupportFragmentManager().popBackStack();
            } else if (result.getCode() == -6791) {
                show(R.string.me_phone_bound);
            } else if (result.getCode() == -6405 || result.getCode() == -6406) {
                show(R.string.verify_code_error);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from calling getResources and touching views after
        // the fragment is destroyed.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // Disposing means onNext and onError will not run, so the dialog must be dismissed here
        // instead.
        if (bindDisposable != null && !bindDisposable.isDisposed()) {
            bindDisposable.dispose();
            if (dia != null) {
                dia.dismissAllowingStateLoss1();
            }
        }
        super.onDestroy();
    }
}
