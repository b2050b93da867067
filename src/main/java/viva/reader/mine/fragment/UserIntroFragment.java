/*
 * Shows an editor for a user's self-introduction and saves it to the server. The arguments supply
 * the starting text, the user id and an optional competition type. That type sets the hint, the
 * character limit, which endpoint saves the text and which event is posted afterwards. The
 * fragment borrows the host activity's header title and button, turning the button into a Save
 * action, and restores both in onDestroyView. A tap on Save sends the text on a background thread.
 * On success it posts an EventBus event and navigates back.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.SignUpActivity;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 作者介绍Fragment
 */
public class UserIntroFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starting text from the arguments. initView turns an empty or null value into "" so the later
     * length checks never see null.
     */
    private String intro = "";// 作者介绍

    private EditText personalIntroEditView;
    private TextView personalIntroContentNum;

    private Button saveBtn;
    private long userId;
    private Context mContext;
    private TextView title;

    /**
     * Stays -1 when the arguments do not carry it (the two-argument factory). Every branch on
     * competition type in this class reads this field.
     */
    private int competitionType = -1;
    /**
     * Character limit shown in the counter and enforced by the LengthFilter. It stays 100 unless
     * initView raises it to 300.
     */
    private int maxNum = 100;

    /**
     * Omits the competition type, so initData reads it back as the default of -1.
     */
    public static UserIntroFragment invokeFragment(long id, String itro) {
        UserIntroFragment userIntroFragment = new UserIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString("intro", itro);
        bundle.putLong("userId", id);
        userIntroFragment.setArguments(bundle);
        return userIntroFragment;
    }

    public static UserIntroFragment invokeFragment(long id, String itro, int competitionType) {
        UserIntroFragment userIntroFragment = new UserIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString("intro", itro);
        bundle.putLong("userId", id);
        bundle.putInt("competitionType", competitionType);
        userIntroFragment.setArguments(bundle);
        return userIntroFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the arguments into fields here so they are set before onCreateView calls
        // initView, which reads them.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_user_intro, container, false);
        initView(mView);
        return mView;
    }

    private void initData() {
        Bundle data = getArguments();
        if (data != null) {
            intro = data.getString("intro");
            userId = data.getLong("userId", 0L);
            competitionType = data.getInt("competitionType", -1);
        }
    }

    private void initView(View view) {
        // The title and the Save button come from the host activity's layout, not the fragment's.
        // This fragment changes them, and onDestroyView puts them back.
        title = (TextView) getActivity().findViewById(R.id.me_center_title);
        title.setText(R.string.personal_info_intro_str);

        saveBtn = (Button) getActivity().findViewById(R.id.bt_clear);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText(R.string.me_nickname_dialog_save);
        saveBtn.setTextColor(getResources().getColor(R.color.color_666666));
        saveBtn.setTextSize(16);
        saveBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        saveBtn.setOnClickListener(this);

        personalIntroEditView = (EditText) view.findViewById(R.id.personal_intro_edit);
        personalIntroContentNum = (TextView) view.findViewById(R.id.personal_intro_content_num);
        // 设置不同的最大数量 和 hint
        if (competitionType == CompeteConfig.AKBL_TYPE){
            // Exactly AKBL_TYPE keeps the limit of 100 with the miracle hint. Other AKBL-family
            // types reach the last branch, also with 100. All remaining types get the free-text
            // hint and 300.
            personalIntroEditView.setHint(getString(R.string.miracle_intro_hint_str));
        } else if (!CompeteConfig.isAkblCompeteType(competitionType)) {
            personalIntroEditView.setHint("可描述您的获奖情况、爱好特长、等个人自述信息");
            maxNum = 300;
        } else {
            personalIntroEditView.setHint(getString(R.string.personal_intro_hint_str));
        }

        // The format takes two string arguments, current length then limit: for example "12" and
        // "100".
        final String format = getString(R.string.personal_info_intro_content_num);
        if (!StringUtil.isEmpty(intro)) {
            // Here the counter counts raw characters, while afterTextChanged later counts the
            // trimmed text.
            personalIntroContentNum.setText(String.format(format, String.valueOf(intro.length()), String.valueOf(maxNum)));
        } else {
            personalIntroContentNum.setText(String.format(format, "0", String.valueOf(maxNum)));
            intro = "";
        }
        personalIntroEditView.setText(intro);
        // The filters are installed only after setText, so a preloaded intro longer than the limit
        // is kept whole. The cursor then goes to the limit rather than the end: with a
        // 120-character intro and limit 100, the cursor sits at 100.
        if (intro.length() > maxNum) {
            personalIntroEditView.setSelection(maxNum);
        } else {
            personalIntroEditView.setSelection(intro.length());
        }
        /*使用EditText的filter属性，通过给它传一个lengthfilter，可以限制它的长度为n*/
        InputFilter[] filters = {new InputFilter.LengthFilter(maxNum)};
        personalIntroEditView.setFilters(filters);

        personalIntroEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Removes every space by splitting on " " and joining the pieces. The setText call
                // re-enters this watcher, but the new text has no spaces, so the second pass
                // changes nothing. The cursor is clamped to the start of the edit: typing a space
                // after "ab" gives arg1 = 2, the text becomes "ab" and the cursor goes to min(2,
                // 2) = 2.
                String input = arg0.toString();
                if (input.contains(" ")) {
                    String[] str = arg0.toString().split(" ");
                    String str1 = "";
                    for (int i = 0; i < str.length; i++) {
                        str1 += str[i];
                    }
                    personalIntroEditView.setText(str1);
                    personalIntroEditView.setSelection(Math.min(arg1, personalIntroEditView.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing whitespace, such as newlines, is left out of the displayed
                // count.
                String input = s.toString().trim();
                personalIntroContentNum.setText(String.format(format, String.valueOf(input.length()), String.valueOf(maxNum)));
            }
        });

        personalIntroEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only Enter key events. IME actions that arrive with a null event return
                // false and get default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // The keyboard request is posted 50 ms later, so it runs after onCreateView returns.
        // mContext is cast to Activity, so the host must be an Activity.
        personalIntroEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtil.showSoftInput((Activity) mContext, personalIntroEditView);
            }
        }, 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_clear:
                //发送网络请求保存信息
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(R.string.me_no_network);
                    return;
                }
                sendNetRequestToSaveIntro();
                break;
            default:
                break;
        }
    }

    /**
     * 发保存简介的请求
     */
    private void sendNetRequestToSaveIntro() {

        // The text is captured on the main thread when the chain is built. map then runs the
        // blocking HTTP call on an io thread, and the result comes back on the main thread. The
        // loading dialog opens in onSubscribe and is dismissed in onNext or onError.
        Observable.just(personalIntroEditView.getText().toString())
                .map(new Function<String, Result>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        // Competition types save through the miracle API and, only on code 0, also
                        // store the description in the local database. Other types use the general
                        // personal-info endpoint.
                        if (CompeteConfig.isCompeteType(competitionType)) {
                            Result result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 5, s);
                            if (result != null && result.getCode() == 0) {
                                // The stored description is read from the view again, not taken
                                // from the captured value s.
                                String desc = personalIntroEditView.getText().toString();
                                MiracleUserInfoBean miracleUserInfoBean = new MiracleUserInfoBean();
                                miracleUserInfoBean.setDesc(desc);
                                miracleUserInfoBean.setCompetitionType(competitionType);
                                DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(miracleUserInfoBean);
                            }
                            return result;
                        } else {
                            HttpHelper httpHelper = new HttpHelper();
                            // The intro text is passed as the fourth argument; the other arguments
                            // are fixed values.
                            return httpHelper.getOrSetPersonalEditInfo(false, "", -1, s, "", "", "");
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        VivaApplication.config.showDialogP(R.string.login_loading, mContext);
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        VivaApplication.config.dismissDialogP();
                        parseResult(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        VivaApplication.config.dismissDialogP();
                        ToastUtils.instance().showTextToast(R.string.record_set_edittext_save_faile);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On code 0 it shows a success toast, posts a change event and leaves the screen. Codes -12
     * and -13 produce no toast here. Any other non-zero code, or a null result, shows the
     * save-failed toast.
     */
    private void parseResult(Result result) {
        if (result != null) {
            if (result.getCode() == 0) {
                ToastUtils.instance().showTextToast(R.string.record_set_edittext_save_sucess);
                if (CompeteConfig.isCompeteType(competitionType)) {
                    String desc = personalIntroEditView.getText().toString();
                    // The competition event also carries competitionType, so listeners can tell
                    // which competition profile changed.
                    EventBus.getDefault().post(new VivaApplicationEvent<EventData>(VivaEventID.CHANGE_MIRACLE_INTRO_SUCCESS,
                            new EventData(userId, desc, competitionType)));
                } else {
                    EventBus.getDefault().post(new VivaApplicationEvent<EventData>(VivaEventID.CHANGE_INTRO,
                            new EventData(userId, personalIntroEditView.getText().toString())));
                }
                // Inside SignUpActivity, that activity's back() closes the screen. Otherwise the
                // fragment manager pops it, and that step is skipped when the fragment has no
                // manager.
                if (mContext instanceof SignUpActivity) {
                    ((SignUpActivity) mContext).back();
                } else {
                    FragmentManager manager = getFragmentManager();
                    if (manager != null) {
                        AppUtil.back(manager);
                    }
                }

            } else if (result.getCode() != -12 &&
                    result.getCode() != -13) {
                ToastUtils.instance().showTextToast(R.string.record_set_edittext_save_faile);
            }
        } else {
            ToastUtils.instance().showTextToast(R.string.record_set_edittext_save_faile);
        }
    }

    @Override
    public void onDestroyView() {
        // Gives the borrowed header back: the Save button is hidden and the title is reset to the
        // screen beneath, chosen by competition type. The keyboard is hidden before super runs.
        if (saveBtn != null) {
            saveBtn.setVisibility(View.GONE);
        }
        if (CompeteConfig.isCompeteType(competitionType)) {
            title.setText(R.string.edit_info_str);
        } else {
            title.setText(R.string.personal_info_title_str);
        }
        if (personalIntroEditView != null && mContext != null) {
            AndroidUtil.hideSoftInput(mContext, personalIntroEditView);
        }
        super.onDestroyView();

    }
}
