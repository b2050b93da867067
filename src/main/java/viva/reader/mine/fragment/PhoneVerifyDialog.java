/*
 * Shows one of five phone-binding prompts in a single dialog fragment, picked by an integer type
 * carried in its arguments bundle. showView stores the two button listeners, packs the type and
 * texts into the arguments and shows the fragment. onCreateView inflates one layout, and initView
 * reveals only the section for that type and looks up only that section's inputs. The right button
 * checks whichever inputs exist and passes phone and code to its listener. In the code-entry type,
 * the get-code control requests a code on an io thread and, on result code 0, startTime runs a
 * 60-second countdown; onDismiss disposes the request and cancels the timer.
 */
package viva.reader.mine.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CheckPhoneNumberUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.CustomInputEditText;
import viva.reader.widget.ToastUtils;

public class PhoneVerifyDialog extends DialogFragment {
    private TextView accoutBoundDialog;
    private LinearLayout verifyPhoneDialog;
    private LinearLayout unbindDialog;
    private RelativeLayout getVerifyCodeDialog;
    private Button dialogRightButton;
    private Button dialogLeftButton;
    private OnDialogLeftButtonListener onDialogLeftButtonListener;
    private OnDialogRightButtonListener onDialogRightButtonListener;
    private CustomInputEditText inputPhoneEt;
    private CustomInputEditText inputVerifyCodeEt;
    private LinearLayout getVerifyCode;
    private TextView verifyCodeSentTv;
    private TextView getVerifyCodeTv;

    /**
     * Set true when startTime begins the countdown and false again in onFinish.
     */
    private boolean timeIsStart = false;
    private String phone;
    private String content;
    private String content1;
    private String code;
    private CountDownTimer timer;
    private Disposable verifyCodeDisposable;
    /**
     * Values for the "type" argument; initView switches on them to pick the visible section and
     * the button labels.
     */
    public static final int ACCOUNT_BOUND_DIALOG = 1;
    public static final int VERIFY_PHONE_DIALOG = 2;
    public static final int UNBIND_DIALOG = 3;
    public static final int GET_VERIFY_CODE_DIALOG = 4;
    public static final int UNBIND_CONFIRM_DIALOG=5;

    public static PhoneVerifyDialog newInstance() {
        PhoneVerifyDialog phoneVerifyDialog = new PhoneVerifyDialog();
        return phoneVerifyDialog;
    }

    /**
     * setArguments runs before show so the bundle is in place when onCreateView reads it. The
     * listeners are kept in fields rather than in the bundle, so they are only what this instance
     * was given here.
     */
    public synchronized void showView(FragmentManager fragmentManager, int type, String content, String content1,
                                      String phone, String strLeft, String strRight, OnDialogLeftButtonListener onDialogLeftButtonListener
            , OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("content", content);
        bundle.putString("content1", content1);
        bundle.putString("phone", phone);
        bundle.putString("strLeft", strLeft);
        bundle.putString("strRight", strRight);
        setArguments(bundle);
        show(fragmentManager, "alert");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the view is returned, while the window content is
        // still unset. The dialog is not cancelable by back or outside touch, so only the two
        // buttons close it.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_1);
        View view = inflater.inflate(R.layout.dialog_phone_verify, container, false);
        initView(view);
        return view;
    }

    /**
     * Only the selected type's views are looked up, so inputPhoneEt and inputVerifyCodeEt stay
     * null for the other types. The null checks below rely on this to decide which inputs to focus
     * and validate.
     */
    private void initView(View view) {
        accoutBoundDialog = (TextView) view.findViewById(R.id.accout_bound_hint_dialog);
        verifyPhoneDialog = (LinearLayout) view.findViewById(R.id.ll_verify_phone_hint_dialog);
        unbindDialog = (LinearLayout) view.findViewById(R.id.ll_unbind_hint_dialog);
        getVerifyCodeDialog = (RelativeLayout) view.findViewById(R.id.rl_get_verify_code_hint_dialog);
        dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);
        content = getArguments().getString("content");
        content1 = getArguments().getString("content1");
        phone = getArguments().getString("phone");
        final int type = getArguments().getInt("type");
        switch (type) {
            case ACCOUNT_BOUND_DIALOG:
                accoutBoundDialog.setVisibility(View.VISIBLE);
                // content and content1 fill the two placeholders of the format string in order.
                accoutBoundDialog.setText(String.format(getString(R.string.me_bind_to_account), content, content1));
                dialogLeftButton.setText(getString(R.string.cancel));
                dialogRightButton.setText(getString(R.string.me_unbind_old_account));
                break;
            case VERIFY_PHONE_DIALOG:
                inputPhoneEt = (CustomInputEditText) view.findViewById(R.id.et_input_verify_phone);
                verifyPhoneDialog.setVisibility(View.VISIBLE);
                dialogLeftButton.setText(getString(R.string.cancel));
                dialogRightButton.setText(getString(R.string.me_verify));
                break;
            case UNBIND_DIALOG:
                TextView tv = (TextView) view.findViewById(R.id.unbind_hint);
                tv.setText(String.format(getString(R.string.me_confirm_operation_hint_str), content, content1));
                unbindDialog.setVisibility(View.VISIBLE);
                dialogLeftButton.setText(getString(R.string.cancel));
                dialogRightButton.setText(getString(R.string.confirm));
                break;
            case GET_VERIFY_CODE_DIALOG:
                getVerifyCodeDialog.setVisibility(View.VISIBLE);
                inputVerifyCodeEt = (CustomInputEditText) view.findViewById(R.id.et_input_verify_code);
                getVerifyCode = (LinearLayout) view.findViewById(R.id.me_account_bind_get_verify_code_btn);
                getVerifyCodeTv = (TextView) view.findViewById(R.id.me_account_bind_get_verify_code_btn_tv_show_getcode);
                getVerifyCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (inputVerifyCodeEt == null) {
                            return;
                        }
                        // Requests a code for the phone passed to showView in the arguments, not
                        // for anything typed in this dialog.
                        getVerifyCode(phone);
                    }
                });
                dialogLeftButton.setText(getString(R.string.me_previous));
                dialogRightButton.setText(getString(R.string.confirm));
                break;
            case UNBIND_CONFIRM_DIALOG:
                accoutBoundDialog.setVisibility(View.VISIBLE);
                accoutBoundDialog.setGravity(Gravity.CENTER_HORIZONTAL);
                accoutBoundDialog.setText(getString(R.string.me_unbind_other_confirm_text));
                dialogLeftButton.setText(getString(R.string.cancel));
                dialogRightButton.setText(getString(R.string.confirm));
                break;
        }
        // Opens the keyboard only for the input field the chosen type created, if any.
        if (inputPhoneEt != null) {
            inputPhoneEt.showInputMethod();
        }
        if (inputVerifyCodeEt != null) {
            inputVerifyCodeEt.showInputMethod();
        }
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();
                if (onDialogLeftButtonListener != null) {
                    onDialogLeftButtonListener.onClickLeftButton();
                }
            }
        });
        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the verify-phone type has this field; its typed number replaces the phone
                // from the arguments. An empty or non-mobile number shows a toast and returns,
                // leaving the dialog open.
                if (inputPhoneEt != null) {
                    phone = inputPhoneEt.getInputStr();
                    if (StringUtil.isEmpty(phone)) {
                        ToastUtils.instance().showTextToast(getResources().getString(R.string.setting_bind_account_input_phone_number));
                        return;
                    } else {
                        if (!CheckPhoneNumberUtils.isMobileNum(phone)) {
                            ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.enter_the_correct_phone_number);
                            return;
                        }
                    }
                }
                // The code must be non-empty and at least four characters: "123" is rejected and
                // "1234" passes. No upper length is checked here.
                if (inputVerifyCodeEt != null) {
                    code = inputVerifyCodeEt.getInputStr();
                    if(StringUtil.isEmpty(code)){
                        ToastUtils.instance().showTextToast(getResources().getString(R.string.input_mark_error));
                        return;
                    }else {
                        if(code.length() < 4){
                            ToastUtils.instance().showTextToast(getResources().getString(R.string.verify_code_error));
                            return;
                        }
                    }
                }
                // The verify-code dialog stays open until the caller dismisses it
                if (type != GET_VERIFY_CODE_DIALOG) {
                    dismiss();
                }
                // code stays null for types without a code input, and phone is either the typed
                // number or the argument value.
                if (onDialogRightButtonListener != null) {
                    onDialogRightButtonListener.onClickRightButton(phone, code);
                }
            }
        });
    }

    /**
     * 开启倒计时
     */
    public void startTime() {
        // Total 60000 ms with a tick every 1000 ms. onTick shows the remaining whole seconds, for
        // example 59400 ms gives "59S". The get-code control stays disabled until onFinish
        // re-enables it and restores its label, colour and full opacity.
        timer = new CountDownTimer(1 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                getVerifyCodeTv.setText(l / 1000 + "S");

                getVerifyCodeTv.setTextColor(getResources().getColor(R.color.color_000000));
                getVerifyCodeTv.setAlpha(0.5f);
            }

            @Override
            public void onFinish() {
                timeIsStart = false;
                getVerifyCode.setEnabled(true);
                getVerifyCodeTv.setText(getResources().getString(R.string.get_phone_mark));
                getVerifyCodeTv.setTextColor(getActivity().getResources().getColor(R.color.color_caba5f));
                getVerifyCodeTv.setAlpha(1f);
            }
        };
        timeIsStart = true;
        // Disabling the control blocks repeat code requests while the countdown runs.
        getVerifyCode.setEnabled(false);
        timer.start();
    }

    public interface OnDialogLeftButtonListener {
        void onClickLeftButton();
    }

    /**
     * Receives the validated phone and code; see the right-button handler for when each can be
     * null.
     */
    public interface OnDialogRightButtonListener {
        void onClickRightButton(String phone, String code);
    }

    /**
     * map runs the HttpHelper request on the io scheduler, and the Result is handled on the main
     * thread. The Disposable saved in onSubscribe lets onDismiss abandon a request still in
     * flight.
     */
    public void getVerifyCode(String phone) {
        Observable.just(phone).map(new Function<String, Result>() {

            @Override
            public Result apply(@NonNull String s) throws Exception {
                return new HttpHelper().getVerifyCode(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                verifyCodeDisposable = d;
            }

            @Override
            public void onNext(@NonNull Result result) {
                if (result != null) {
                    // Code 0 starts the countdown. Codes -6304 and -6305 show a retry toast. Other
                    // codes, a null result, or an error give no feedback, and the control stays
                    // enabled.
                    if (result.getCode() == 0) {
                        startTime();
                    } else if (result.getCode() == - 6304 || result.getCode() == -6305) {
                        ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.get_mark_error_please_click_reget);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposing the request stops a late onNext from starting a timer after the dialog is
        // gone. Cancelling the timer stops ticks from updating views of a dismissed dialog. Both
        // are nulled so a second dismiss does nothing to them.
        if (verifyCodeDisposable != null) {
            verifyCodeDisposable.dispose();
            verifyCodeDisposable = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart so the dialog window already exists. The width is fixed at 287
        // dp converted to pixels, and the height wraps the content.
        getDialog().getWindow().setLayout(AndroidUtil.dip2px(getActivity(), 287), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
