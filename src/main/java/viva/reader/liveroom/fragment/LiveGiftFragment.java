/*
 * Shows the gift panel of a live room and handles choosing and giving a gift. The panel's size and
 * list layout depend on the full-screen flag. The gift list comes either from the factory
 * arguments or from the presenter. At most one selected gift drives the give button. The VZ and VB
 * balances come from the local user DAO, and clicks are checked for network, login and balance
 * before the presenter's giveGift is called. The public callbacks loadLiveGiftListSuccess,
 * giveSuccess and showToast bring results back in. EventBus events reload the balances between the
 * register call in onCreate and the unregister call in onDestroy.
 */
package viva.reader.liveroom.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.base.NewBaseFragment;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.liveroom.adapter.LiveGiftAdapter;
import viva.reader.liveroom.bean.LiveGiftBean;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.presenter.LiveGiftPresenter;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.pay.bean.UserAccountInfo;
import viva.reader.pay.fragment.RoundCornerDialog;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 直播间点击’礼物’按钮弹出的Fragment
 */

public class LiveGiftFragment extends NewBaseFragment<LiveGiftPresenter> implements LiveGiftAdapter.OnRecyclerItemClickListener, View.OnClickListener {

    private Context context;
    private LiveGiftListBean liveGiftListBean;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private LiveGiftAdapter liveGiftAdapter;
    private RecyclerView giftRecyclerView;
    private List<LiveGiftBean> liveGiftBeanList;

    /**
     * Picks a horizontal list with a height-based panel, or a 4-column grid with a width-based
     * panel. It turns from true to false when a logged-out user taps a button in full screen.
     */
    private boolean isFullScreen;

    private View view;
    /**
     * The gift that the give button acts on. While this is null the give button stays disabled.
     */
    private LiveGiftBean currentSelectedBean;

    /**
     * vb
     */
    private TextView vbBalanceTv;

    /**
     * venus钻
     */
    private TextView vzBalanceTv;

    /**
     * Compared against the gift price for type 2 gifts. It is refreshed from the DAO, from
     * EventBus events and from giveSuccess.
     */
    private double vzBalanceNum;

    private int vbBalanceNum;

    /**
     * 充值按钮
     */
    private ImageView rechargeBtn;

    /**
     * 赠送按钮
     */
    private TextView giveBtn;

    /**
     * 底部布局
     */
    private RelativeLayout bottomContainer;

    /**
     * Passed with the selected gift to the presenter's giveGift.
     */
    private long liveId;

    /**
     * Packs the arguments into a Bundle so onCreate can read them back. A null liveGiftListBean
     * makes initData fetch the list through the presenter instead.
     */
    public static LiveGiftFragment invokeFragment(boolean isFullScreen, long liveId, LiveGiftListBean liveGiftListBean) {
        LiveGiftFragment liveGiftFragment = new LiveGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("liveId", liveId);
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putSerializable("liveGiftBeanList", liveGiftListBean);
        liveGiftFragment.setArguments(bundle);
        return liveGiftFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for screen measurement, for dp conversion, for the FragmentActivity cast in finish
        // and for the runOnUiThread calls.
        this.context = context;
    }

    @Override
    protected LiveGiftPresenter getmFragmentPresenter() {
        return new LiveGiftPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view, so the adapter built in initView holds this same list instance
        // that loadLiveGiftListSuccess later fills in place.
        liveGiftBeanList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveId = bundle.getLong("liveId");
            isFullScreen = bundle.getBoolean("isFullScreen");
            liveGiftListBean = (LiveGiftListBean) bundle.getSerializable("liveGiftBeanList");
        }
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because loadLiveGiftListSuccess uses liveGiftAdapter
        // and giveBtn, which initView creates.
        view = inflater.inflate(R.layout.fragment_live_gift, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        if (liveGiftListBean == null) {
            mFragmentPresenter.getLiveGiftListData();
        } else {
            loadLiveGiftListSuccess(liveGiftListBean);
        }
    }

    private void initView(View view) {
        // A touch on the area above the panel closes the fragment on ACTION_DOWN. Returning true
        // consumes every event there.
        view.findViewById(R.id.top_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                }
                return true;
            }
        });

        bottomContainer = (RelativeLayout) view.findViewById(R.id.bottom_container);
        bottomContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;    // 这里必须为true(消费掉touch事件)！
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        giftRecyclerView = (RecyclerView) view.findViewById(R.id.gift_recycler_view);
        giftRecyclerView.setHasFixedSize(true);
        if (isFullScreen) {
            // The height is scaled from a 1080 base, with the multiplication done before the
            // integer division. For example, a screen height of 1920 gives 456*1920/1080 = 810 px.
            layoutParams.height = 456 * ScreenUtil.getScreenHeight(context) / 1080;
            bottomContainer.setLayoutParams(layoutParams);
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            giftRecyclerView.setLayoutManager(linearLayoutManager);
            giftRecyclerView.setPadding(AndroidUtil.dip2px(context, 3), AndroidUtil.dip2px(context, 6), AndroidUtil.dip2px(context, 3), 0);
        } else {
            // For example, a screen width of 720 gives 762*720/1080 = 508 px.
            layoutParams.height = 762 * ScreenUtil.getScreenWidth(context) / 1080;
            bottomContainer.setLayoutParams(layoutParams);
            gridLayoutManager = new GridLayoutManager(context, 4);
            giftRecyclerView.setLayoutManager(gridLayoutManager);
        }
        liveGiftAdapter = new LiveGiftAdapter(context, liveGiftBeanList);
        // Stable ids rely on the adapter returning a unique getItemId for each gift.
        liveGiftAdapter.setHasStableIds(true);
        liveGiftAdapter.setOnRecyclerItemClickListener(this);
        giftRecyclerView.setAdapter(liveGiftAdapter);
        giftRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Both sides get the same margin, so the gap between neighbouring items is twice
                // this value.
                outRect.left = TemplateUtils.getTempMargin(11);
                outRect.right = TemplateUtils.getTempMargin(11);
            }
        });

        vzBalanceTv = (TextView) view.findViewById(R.id.live_vz_balance_tv);
        vbBalanceTv = (TextView) view.findViewById(R.id.live_vb_balance_tv);
        rechargeBtn = (ImageView) view.findViewById(R.id.live_recharge_iv);
        giveBtn = (TextView) view.findViewById(R.id.live_give_btn);
        rechargeBtn.setOnClickListener(this);
        giveBtn.setOnClickListener(this);
        // 初始化赠送按钮的样式
        if (currentSelectedBean != null) {
            giveBtn.setEnabled(true);
        } else {
            giveBtn.setEnabled(false);
        }
        // 余额
        GoldExpBean accountBalanceInfo = DAOFactory.getUserDAO().getAccountBalanceInfo();
        // The balance is read from the local user store. The text is shown straight away and is
        // updated again by onEvent and giveSuccess.
        vzBalanceNum = accountBalanceInfo.currencyVZ;
        vbBalanceNum = accountBalanceInfo.currency;
        refreshBalanceMenuView();
    }

    private void finish() {
        // Pops the panel through the host's support fragment manager. This assumes the context is
        // a FragmentActivity.
        AppUtil.back(((FragmentActivity) context).getSupportFragmentManager());
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clears every flag first, so after the tap only the gift at the tapped position is marked
        // selected. Null entries are skipped. If the tapped entry is null, the list is not redrawn
        // and the give button is disabled.
        for (LiveGiftBean liveGiftBean : liveGiftBeanList) {
            if (liveGiftBean != null) {
                liveGiftBean.setSelected(false);
            }
        }
        currentSelectedBean = liveGiftBeanList.get(position);
        if (currentSelectedBean != null) {
            currentSelectedBean.setSelected(true);
            liveGiftAdapter.notifyDataSetChanged();
        }
        // 初始化赠送按钮的样式
        if (currentSelectedBean != null) {
            giveBtn.setEnabled(true);
        } else {
            giveBtn.setEnabled(false);
        }
    }

    /**
     * Refills the same list the adapter holds with clear and addAll, instead of replacing the
     * reference. A gift already flagged as selected in the data becomes the current selection. If
     * several are flagged, the last one wins.
     */
    public void loadLiveGiftListSuccess(LiveGiftListBean liveGiftListBean) {
        if (liveGiftBeanList == null) {
            liveGiftBeanList = new ArrayList<>();
        } else {
            liveGiftBeanList.clear();
        }

        if (liveGiftListBean != null) {
            List<LiveGiftBean> giftBeanList = liveGiftListBean.getData();
            if (giftBeanList != null && giftBeanList.size() > 0) {
                for (LiveGiftBean liveGiftBean : giftBeanList) {
                    if (liveGiftBean.isSelected()) {
                        currentSelectedBean = liveGiftBean;
                        giveBtn.setEnabled(true);
                    }
                }
                liveGiftBeanList.addAll(giftBeanList);
                liveGiftAdapter.notifyDataSetChanged();
            }
        }

    }

    private void refreshBalanceMenuView() {
        // VZ is formatted as a double through StringUtil, and VB is shown as a plain integer.
        vzBalanceTv.setText(StringUtil.doubleToString(vzBalanceNum));
        vbBalanceTv.setText(vbBalanceNum + "");
    }

    @Override
    public void onClick(View v) {
        // Both buttons first pass isLoginAndIsHasNetWork. A failed check has already shown a toast
        // or started login, so the case just breaks.
        switch (v.getId()) {
            case R.id.live_recharge_iv:
                if (!isLoginAndIsHasNetWork()) break;
                RechargeActivity.invoke(context, true);
                break;
            case R.id.live_give_btn:
                if (!isLoginAndIsHasNetWork()) break;
                if (currentSelectedBean != null) {
                    // Type 2 gifts are paid from the VZ balance and type 3 from VB. A price above
                    // the matching balance opens dialog type 3 or 4 and skips the gift. For
                    // example, a type 3 gift priced 50 with a VB balance of 30 calls
                    // balanceNotEnough(4). Other types go straight to giveGift.
                    if (currentSelectedBean.getType() == 2 && currentSelectedBean.getPrice() > vzBalanceNum) {      // Venus钻
                        balanceNotEnough(3);
                        break;
                    } else if (currentSelectedBean.getType() == 3 && currentSelectedBean.getPrice() > vbBalanceNum) {// VB
                        balanceNotEnough(4);
                        break;
                    }
                    // 给奖励
                    mFragmentPresenter.giveGift(liveId, currentSelectedBean);
                }
                break;
        }
    }

    /**
     * 判断是否登录和是否有网
     * @return 已登录，且有网返回true；否则返回false
     */
    private boolean isLoginAndIsHasNetWork() {
        // 判断是否有网络
        if (!NetworkUtil.isNetConnected(context)) {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
            return false;
        }
        // 未登录(首先判断是否全屏状态，所谓全屏，Dialog占据了大部分屏幕)
        if (!LoginUtil.isLogin(context)) {
            // Before login starts in full screen, the host switches to half screen, and initView
            // rebuilds the same view as a grid with the width-based height.
            if (isFullScreen && context instanceof LiveDetailActivity) {
                ((LiveDetailActivity) context).halfScreen();
                isFullScreen = false;
                initView(view);
            }
            LoginUtil.loginMethod(context);
            return false;
        }
        return true;
    }

    /**
     * 余额不足时弹出一个Dialog
     *
     * @param type 余额不足的类型标识
     */
    public void balanceNotEnough(final int type) {
        // The type selects the dialog's content. Only type 3 sends the right button to recharge;
        // for type 4 the right button does nothing more here.
        RoundCornerDialog.newInstance().showView(getFragmentManager(), type, -1, null, new RoundCornerDialog.OnDialogRightButtonListener() {
            @Override
            public void onClickRightButton() {
                if (type == 3) {
                    RechargeActivity.invoke(context, true);
                }
            }
        });
    }

    /**
     * 赠送成功
     */
    public void giveSuccess(UserAccountInfo userAccountInfo) {
        // Currency type 2 updates the VZ balance and type 3 the VB balance from the returned
        // amount string. An empty amount leaves the balance as it was. The new value is also
        // written into the held list bean.
        switch (userAccountInfo.getCurrencyType()) {
            case 2:
                String accountBalanceVz = userAccountInfo.getAmount();
                if (!StringUtil.isEmpty(accountBalanceVz)) {
                    vzBalanceNum = Double.parseDouble(accountBalanceVz);
                    if (liveGiftListBean != null) {
                        liveGiftListBean.setVz(vzBalanceNum);
                    }
                }
                break;
            case 3:
                String accountBalanceVb = userAccountInfo.getAmount();
                if (!StringUtil.isEmpty(accountBalanceVb)) {
                    vbBalanceNum = Integer.parseInt(accountBalanceVb);
                    if (liveGiftListBean != null) {
                        liveGiftListBean.setVb(vbBalanceNum);
                    }
                }
                break;
        }
        // 刷新余额
        if (context != null && context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast and the balance text run through runOnUiThread. If the context is
                    // not a BaseFragmentActivity, neither happens, although the balance fields
                    // above are already updated.
                    ToastUtils.instance().showTextToast("赠送成功");
                    refreshBalanceMenuView();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void showToast(final String message) {
        // Uses the same runOnUiThread pattern as giveSuccess, so a message can be passed in from
        // any thread whose context is a BaseFragmentActivity.
        if (context != null && context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.instance().showTextToast(message);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) return;
        int eventId = event.getEventId();
        // GET_ACCOUNTBEAN_DATA and LOADED both reload the two balances from the user DAO and
        // redraw them. All other event ids are ignored.
        switch (eventId) {
            case VivaEventID.GET_ACCOUNTBEAN_DATA:
            case VivaEventID.LOADED:
                GoldExpBean accountBalanceInfo = DAOFactory.getUserDAO().getAccountBalanceInfo();
                vzBalanceNum = accountBalanceInfo.currencyVZ;
                vbBalanceNum = accountBalanceInfo.currency;
                refreshBalanceMenuView();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no later event reaches onEvent.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
