/*
 * Shows the user's vote tallies for one competition, with a layout that differs by competition
 * type. invokeFragment stores the type in the arguments and onCreate reads it back. onCreateView
 * then inflates the layout, binds the views, reshapes them for that type and asks the presenter to
 * load data. loadSuccess later fills the same views from a MyVoteBean. The views that only the XGZ
 * type binds are touched in loadSuccess only under that type. onAttach must run before
 * onCreateView, because initData passes mContext to the network check.
 */
package viva.reader.home.phb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.home.TabHome;
import viva.reader.home.bean.MyVoteBean;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.persenter.MyVotePresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;

public class MyVoteFragment extends NewBaseFragment<MyVotePresenter> implements View.OnClickListener {

    /**
     * Set in onAttach and used for the connectivity check and for navigation in onClick.
     */
    private Context mContext;

    private TextView myVoteNumTv;
    private TextView getVoteTotalNumTv;
    private TextView loginGetNumTv;
    private TextView shareGetNunTv;
    private TextView readGetNumTv;
    private TextView consumeVzNumTv;
    private TextView getVoteNumTv;
    private ImageView voteImg;

    private TextView needPayVz;
    private TextView uploadGetNumTv;
    private TextView toBuy;

    /**
     * Stays 0 when no arguments bundle was set; it is 1 when a bundle exists without the key.
     */
    private int competitionType;
    /**
     * Only bound in initView under the XGZ type, so these three stay null for every other type.
     */
    private TextView startGetNumTv;
    private TextView xgzLoginNumTv;
    private TextView xgzFirstUpLoadNumTv;

    @Override
    protected MyVotePresenter getmFragmentPresenter() {
        return new MyVotePresenter(this);
    }

    /**
     * Preferred way to create the fragment, because the type travels in the arguments Bundle and
     * is read back in onCreate.
     */
    public static MyVoteFragment invokeFragment(int competitionType) {
        MyVoteFragment fragment = new MyVoteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("competitionType", competitionType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here and not in onCreateView, so competitionType is known before
        // initView picks a layout variant.
        Bundle bundle = getArguments();
        if (null != bundle) {
            competitionType = bundle.getInt("competitionType", 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_vote, container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * Without a connection no request is made, and the views keep the zero amount set at the end
     * of initView.
     */
    private void initData() {
        if(NetworkUtil.isNetConnected(mContext)){
            mFragmentPresenter.initData(competitionType);
        }
    }

    private void initView(View rootView) {
        myVoteNumTv = (TextView) rootView.findViewById(R.id.my_vote_num_tv);
        getVoteTotalNumTv = (TextView) rootView.findViewById(R.id.get_total_num_tv);
        loginGetNumTv = (TextView) rootView.findViewById(R.id.login_get_num_tv);
        shareGetNunTv = (TextView) rootView.findViewById(R.id.share_get_num_tv);
        readGetNumTv = (TextView) rootView.findViewById(R.id.read_get_num_tv);
        uploadGetNumTv = (TextView) rootView.findViewById(R.id.upload_get_num_tv);
        consumeVzNumTv = (TextView) rootView.findViewById(R.id.consume_vz_num_tv);
        getVoteNumTv = (TextView) rootView.findViewById(R.id.get_vote_num_tv);
        needPayVz = (TextView) rootView.findViewById(R.id.need_pay_vz);
        voteImg = (ImageView) rootView.findViewById(R.id.get_vote_img);
        LinearLayout consumeLayout = (LinearLayout) rootView.findViewById(R.id.consume_vz_layout);
        toBuy = (TextView) rootView.findViewById(R.id.to_buy);
        // Only the buy button is clickable; onClick checks its id before navigating.
        toBuy.setOnClickListener(this);
        // Default icon, replaced below for the XGZ type.
        voteImg.setBackgroundResource(R.drawable.get_vote_icon);
        // The SGLS type only hides the consume section; the XGZ type also hides the share row and
        // shows its start, first-login, first-upload and single rows.
        if (competitionType == CompeteConfig.SGLS_TYPE) {
            consumeLayout.setVisibility(View.GONE);
        } else if (competitionType == CompeteConfig.XGZ_TYPE) {
            rootView.findViewById(R.id.consume_share_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.start_get_num_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.xgz_first_login_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.xgz_first_upload_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.xgz_single).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.get_total_num_text)).setText("今日已获得");
            ((TextView)rootView.findViewById(R.id.consume_share_text)).setText("分享展演作品");
            ((TextView)rootView.findViewById(R.id.upload_text)).setText("上传展演作品");
            ((TextView)rootView.findViewById(R.id.xgz_first_upload)).setText("首次上传展演作品");

            // consumeLayout is hidden here too, but loadSuccess still writes into its text views
            // for every type.
            consumeLayout.setVisibility(View.GONE);
            startGetNumTv = (TextView) rootView.findViewById(R.id.start_get_num_tv);
            voteImg.setBackgroundResource(R.drawable.get_vote_xgz_icon);
            xgzLoginNumTv = (TextView) rootView.findViewById(R.id.xgz_login_get_num_tv);
            xgzFirstUpLoadNumTv = (TextView) rootView.findViewById(R.id.xgz_upload_get_num_tv);
        }
        // Shows the amount for zero until data arrives, so the view is never blank.
        ViewSetDataUtil.setTextViewData(needPayVz, getNeedVzStr(0), "");
    }

    /**
     * Each reward row follows one rule: a count of zero or less shows grey with an empty value and
     * the fallback text; a positive count shows red as "+count". A null bean leaves every view as
     * it was.
     */
    public void loadSuccess(MyVoteBean bean) {
        if (null != bean) {
            ViewSetDataUtil.setTextViewData(myVoteNumTv, "" + bean.getUsable(), "0");
            if (bean.getRead() <= 0) {
                readGetNumTv.setTextColor(getResources().getColor(R.color.color_999999));
                ViewSetDataUtil.setTextViewData(readGetNumTv, "", "未完成");
            } else {
                readGetNumTv.setTextColor(getResources().getColor(R.color.color_E72418));
                ViewSetDataUtil.setTextViewData(readGetNumTv, "+" + bean.getRead(), "未完成");
            }
            if (bean.getShardActivityVideo() <= 0) {
                shareGetNunTv.setTextColor(getResources().getColor(R.color.color_999999));
                ViewSetDataUtil.setTextViewData(shareGetNunTv, "", "未完成");
            } else {
                shareGetNunTv.setTextColor(getResources().getColor(R.color.color_E72418));
                ViewSetDataUtil.setTextViewData(shareGetNunTv, "+" + bean.getShardActivityVideo(), "未完成");
            }
            if (bean.getUploadbyday() <= 0) {
                uploadGetNumTv.setTextColor(getResources().getColor(R.color.color_999999));
                ViewSetDataUtil.setTextViewData(uploadGetNumTv, "", "未完成");
            } else {
                uploadGetNumTv.setTextColor(getResources().getColor(R.color.color_E72418));
                ViewSetDataUtil.setTextViewData(uploadGetNumTv, "+" + bean.getUploadbyday(), "未完成");
            }
            if (bean.getLogin() <= 0) {
                loginGetNumTv.setTextColor(getResources().getColor(R.color.color_999999));
                ViewSetDataUtil.setTextViewData(loginGetNumTv, "", "未完成");
            } else {
                loginGetNumTv.setTextColor(getResources().getColor(R.color.color_E72418));
                ViewSetDataUtil.setTextViewData(loginGetNumTv, "+" + bean.getLogin(), "未完成");
            }
            // These three rows read fields that are only assigned for type 6. Using them under any
            // other type would hit null views.
            if (competitionType == CompeteConfig.XGZ_TYPE) {
                if (bean.getStar()<= 0) {
                    startGetNumTv.setTextColor(getResources().getColor(R.color.color_999999));
                    ViewSetDataUtil.setTextViewData(startGetNumTv, "", "未完成");
                } else {
                    startGetNumTv.setTextColor(getResources().getColor(R.color.color_E72418));
                    ViewSetDataUtil.setTextViewData(startGetNumTv, "+" + bean.getStar(), "未完成");
                }

                if (bean.getUpload() <= 0) {
                    xgzFirstUpLoadNumTv.setTextColor(getResources().getColor(R.color.color_999999));
                    ViewSetDataUtil.setTextViewData(xgzFirstUpLoadNumTv, "", "未完成");
                } else {
                    xgzFirstUpLoadNumTv.setTextColor(getResources().getColor(R.color.color_E72418));
                    ViewSetDataUtil.setTextViewData(xgzFirstUpLoadNumTv, "+" + bean.getUpload(), "未完成");
                }

                if(bean.getRegister() <= 0){
                    xgzLoginNumTv.setTextColor(getResources().getColor(R.color.color_999999));
                    ViewSetDataUtil.setTextViewData(xgzLoginNumTv, "", "未完成");
                }else{
                    xgzLoginNumTv.setTextColor(getResources().getColor(R.color.color_E72418));
                    ViewSetDataUtil.setTextViewData(xgzLoginNumTv, "+" + bean.getRegister(), "未完成");
                }

                // Uses the public field today directly; the other rows go through getters.
                getVoteTotalNumTv.setText(String.valueOf(bean.today));
            }

                // Runs for every competition type, even where the consume layout is hidden.
                ViewSetDataUtil.setTextViewData(consumeVzNumTv, StringUtil.doubleToOneDecimalString(bean.getBuyCount()), "0.0");
                ViewSetDataUtil.setTextViewData(getVoteNumTv, bean.getBuy() + "", "0");
                // rate minus what was spent beyond the votes already bought
                double needPayCount = bean.getBuyExchangeRate() - (bean.getBuyCount() - bean.getBuy() * bean.getBuyExchangeRate());
                ViewSetDataUtil.setTextViewData(needPayVz, getNeedVzStr(needPayCount), "");

            }
    }

    /**
     * Formats the amount to one decimal place and inserts it into the need_pay_vz_num_str
     * resource, so the wording lives in resources.
     */
    private String getNeedVzStr(double needPayCount) {
        return getResources().getString(R.string.need_pay_vz_num_str, StringUtil.doubleToOneDecimalString(needPayCount));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.to_buy) {
            // Opens TabHome with the context from onAttach; the argument 0 is passed as is.
            TabHome.startFunctionSingTopHome(mContext, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != voteImg) {
            // Clears the background once the view is torn down, so the drawable set in initView is
            // no longer held by the ImageView.
            voteImg.setBackgroundResource(0);
        }
    }
}
