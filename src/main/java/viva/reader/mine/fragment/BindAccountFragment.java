/*
 * Shows and changes which sign-in methods are linked to the current account: phone number, WeChat,
 * QQ and Weibo. On creation it fetches the bind state from the server on an io thread, then draws
 * icons and a masked phone number on the main thread. Taps start an SDK login or a chain of
 * PhoneVerifyDialog steps, and these paths end in sendNetRequestTobindAccount or
 * sendNetRequestToUBind. Results set three boolean flags that refreshBindStateButton turns into
 * icons and labels, while the handler shows or hides the shared loading dialog. The type numbers
 * 2, 3, 4 and 5 mean Weibo, QQ, phone and WeChat throughout.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.WBAuthActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.mine.bean.BindStateBean;
import viva.reader.mine.bean.UnbindDataBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

/**
 * Handles every tap on the phone row and the three account icons itself, switching on the view id
 * in onClick.
 */
public class BindAccountFragment extends BaseFragment implements View.OnClickListener {

    private ImageView bindWX;
    private ImageView bindQQ;
    private ImageView bindWB;

    private TextView wxNoBindTv;
    private TextView qqNoBindTv;
    private TextView wbNoBindTv;

    private RelativeLayout bindPhoneLayout;
    private TextView bindOrChangePhone;
    private TextView userPhone;


    /**
     * Keeps the last successful server reply; the flags and phone label below are what the screen
     * actually reads afterwards.
     */
    private BindStateBean bindStateBean;

    /**
     * The flags start false, so the first draw in initView shows all three accounts as unbound
     * until the server reply arrives.
     */
    private boolean wxBindState = false;
    private boolean qqBindState = false;
    private boolean wbBindState = false;

    private Tencent mTencent;

    /**
     * Message code for the handler that shows the loading dialog; it is sent before each network
     * call that later calls dismissDialogP.
     */
    private static final int showLoginLoading = 6;
    /**
     * Request code for WBAuthActivity; onActivityResult matches it to read the Weibo
     * authorization.
     */
    public static final int REQUEST_CODE_SINA = 0x01;
    /**
     * Extra key under which WBAuthActivity returns the serialized AuthorizeModel.
     */
    public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivityNew";

    private static final String TAG = "BindAccountFragment";
    /**
     * Unmasked phone number, kept because userPhone only holds the masked text; changePhone passes
     * this value as "oldPhone".
     */
    private String pNumber;
    /**
     * Holds only the most recent bind request, so onDestroy can dispose it; a newer bind request
     * replaces the earlier reference.
     */
    private Disposable bindDisposable;

    public static BindAccountFragment newInstance() {
        BindAccountFragment fragment = new BindAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The views must exist before the server call starts, because its result writes into them.
        View rootView = layoutInflater.inflate(R.layout.fragment_bind_account, viewGroup, false);
        initView(rootView);
        getAccountBindInfoFromServer();
        return rootView;
    }

    private void initView(View rootView) {
        // The Tencent instance comes from the app config and is used later by initQQ for the QQ
        // login.
        mTencent = VivaApplication.config.getTencent();

        // The header views belong to the host activity rather than this fragment's layout, so they
        // are found through getActivity().
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        TextView textView = (TextView) getActivity().findViewById(R.id.me_center_title);
        textView.setText(R.string.me_bind_account);
        ImageView leftImageView = (ImageView) getActivity().findViewById(R.id.me_title);
        leftImageView.setBackgroundResource(R.drawable.my_activity_left_btn);
        leftImageView.setVisibility(View.VISIBLE);

        bindPhoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bind_phone);
        bindPhoneLayout.setOnClickListener(this);
        userPhone = (TextView) rootView.findViewById(R.id.user_phone);
        bindOrChangePhone = (TextView) rootView.findViewById(R.id.bind_or_change_telephone);

        bindWX = (ImageView) rootView.findViewById(R.id.wx_bind_button);
        bindWX.setOnClickListener(this);
        bindQQ = (ImageView) rootView.findViewById(R.id.qq_bind_button);
        bindQQ.setOnClickListener(this);
        bindWB = (ImageView) rootView.findViewById(R.id.wb_bind_button);
        bindWB.setOnClickListener(this);

        wxNoBindTv = (TextView) rootView.findViewById(R.id.wx_no_bind);
        qqNoBindTv = (TextView) rootView.findViewById(R.id.qq_no_bind);
        wbNoBindTv = (TextView) rootView.findViewById(R.id.wb_no_bind);

        // Draws the default all-unbound state right away so the icons are never left blank while
        // the request runs.
        refreshBindStateButton(wxBindState, qqBindState, wbBindState);
    }

    /**
     * Sets each account row from its flag: a bound account hides its "not bound" label and shows
     * the bound icon, an unbound one shows the label and the unbound icon.
     */
    public void refreshBindStateButton(boolean wxState, boolean qqState, boolean wbState) {
        if(wxState){
            wxNoBindTv.setVisibility(View.GONE);
            bindWX.setBackgroundResource(R.drawable.bind_account_icon);
        }else{
            wxNoBindTv.setVisibility(View.VISIBLE);
            bindWX.setBackgroundResource(R.drawable.unbind_account_icon);
        }

        if(qqState){
            qqNoBindTv.setVisibility(View.GONE);
            bindQQ.setBackgroundResource(R.drawable.bind_account_icon);
        }else{
            qqNoBindTv.setVisibility(View.VISIBLE);
            bindQQ.setBackgroundResource(R.drawable.unbind_account_icon);
        }

        if(wbState){
            wbNoBindTv.setVisibility(View.GONE);
            bindWB.setBackgroundResource(R.drawable.bind_account_icon);
        }else{
            wbNoBindTv.setVisibility(View.VISIBLE);
            bindWB.setBackgroundResource(R.drawable.unbind_account_icon);
        }

    }

    /**
     * Runs HttpHelper.getUserBindInfo on an io thread and hands the result to loadUserBindInfo on
     * the main thread; the empty string only starts the chain.
     */
    private void getAccountBindInfoFromServer() {
        Observable.just("")
                .map(new Function<String, Result<BindStateBean>>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        return new HttpHelper().getUserBindInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<BindStateBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // onSubscribe runs when subscribe is called here, so the loading dialog is
                        // posted before the request starts.
                        handler.sendEmptyMessage(showLoginLoading);
                    }

                    @Override
                    public void onNext(@NonNull Result<BindStateBean> userBindInfoResult) {
                        VivaApplication.config.dismissDialogP();
                        loadUserBindInfo(userBindInfoResult);
                    }
                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        // On failure only the dialog is closed; the screen keeps its default
                        // unbound state.
                        VivaApplication.config.dismissDialogP();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only a non-null result with code 0 and non-null data changes the screen; any other reply is
     * ignored without a message.
     */
    private void loadUserBindInfo(Result<BindStateBean> userBindInfoResult) {
        if (userBindInfoResult != null && userBindInfoResult.getCode() == 0) {
            BindStateBean bindInfoBean = userBindInfoResult.getData();
            if (bindInfoBean != null) {
                bindStateBean = bindInfoBean;
                // The phone label is set first, then the three flags and icons.
                refreshPhoneBindState(bindStateBean.phone);
                initBindState(bindStateBean);
            }
        }
    }

    /**
     * Only the value 1 counts as bound for each field; any other number, such as 0 or 2, clears
     * the flag.
     */
    private void initBindState(BindStateBean bindStateBean) {
        if (bindStateBean.qq == 1) {
            qqBindState = true;
        } else {
            qqBindState = false;
        }
        if (bindStateBean.sina == 1) {
            wbBindState = true;
        } else {
            wbBindState = false;
        }
        if (bindStateBean.wechat == 1) {
            wxBindState = true;
        } else {
            wxBindState = false;
        }
        refreshBindStateButton(wxBindState, qqBindState, wbBindState);
    }

    /**
     * Masks positions 3 through 6 of the number, so "13812345678" becomes "138****5678" and a
     * short "12345" becomes "123**". An empty number leaves userPhone unchanged and only sets the
     * button text to the bind label.
     */
    public void refreshPhoneBindState(String phoneNumber) {
        if(!StringUtil.isEmpty(phoneNumber)){
            pNumber= phoneNumber;
            StringBuilder sb = new StringBuilder();
            // Each character at index 3, 4, 5 or 6 becomes '*'; the rest are copied as they are.
            for(int i =0;i<pNumber.length();i++){
                char c = pNumber.charAt(i);
                if(i >= 3 && i <=6){
                    sb.append('*');
                }else{
                    sb.append(c);
                }
            }
            userPhone.setText(sb.toString());
            bindOrChangePhone.setText(R.string.me_change_phone);
        }else{
            bindOrChangePhone.setText(R.string.me_bind_phone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty WX_CODE means the WeChat authorization has returned a code; it is handed to
        // WXUtil.linkedWX together with this fragment's handler.
        if(!TextUtils.isEmpty(VivaApplication.WX_CODE)){
            handler.sendEmptyMessage(showLoginLoading);
            VivaLog.d("info","--onResume--"+"证明验证微信登录获取code成功");
            String resultCode = VivaApplication.WX_CODE;//微信登陆授权返回的code;
            // The handler clears WX_CODE when it gets message 11, so a later onResume takes the
            // else branch instead of sending the code again.
            WXUtil.linkedWX(resultCode, handler,false);
        }else{
            VivaLog.d("info","--onResume--"+"证明验证微信登录获取code失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bind_phone:
                // userPhone gets text only from refreshPhoneBindState with a non-empty number, so
                // non-empty text means a phone is bound; changing the phone does not check the
                // network here.
                if(!TextUtils.isEmpty(userPhone.getText())){//已绑定手机
                    changePhone();
                }else{//未绑定手机
                    if (!NetworkUtil.isNetConnected(getActivity())) {
                        show(R.string.network_disable);
                    } else {
                        bindPhone();
                    }
                }
                break;
            case R.id.wx_bind_button:
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    show(R.string.network_disable);
                } else {
                    // A bound account is unbound and an unbound one is bound, with 5 as the WeChat
                    // type for the unbind request.
                    if (wxBindState) {
                        unbind(5);
                    } else {
                        bindWX();
                    }
                }
                break;
            case R.id.qq_bind_button:
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    show(R.string.network_disable);
                } else {
                    // Same toggle for QQ, with type 3.
                    if (qqBindState) {
                        unbind(3);
                    } else {
                        bindQQ();
                    }
                }
                break;
            case R.id.wb_bind_button:
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    show(R.string.network_disable);
                } else {
                    // Same toggle for Weibo, with type 2.
                    if (wbBindState) {
                        unbind(2);
                    } else {
                        bindWB();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The confirm dialog opens only if canUnbindData allows it; otherwise a toast explains that
     * the account cannot be unbound.
     */
    private void unbind(int type) {
        if (canUnbindData()) {
            createUnBindDialog(type);
        } else {
            show(R.string.me_not_unbind_text);
        }

    }

    /**
     * Returns false when no phone is bound and at most one of the three accounts is bound, or when
     * a phone is bound and none of the accounts is. For example, no phone with WeChat and QQ bound
     * gives true, and no phone with only QQ bound gives false.
     */
    private boolean canUnbindData() {
        //phone,wx,qq,weibo 四者必选其一
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && !wxBindState && !qqBindState && !wbBindState) {
            return false;
        }
        if (!StringUtil.isEmpty(userPhone.getText().toString().trim()) && !wxBindState && !qqBindState && !wbBindState) {
            return false;
        }
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && !wxBindState && qqBindState && !wbBindState) {
            return false;
        }
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && wxBindState && !qqBindState && !wbBindState) {
            return false;
        }
        if (StringUtil.isEmpty(userPhone.getText().toString().trim()) && !wxBindState && !qqBindState && wbBindState) {
            return false;
        }
        return true;
    }

    /**
     * Code 0 clears the flag for the type; -6797 is only logged, so the icons stay as they are;
     * any other code or a null result does nothing.
     */
    private void doUnbindData(Result result, int type) {
        if (result != null) {
            if (result.getCode() == 0) {
                unbindData(type);
            } else if (result.getCode() == -6797) {
                VivaLog.w(TAG, "客户端判断可以解绑，但服务器端返回结果为不能解绑");
            }
        }
    }

    /**
     * First step of binding a phone: the dialog's right button sends the number for validation,
     * and the verify code it also passes is not used at this step.
     */
    private void bindPhone() {
        final PhoneVerifyDialog dialog = PhoneVerifyDialog.newInstance();
        dialog.showView(getFragmentManager(), 2, "", "","", "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(final String phone, String verifyCode) {
                //发送一个狗血的验证请求。
                sendNetRequestToVerifyPhone(phone);
            }
        });
    }

    /**
     * Calls HttpHelper.validatePhone on an io thread and passes the reply to parseVerifyPhoneData
     * on the main thread; errors are dropped silently.
     */
    private void sendNetRequestToVerifyPhone(final String phone) {
        Observable.just(phone)
                .map(new Function<String, Result<UnbindDataBean>>() {
                    @Override
                    public Result apply(@NonNull String phone) throws Exception {
                        return new HttpHelper().validatePhone(phone);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<UnbindDataBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(@NonNull Result<UnbindDataBean> unbindDataResult) {
                        parseVerifyPhoneData(unbindDataResult, phone);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Picks the next dialog. For code 0 a non-empty unbindSid leads to createPhoneBound, while an
     * empty sid or null data leads straight to the SMS code dialog. Code -6798 with data leads to
     * createPhoneBound, and any other code or a null result shows the bind-failure toast.
     */
    private void parseVerifyPhoneData(Result<UnbindDataBean> result, String phone) {
        if (result != null) {
            if (result.getCode() == 0) {
//              APP端验证通过之后所执行的操作
                UnbindDataBean unbindDataBean = result.getData();
                String snsName = getString(R.string.me_phone);
                if (unbindDataBean != null) {
                    if (!StringUtil.isEmpty(unbindDataBean.unbindSid)) {
                        createPhoneBound(unbindDataBean, null, snsName, phone);
                    }else{
                        createGetVerifyDialog(unbindDataBean,snsName,phone);
                    }
                }else{//即unbindDataBean为空
                    createGetVerifyDialog(unbindDataBean,snsName,phone);
                }
            } else if (result.getCode() == -6798) {//手机号验证已绑定
                UnbindDataBean unbindDataBean = result.getData();
                String snsName = getString(R.string.me_phone);
                if (unbindDataBean != null) {
                    createPhoneBound(unbindDataBean, null, snsName, phone);
                }
            } else {
                show(R.string.me_account_bind_fail);
            }
        }else {
            show(R.string.me_account_bind_fail);
        }
    }

    /**
     * Replaces this fragment with ChangePhoneFragment in the settings frame, passing the unmasked
     * number; the final true is passed on to AppUtil.replaceFrament.
     */
    private void changePhone() {
        ChangePhoneFragment changePhoneFragment = ChangePhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("oldPhone", pNumber);
        changePhoneFragment.setArguments(bundle);
        AppUtil.replaceFrament(R.id.activity_me_setting_framelayout,BindAccountFragment.this.getFragmentManager(),changePhoneFragment,true);
    }


    /**
     * Shows dialog type 1 with the account name and the nickName from unbindDataBean; its right
     * button leads on to createConfirmDialog. unbindDataBean is read here, so callers pass it only
     * when non-null.
     */
    private void createPhoneBound(final UnbindDataBean unbindDataBean, final AuthorizeModel model, final String snsName, String id) {
        int type = 1;
        PhoneVerifyDialog phoneBoundDialog = PhoneVerifyDialog.newInstance();
        phoneBoundDialog.showView(getFragmentManager(), type, snsName, unbindDataBean.nickName,id, "","", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String verifyCode) {
                createConfirmDialog(unbindDataBean, model, snsName, phone);
            }
        });
    }

    private void createConfirmDialog(final UnbindDataBean unbindDataBean, final AuthorizeModel model, final String snsName, String id) {
        int type = 3;
        PhoneVerifyDialog dialog = PhoneVerifyDialog.newInstance();
        dialog.showView(getFragmentManager(), type, snsName, unbindDataBean.nickName,id, "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String verifyCode) {
                // The phone label string tells the phone flow apart from the social accounts:
                // phone goes on to the SMS code dialog, while other accounts send the bind request
                // again with unbindSid.
                if (snsName.equals(getString(R.string.me_phone))) {
                    createGetVerifyDialog(unbindDataBean, snsName, phone);
                } else {
                    if (unbindDataBean != null) {
                        sendNetRequestTobindAccount(model, unbindDataBean.unbindSid, "");
                    }else{
                        sendNetRequestTobindAccount(model, "", "");
                    }
                }
            }
        });


    }

    /**
     * Shows the SMS code dialog. The left button steps back to the confirm dialog, or to bindPhone
     * when unbindDataBean is null. The right button builds a type 4 model from the entered phone
     * and sends it with the code.
     */
    private void createGetVerifyDialog(final UnbindDataBean unbindDataBean, final String snsName, final String phone) {
        int type = 4;
        final PhoneVerifyDialog dialog = PhoneVerifyDialog.newInstance();
        dialog.showView(getFragmentManager(), type, "", "",phone, "","", new PhoneVerifyDialog.OnDialogLeftButtonListener() {
            @Override
            public void onClickLeftButton() {
                if (unbindDataBean != null) {
                    createConfirmDialog(unbindDataBean, null, snsName, phone);
                }else{
                    bindPhone();
                }
            }
        }, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String verifyCode) {
                AuthorizeModel model = new AuthorizeModel();
                model.setShare_id(phone);
                model.setType(4);
                //发送短信绑定请求。
                if (unbindDataBean != null) {
                    // A null unbindDataBean sends an empty sid, the same as a first-time bind.
                    sendNetRequestTobindAccount(model, unbindDataBean.unbindSid, verifyCode);
                } else {
                    sendNetRequestTobindAccount(model, "", verifyCode);
                }
            }
        });
    }

    /**
     * Only the confirm tap sends the unbind request; the phone and code fields of that dialog are
     * ignored.
     */
    private void createUnBindDialog(final int type) {
        int showType = 5;
        PhoneVerifyDialog unbindDialog = PhoneVerifyDialog.newInstance();
        unbindDialog.showView(getFragmentManager(), showType, "", "","", "", "", null, new PhoneVerifyDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton(String phone, String verifyCode) {
                sendNetRequestToUBind(type);
            }
        });
    }

    /**
     * Starts the Weibo authorization screen; its result comes back through onActivityResult with
     * REQUEST_CODE_SINA.
     */
    private void bindWB() {
        //判断是否有网络
        if (!NetworkUtil.isNetConnected(getActivity())) {
            show(R.string.network_not_available);
            return;
        } else {
            Intent intent = new Intent(getActivity(), WBAuthActivity.class);//转到微博登录界面
            startActivityForResult(intent, REQUEST_CODE_SINA);
        }
    }


    private void bindWX() {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            show(R.string.network_not_available);
        } else {
            IWXAPI api;
            api = WXUtil.getWechatAPI(VivaApplication.getAppContext());
            // Opens the WeChat download page in a browser only when the app is neither installed
            // nor reports API support; otherwise it sends an auth request whose code later arrives
            // in WX_CODE.
            if (!(api.isWXAppInstalled() || api.isWXAppSupportAPI())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://weixin.qq.com/m"));
                startActivity(intent);
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "YOUR_WX_AUTH_STATE";
                api.sendReq(req);

            }
        }
    }

    private void bindQQ() {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            show(R.string.network_not_available);
        } else {
            initQQ();
        }
    }

    private void initQQ() {
        // Starts the Tencent login with scope "all"; the result reaches iUiListener through
        // onActivityResult.
        mTencent.login(BindAccountFragment.this, "all", iUiListener);
    }

    /**
     * On success reads openid, access_token and expires_in from the SDK JSON and sends a type 3
     * bind. A missing key throws JSONException, so no request is sent and no loading dialog is
     * shown; error and cancel do nothing.
     */
    IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            AuthorizeModel authorizeModel = new AuthorizeModel();
            JSONObject object = (JSONObject) o;
            try {
                authorizeModel.setShare_id(object.getString("openid"));
                authorizeModel.setToken(object.getString("access_token"));
                authorizeModel.setTime(object.getLong("expires_in"));
                authorizeModel.setType(3);
                handler.sendEmptyMessage(showLoginLoading);
                sendNetRequestTobindAccount(authorizeModel, "", "");
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a QQ login result with Activity.RESULT_OK is handed to the Tencent SDK. That
        // hand-off calls iUiListener.
        if (requestCode == Constants.REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        // The Weibo result is read whatever the resultCode is, as long as data is present; a
        // missing model shows the auth-failure toast.
        if (requestCode == REQUEST_CODE_SINA && data != null) {
            AuthorizeModel authorizeModel = (AuthorizeModel) data
                    .getSerializableExtra(KEY_AUTHORIZE_MODEL);
            if (authorizeModel != null) {
                handler.sendEmptyMessage(showLoginLoading);
                sendNetRequestTobindAccount(authorizeModel, "", "");
            }else{
                ToastUtils.instance().showTextToast(getActivity(),R.string.me_auth_fail);
            }
        }


    }

    /**
     * Runs on the thread that created the fragment, so dialog calls from SDK callbacks end up on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case showLoginLoading:
                    VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
                    break;

                // Message 12 only closes the loading dialog.
                case 12:
                    VivaApplication.config.dismissDialogP();
                    break;

                // Message 11 carries a WXUtil.WXUserInfo; WX_CODE is cleared even when obj is
                // null, so the same code is not used twice.
                case 11://微信新返回信息
                    WXUtil.WXUserInfo info = (WXUtil.WXUserInfo) msg.obj;
                    if (info != null) {
                        setWxImg(info);
                        VivaLog.d("info", "用户信息"+info.toString());
                    }
                    VivaApplication.WX_CODE = "";
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Builds a type 5 model from the WeChat user info and binds it; sendNetRequestTobindAccount
     * reads only its type and share id.
     */
    private void setWxImg(WXUtil.WXUserInfo info) {
        // 做绑定操作。
        AuthorizeModel authorizeModel = new AuthorizeModel();
        authorizeModel.setShare_id(info.openid);
        authorizeModel.setToken(info.access_token);
        authorizeModel.setTime(info.expires_in);
        authorizeModel.setRefreshToke(info.refresh_token);
        authorizeModel.setName(info.nickName);
        authorizeModel.setImage(info.headImgUrl);
        authorizeModel.setType(5);
        sendNetRequestTobindAccount(authorizeModel, "", "");


    }

    //账号绑定
    private void sendNetRequestTobindAccount(final AuthorizeModel authorizeModel, final String spid, final String verifyCode) {
        // A null model sends empty strings for type and account id.
        String type = "";
        String snsId = "";
        if (authorizeModel != null) {
            type = String.valueOf(authorizeModel.getType());
            snsId = authorizeModel.getShare_id();
        }

        // The array order must match the arguments of HttpHelper.accountBind: type, account id,
        // sid, verify code.
        Observable.just(new String[]{type, snsId, spid, verifyCode})
                .map(new Function<String[], Result<UnbindDataBean>>() {
                    @Override
                    public Result apply(@NonNull String[] strings) throws Exception {
                        return new HttpHelper().accountBind(strings[0], strings[1], strings[2], strings[3]);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<UnbindDataBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // The disposable is kept so onDestroy can cancel the reply of a request
                        // that is still running.
                        bindDisposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull Result<UnbindDataBean> unbindDataResult) {
                        VivaApplication.config.dismissDialogP();
                        bindAccountData(unbindDataResult, authorizeModel);

                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        VivaApplication.config.dismissDialogP();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Code 0 sets the flag for the type, or the phone label for type 4, closes any dialog tagged
     * "alert" and redraws the icons. Code -6791 with data reopens the bound-account dialog with
     * the matching name. Codes -6405 and -6406 show the verify-code error.
     */
    private void bindAccountData(Result<UnbindDataBean> result, AuthorizeModel authorizeModel) {
        if (result != null) {
            // The open dialog is looked up before the code check, but it is only closed on
            // success, so on the other codes the user stays in the flow.
            PhoneVerifyDialog dialog=(PhoneVerifyDialog) getFragmentManager().findFragmentByTag("alert");
            if (result.getCode() == 0) {
                switch (authorizeModel.getType()) {
                    case 2:
                        wbBindState = true;
                        break;
                    case 3:
                        qqBindState = true;
                        break;
                    case 4:
                        refreshPhoneBindState(authorizeModel.getShare_id());
                        break;
                    case 5:
                        wxBindState = true;
                        break;
                }
                if(dialog != null){
                    dialog.dismiss();
                }
                refreshBindStateButton(wxBindState, qqBindState, wbBindState);
                show(R.string.me_bind_success);
            } else if (result.getCode() == -6791) {
                //显示旧的Dialog 弹窗。
                if (result.getData() != null) {
                    UnbindDataBean unbindDataBean = result.getData();
                    String snsName = "";
                    // An unknown type leaves snsName empty; createConfirmDialog then treats it as
                    // a social account, since it does not equal the phone label.
                    switch (authorizeModel.getType()) {

                        case 2:
                            snsName = getString(R.string.me_sina);
                            break;
                        case 3:
                            snsName = getString(R.string.me_qq);
                            break;
                        case 4:
                            snsName = getString(R.string.me_phone);
                            break;
                        case 5:
                            snsName = getString(R.string.me_wechat);
                            break;
                    }
                    createPhoneBound(unbindDataBean, authorizeModel, snsName, authorizeModel.getShare_id());
                }
            } else if (result.getCode() == -6405 || result.getCode() == -6406) {
                show(R.string.verify_code_error);
            }
        }
    }


    /**
     * Calls HttpHelper.accountUnBind on an io thread with the same type numbers, then passes the
     * raw result to doUnbindData.
     */
    private void sendNetRequestToUBind(final int type) {
        Observable.just(type)
                .map(new Function<Integer, Result>() {
                    @Override
                    public Result apply(@NonNull Integer type) throws Exception {
                        return new HttpHelper().accountUnBind(type);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        handler.sendEmptyMessage(showLoginLoading);
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        VivaApplication.config.dismissDialogP();
                        doUnbindData(result, type);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        VivaApplication.config.dismissDialogP();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Any type other than 2, 3 or 5 still shows the success toast and redraws with unchanged
     * flags.
     */
    private void unbindData(int type) {
        switch (type) {
            case 5:
                wxBindState = false;
                break;
            case 3:
                qqBindState = false;
                break;
            case 2:
                wbBindState = false;
                break;
        }
        show(R.string.me_unbind_success);
        refreshBindStateButton(wxBindState, qqBindState, wbBindState);
    }

    /**
     * Toasts use the application context rather than the activity.
     */
    private void show(int resid) {
        ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), resid);
    }

    @Override
    public void onDestroy() {
        // Clears any pending WeChat code so the next onResume of this screen does not act on it.
        VivaApplication.WX_CODE="";
        if (bindDisposable != null) {
            // Disposing drops only the last bind request's reply; other requests finish on their
            // own.
            bindDisposable.dispose();
        }
        super.onDestroy();
    }
}
