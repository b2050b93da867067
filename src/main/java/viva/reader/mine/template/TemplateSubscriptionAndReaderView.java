/*
 * A row in the subscription/reader list showing a user's avatar, nickname, summary and a follow
 * toggle. getData stores the user, their uid, the list position and the current follow state.
 * Tapping the toggle sends a follow or unfollow request on an IO thread with RxJava. On success it
 * flips the icon and isSubscribed and reports the new state to
 * SubscriptionAndReaderActivity.changeList. Tapping the row opens the user's home page for user
 * types 20 and 2. isSubscribed links getData, the request's follow type and the result handler.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.SubscriptionAndReaderActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.VivaLog;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class TemplateSubscriptionAndReaderView extends LinearLayout implements TopicFragmentData, View.OnClickListener {
    private static final String TAG = TemplateSubscriptionAndReaderView.class.getName();

    private Context mContext;
    private ImageView ivHeadPortrait;
    private TextView tvNickname;
    private TextView tvSummary;
    private ImageView btnSubscribe;
    private Community_friendsList communityFriendsList;
    private int mCommunityUid;// 被关注者的id
    /**
     * Set from the friends flag in getData and flipped only after the server returns code 0.
     */
    private boolean isSubscribed;
    /**
     * Filled from the third getData argument (H), not from position, and handed back to
     * changeList.
     */
    private int mPosition;

    /**
     * Shape of the list update: row position plus 1 for followed or 0 for not followed.
     */
    public interface ChangeListListener {
        void changeList(int position, int isSubscribed);
    }

    public TemplateSubscriptionAndReaderView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplateSubscriptionAndReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TemplateSubscriptionAndReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    public void initView() {
        // The root listens to its own clicks; onClick matches on id, so the home-page branch fires
        // only if the root layout's id is view_template_subscription_and_reader.
        this.setOnClickListener(this);
        ivHeadPortrait = (ImageView) findViewById(R.id.iv_template_subscription_and_reader_head_portrait);
        tvNickname = (TextView) findViewById(R.id.tv_template_subscription_and_reader_nickname);
        tvSummary = (TextView) findViewById(R.id.tv_template_subscription_and_reader_summary);
        btnSubscribe = (ImageView) findViewById(R.id.btn_template_subscription_and_reader_subscribe);
        btnSubscribe.setOnClickListener(this);
    }

    @Override
    public void getData(Object object, ArticleCommentBar bar, XListView listView, int pageType, int from, boolean action, int commentFrom, int sceneType) {

    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater inflater, String nickName) {

    }

    @Override
    public void getData(Object object, int position, int H) {
        if (object == null || !(object instanceof Community_friendsList)) {
            return;
        }
        // The list position kept for changeList comes from H.
        mPosition = H;
        communityFriendsList = (Community_friendsList) object;
        mCommunityUid = communityFriendsList.getUid();

        GlideUtil.loadImage(mContext, communityFriendsList.getHeadIcon(), 1f, R.drawable.me_default_img_login, ivHeadPortrait, null);
        tvNickname.setText(communityFriendsList.getNickName());
        String summary = getSummary(communityFriendsList.getSummary());
        tvSummary.setText(summary);
        // Only a friends value of exactly 1 counts as followed; 0 or any other value shows the
        // follow button.
        isSubscribed = communityFriendsList.getFriends() == 1 ? true : false;
        if (isSubscribed) {
            btnSubscribe.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_true);
        } else {
            btnSubscribe.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_false);
        }
    }

    /**
     * Falls back to the lazy_guy string when the summary is null, empty, or the literal text
     * "null".
     */
    private String getSummary(String summary) {
        summary = TextUtils.isEmpty(summary) || "null".equals(summary) ?
                getResources().getString(R.string.lazy_guy) : summary;
        return summary;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_template_subscription_and_reader_subscribe:
                // The network is checked first, so an offline tap only shows a toast and sends no
                // request.
                if (NetworkUtil.isNetConnected(mContext)) {
                    subscribeOther();
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
            case R.id.view_template_subscription_and_reader:
                // 进入个人主页
                if (communityFriendsList != null) {
                    // Only user types 20 and 2 open a home page, and the type is passed through
                    // unchanged; other types ignore the tap.
                    if (communityFriendsList.getUserType() == 20) {
                        PersonalHomePageActivity.invoke(mContext, mCommunityUid, 20);
                    } else if (communityFriendsList.getUserType() == 2) {
                        PersonalHomePageActivity.invoke(mContext, mCommunityUid, 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void subscribeOther() {
        // The empty string is a dummy item whose only job is to run map, and so the blocking HTTP
        // call, on the IO scheduler.
        Observable.just("")
                .map(new io.reactivex.functions.Function<String, Result<Boolean>>() {
                    @Override
                    public Result<Boolean> apply(@NonNull String s) throws Exception {
                        // Reads the state at request time: 1 asks to follow, 0 asks to unfollow;
                        // e.g. a followed row sends follow(0, uid).
                        int followType = isSubscribed ? 0 : 1;
                        HttpHelper httpHelper = new HttpHelper();
                        return httpHelper.follow(followType, mCommunityUid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Boolean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Result<Boolean> result) {
                        // Handled on the main thread because of observeOn, so the button and
                        // toasts can be touched directly.
                        int errorNumber = result.getCode();
                        switch (errorNumber) {
                            case 0:
                                // The icon is set to the opposite of the old state before the flag
                                // flips; changeList then gets the new state, e.g. 1 after a
                                // follow.
                                if (isSubscribed) {
                                    btnSubscribe.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_false);
                                } else {
                                    btnSubscribe.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_true);
                                }
                                isSubscribed = !isSubscribed;

                                if (mContext instanceof SubscriptionAndReaderActivity) {
                                    ((SubscriptionAndReaderActivity) mContext).changeList(mPosition, isSubscribed ? 1 : 0);
                                }
                                break;
                            // Codes -9205 and -9206 only show a toast and leave both the icon and
                            // isSubscribed as they were.
                            case -9205:
                                ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
                                break;
                            case -9206:
                                ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
                                break;
                            case -9202:
                                // Codes -9202 and -9201 are only logged, with no message to the
                                // user.
                                VivaLog.e(TAG, "错误信息：" + getResources().getString(R.string.vcomm_follow_type_null));
                                break;
                            case -9201:
                                VivaLog.e(TAG, "错误信息：" + getResources().getString(R.string.vcomm_follow_id_null));
                                break;
                            //订阅上限
                            case -9203:
                                ToastUtils.instance().showTextToast(R.string.v_maxnum);
                                break;
                            //不能订阅自己
                            case -9204:
                                ToastUtils.instance().showTextToast(R.string.vcomm_follow_no_self);
                                break;
                            default:
                                // On any other code isSubscribed is still the pre-request value,
                                // and it alone picks which failure toast is shown.
                                if (isSubscribed) {
                                    ToastUtils.instance().showTextToast(R.string.sub_fail);
                                } else {
                                    ToastUtils.instance().showTextToast(R.string.cancel_sub_fail);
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

}
