/*
 * Shows the VIP renewal page inside MagVipActivity, built from the user info the activity already
 * holds. When the view is created, getHeadViewData reads that info once and passes it to the
 * header widget and to the renewal payment item. The header's immediate-renewal button is hidden,
 * but it is still wired to switch the activity to the pay fragment.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.pay.presenter.MagVipReNewFragmentPresenter;
import viva.reader.pay.widget.TemplateMagVipPayTypeReNewItemView;
import viva.reader.pay.widget.TemplatemMagVipHeaderItemView;

/**
 * @title 续费
 */
public class MagVipReNewFragment extends NewBaseFragment<MagVipReNewFragmentPresenter> {

    private TemplatemMagVipHeaderItemView itemView;
    private TemplateMagVipPayTypeReNewItemView content;
    /**
     * Host activity, cast in onAttach, so attaching to any other activity throws
     * ClassCastException.
     */
    private MagVipActivity activity;
    private MagVipActivity.NotyfiHeaderViewDataInterface dataInterface;

    @Override
    protected MagVipReNewFragmentPresenter getmFragmentPresenter() {
        // No presenter is created for this page.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MagVipActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_magvip_renew, null, false);
        itemView = (TemplatemMagVipHeaderItemView) view.findViewById(R.id.fragment_mapvip_renew_headerview);
        content = (TemplateMagVipPayTypeReNewItemView) view.findViewById(R.id.fragment_mapvip_renew_pay_item);
        // Read once when the view is created; if the activity has no user info yet, both widgets
        // keep their layout defaults, and nothing here refreshes them later.
        getHeadViewData();
        // The button is hidden, yet the listener below is still attached, so showing the button
        // again would make it work.
        itemView.setImmediaterenwalButtonVisible(View.GONE);

        itemView.setImmediaterenwalButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toVipPayFragment();
            }
        });
        return view;

    }


    private void getHeadViewData() {

        MeUserInfo mUserInfo = activity.getMeUserInfo();
        if (mUserInfo != null) {
            itemView.setData(mUserInfo);
            content.setData(mUserInfo.vipPrice, mUserInfo.vipCurrencyType, mUserInfo.vipExpire, mUserInfo.vipPaymentType);
        }

    }


    /**
     * Takes no arguments; all data comes from the host activity.
     */
    public static MagVipReNewFragment invoke() {
        MagVipReNewFragment mFragment = new MagVipReNewFragment();
        return mFragment;
    }

    @Override
    public void onDestroyView() {
        activity.removeListData(dataInterface);
        super.onDestroyView();
        dataInterface = null;
        // Drops the click listener, which holds a reference to this fragment and its activity,
        // once the view is destroyed.
        itemView.setImmediaterenwalButtonClick(null);
    }
}
