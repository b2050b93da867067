/*
 * Edits an address made of a city part and a free-text street part, then saves it to the server
 * and the local database. invokeFragment packs the competition type, the current address and the
 * layout type into arguments. onCreate splits the address into cityInfo and streetInfo, and
 * onCreateView shows them while borrowing the host activity's title and right-hand button as a
 * save button. A city dialog updates cityInfo; tapping save joins city and street, and
 * sendNetRequest posts the result on an IO thread, which parseResult turns into a toast, an
 * EventBus event and back navigation. onDestroyView hides the borrowed button and restores the
 * host title.
 */
package viva.reader.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import viva.reader.home.phb.fragment.EditMiracleInfoFragment;
import viva.reader.mine.bean.EventData;
import viva.reader.mine.fragment.ChangeBirthdayOrAddressDialog;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;
import viva.reader.widget.ToastUtils;

/**
 * 功能 城市选择
 */
public class ChangeAddressInfoFragment extends BaseFragment implements View.OnClickListener {
    private TextView cityTv;
    private EditText inputAddressET;
    /**
     * Starts empty so the save button stays disabled until a city is known, either from the
     * arguments or from the dialog.
     */
    private String cityInfo = "";
    private String streetInfo = "";//详细地址
    private int competitionType;//竞赛类型
    /**
     * Only read from the arguments in onCreate; onClick builds its own local addressInfo for
     * saving.
     */
    private String addressInfo;//城市及详细地址,用-分隔
    private TextView saveBtn, title;
    private Context mContext;
    /**
     * Compared in onDestroyView with EditMiracleInfoFragment.LAYOUT_TYPE_CHANGE_INFO to pick which
     * host title to restore.
     */
    private int layoutType;

    public ChangeAddressInfoFragment() {
    }

    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    public static ChangeAddressInfoFragment invokeFragment(int competitionType, String addressInfo, int layoutType) {
        ChangeAddressInfoFragment addressInfoFragment = new ChangeAddressInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("competitionType", competitionType);
        bundle.putInt("layoutType", layoutType);
        bundle.putString("addressInfo", addressInfo);
        addressInfoFragment.setArguments(bundle);
        return addressInfoFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because initView casts it to FragmentActivity, and parseResult checks it for
        // SignUpActivity to choose how to go back.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            competitionType = bundle.getInt("competitionType");//竞赛类型
            addressInfo = bundle.getString("addressInfo");//城市选择信息 赣州市-南康区
            layoutType = bundle.getInt("layoutType");//0代表自身编辑进入 否则的话代表是竞赛进入的
        }

        if ((!StringUtil.isEmpty(addressInfo)) && addressInfo.contains("-")) {
            // A limit of 3 keeps any further "-" inside the street part, e.g. "赣州市-南康区-幸福路-8号"
            // gives city "赣州市-南康区" and street "幸福路-8号", while "赣州市-南康区" gives that city and an
            // empty street; text with no "-" leaves both fields empty.
            String[] ss = addressInfo.split("-",3);
            if (ss.length == 3){
                cityInfo = ss[0]+"-"+ss[1];
                streetInfo = ss[2]; // 如果区域详细也有"-" 这里只取第三个为详细地址信息
            }else if (ss.length == 2){
                cityInfo = ss[0]+"-"+ss[1];
            }
            
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_address_info, container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        // Both views are looked up in the activity, not in rootView, so the host layout must
        // contain download_right and me_center_title.
        saveBtn = ((FragmentActivity) mContext).findViewById(R.id.download_right);
        title = ((FragmentActivity) mContext).findViewById(R.id.me_center_title);
        title.setText("填写地址");
        saveBtn.setText("保存");
        saveBtn.setVisibility(View.VISIBLE);

        saveBtn.setOnClickListener(this);
        RelativeLayout addressLayout = rootView.findViewById(R.id.choose_address_layout);
        cityTv = rootView.findViewById(R.id.city_tv);
        inputAddressET = rootView.findViewById(R.id.input_address_et);
        // 50 matches the length passed to setEditTextData in initData, so prefilled and typed text
        // share one limit.
        inputAddressET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        addressLayout.setOnClickListener(this);
    }

    public void initData() {
        // Save is enabled only when the arguments already held a city part.
        setSaveBtnEnable(!StringUtil.isEmpty(cityInfo));
        ViewSetDataUtil.setTextViewData(cityTv, cityInfo, "");
        ViewSetDataUtil.setEditTextData(inputAddressET, streetInfo, "", 50);
    }


    /**
     * Enabled and disabled states are also shown by text colour: 333333 when enabled, 999999 when
     * not.
     */
    private void setSaveBtnEnable(boolean enable){
        saveBtn.setEnabled(enable);
        if (enable){
            saveBtn.setTextColor(getResources().getColor(R.color.color_333333));
        }else {
            saveBtn.setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_address_layout:
                ChangeBirthdayOrAddressDialog dialog = ChangeBirthdayOrAddressDialog.newInstance();
                // The dialog gets the current city and the competition type; an empty cityName is
                // ignored, so the old city and the save state stay as they were.
                dialog.showView(getFragmentManager(), true, cityInfo, competitionType, new ChangeBirthdayOrAddressDialog.OnDialogClickChildCityButtonListener() {
                    @Override
                    public void onClickChildCityButton(String cityName) {
                        if (!TextUtils.isEmpty(cityName)) {
                            cityInfo = cityName;
                            cityTv.setText(cityName);
                            setSaveBtnEnable(true);
                        }
                    }


                }, new ChangeBirthdayOrAddressDialog.OnDialogCloseButtonListener() {
                    @Override
                    public void onClickCloseButton() {

                    }
                });
                break;
            case R.id.download_right:
                // No request is sent offline, and the typed street is not read into streetInfo in
                // that case.
                if (!NetworkUtil.isNetConnected(mContext)) {
                    ToastUtils.instance().showTextToast(R.string.me_no_network);
                    return;
                }
                if (inputAddressET != null){
                    // The street is read at save time so later edits in the field are included.
                    streetInfo = inputAddressET.getText().toString().trim();
                }
                String addressInfo = "";
                // With a street the result is e.g. "赣州市-南康区-幸福路"; with an empty street it is just
                // "赣州市-南康区", which onCreate parses back the same way.
                if (!StringUtil.isEmpty(streetInfo)){
                    addressInfo = cityInfo +"-"+streetInfo;
                }else {
                    addressInfo = cityInfo;
                }

                sendNetRequest(addressInfo);
                break;
        }
    }

    private void sendNetRequest(final String content) {
        // map runs on the IO scheduler, so the network call and the local database upsert stay off
        // the main thread; the Result is then delivered on the main thread.
        Observable.just(content).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String addr) {
                Result result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 3, addr);
                // The local copy is written only when the server reports code 0, and it stores the
                // same string that was sent.
                if (result != null && result.getCode() == 0){
                    MiracleUserInfoBean userInfoBean = new MiracleUserInfoBean();
                    userInfoBean.setAddr(content);
                    userInfoBean.setDesc("-1");
                    userInfoBean.setCompetitionType(competitionType);
                    DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(userInfoBean);
                }
                return result;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The loading dialog opens on subscribe and is closed in onNext or
                        // onError.
                        VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        VivaApplication.config.dismissDialogP();
                        parseResult(result, content);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        VivaApplication.config.dismissDialogP();
                        // Any exception thrown inside map, including the network call, ends here
                        // with a failure toast instead of reaching parseResult.
                        ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Code 0 shows success, posts CHANGE_MIRACLE_ADDRESS_SUCCESS with the saved text and the
     * competition type, then navigates back; codes -12 and -13 show nothing; any other code or a
     * null result shows the failure toast.
     */
    private void parseResult(Result result, String content) {
        if (result != null) {
            if (result.getCode() == 0) {
                ToastUtils.instance().showTextToast(R.string.personal_info_change_success);
                VivaApplicationEvent event = new VivaApplicationEvent<>(VivaEventID.CHANGE_MIRACLE_ADDRESS_SUCCESS, "", new EventData(0L, content, competitionType));
                EventBus.getDefault().post(event);

                // When hosted by SignUpActivity, its own back() is used; otherwise the fragment
                // manager is popped through AppUtil, and only if the fragment is still attached to
                // one.
                if (mContext instanceof SignUpActivity)
                    ((SignUpActivity) mContext).back();
                else {
                    FragmentManager mFragmentManager = getFragmentManager();
                    if (mFragmentManager != null)
                        AppUtil.back(mFragmentManager);
                }

            } else if (result.getCode() == -12 || result.getCode() == -13) {

            } else {
                ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
            }
        } else {
            ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
        }
    }

    @Override
    public void onDestroyView() {
        // The save button belongs to the host activity, so it is hidden here or it would stay
        // visible on the previous screen.
        if (saveBtn != null) {
            saveBtn.setVisibility(View.GONE);
        }
        // The edit-info layout takes priority; otherwise competition types get a sign-up title,
        // and every other case gets the personal info title.
        if (layoutType == EditMiracleInfoFragment.LAYOUT_TYPE_CHANGE_INFO) {
            title.setText(R.string.edit_info_str);
        } else if (CompeteConfig.isCompeteType(competitionType)) {
            //此处的competitionType等于6对应的是竞赛才艺展示
            if (competitionType == CompeteConfig.XGZ_TYPE) {
                title.setText("报名展演");
            } else {
                title.setText("报名参赛");
            }
        } else {
            title.setText(R.string.personal_info_title_str);
        }
        // Closes the keyboard the street field may have opened before the view goes away.
        if (inputAddressET != null && mContext != null) {
            AndroidUtil.hideSoftInput(mContext, inputAddressET);
        }
        super.onDestroyView();

    }
}
