/*
 * Runs a shop screen where the user previews, buys and wears items in two slots (upper and middle)
 * on an avatar header. init binds the views, reads the cached user through getPersonInfo and asks
 * the presenter for the item lists. The presenter and the adapter are both given this fragment and
 * can call back through its public methods: parsePropertyFromData fills the lists, setmPersonGold,
 * setData and setMitersInBuying finish a purchase, and setMiter or notifyData toggle previews.
 * mTryingMiter holds the current preview per slot and drives the price, the buy bar and what
 * showBackDialog saves and wears on exit.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.fragment.me.presenter.PropertyShopPresenter;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.ToastUtils;

/**
 * @ClassName: PropertyShopFragment.java
 * @Description: 礼物商店Fragment
 */
public class PropertyShopFragment extends NewBaseFragment<PropertyShopPresenter> implements OnClickListener {

    private static final String TAG = "PropertyShopFragment";
    /**
     * Static, so the expanded or collapsed state of the two list groups outlives this fragment and
     * is applied again by init to the next instance.
     */
    private static boolean isGroupOneOpen = true;
    private static boolean isGroupTwoOpen = true;

    private View mLayout;
    private ExpandableListView elListView;
    private PropertyShopAdapter mAdapter;
    private Dialog mBackPrompt;
    private RelativeLayout rlMiterBuy;
    private TextView tvCancelProperty, tvTotalGold, tvUpperMiterName, tvMiddleMilterName, tvPersonGold;
    private ImageView ivUpperMilter, ivMiddleMilter;
    private CircularImage ivHeadImage;
    private CircleProgressBar mCircleExp;
    /**
     * Ids chosen by showBackDialog for the wear call, kept in fields because the dialog's continue
     * listener reads them later; 0 is sent for a slot with no bought item.
     */
    private int upperId, middleId;

    private final String MITER_UPPER = "miter_upper";
    private final String MITER_MIDDLE = "miter_middle";
    /**
     * The item previewed in each slot, keyed by MITER_UPPER or MITER_MIDDLE, so there is at most
     * one per slot; it may hold bought or unbought items, and only unbought ones count toward the
     * price.
     */
    private HashMap<String, PropertyItemBean> mTryingMiter = new HashMap<String, PropertyItemBean>();
    /**
     * Cached coin balance, compared with the price before a buy and written to the database by
     * setData.
     */
    private int mPersonGold = 0;
    private int mPersonExp = 0;

    /**
     * Items the user was wearing according to the local user record, set by getPersonInfo;
     * parsePropertyFromData and showBackDialog compare ids against these.
     */
    private PropertyItemBean wearedUpperItem = null, wearedMiddleItem = null;
    /**
     * The unbought previews sent in the last buy request, so setData can move exactly those into
     * the bought list once the purchase completes.
     */
    private PropertyItemBean buyingUpperItem = null, buyingMiddleItem = null;
    /**
     * Set when the buy button sends a logged-out user to log in, so that onResume resets the
     * screen and syncs user info once on return.
     */
    private boolean isChangeLogin = false;
    private int mUserType = 0;

    private MeHandleFragmentActivity meActivity = null;
    /**
     * True while a buy request is outstanding and blocks both cancel and a second buy; set by
     * buyProperty and cleared in onCreateView or through setMitersInBuying.
     */
    private boolean isMitersInBuying = false;

    public PropertyShopFragment() {

    }

    public static PropertyShopFragment newInstance() {
        PropertyShopFragment fragment = new PropertyShopFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
        mBackPrompt = null;
        // The cast requires the host to be a MeHandleFragmentActivity, which shows the tip
        // messages used below.
        meActivity = (MeHandleFragmentActivity) getActivity();
        // Clears the buying flag so that a newly created view starts unlocked.
        isMitersInBuying = false;
        return init();
    }

    @Override
    protected PropertyShopPresenter getmFragmentPresenter() {
        return new PropertyShopPresenter(this);
    }

    @Override
    public void onResume() {
        // onClick disables the back button before showing the dialog; this turns it back on when
        // the screen is shown again.
        mLayout.findViewById(R.id.me_property_back).setEnabled(true);
        // Runs only after the buy button sent the user to log in. If login succeeded, all
        // previews, the buy bar and both lists are dropped before the user data is fetched again.
        if (isChangeLogin) {
            isChangeLogin = false;
            if (LoginUtil.isLogin(VivaApplication.getAppContext())) {
                mTryingMiter.clear();
                rlMiterBuy.setVisibility(View.INVISIBLE);
                tvCancelProperty.setVisibility(View.INVISIBLE);
                tvUpperMiterName.setVisibility(View.INVISIBLE);
                tvMiddleMilterName.setVisibility(View.INVISIBLE);
                tvTotalGold.setText("");
                ivUpperMilter.setVisibility(View.INVISIBLE);
                ivMiddleMilter.setVisibility(View.INVISIBLE);
                mBoughtItems.clear();
                mBuyItems.clear();
                mAdapter.notifyDataSetChanged();
                syncUserInfo();
            }
        }
        super.onResume();
    }

    /**
     * Builds the view and starts loading. The adapter is created before getPersonInfo runs because
     * setMiter, which getPersonInfo calls, notifies it. getPersonInfo also runs before
     * getPropertyItems so that the worn items are known when parsePropertyFromData marks selected
     * rows.
     */
    private View init() {
        mLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_property_shop, null);
        rlMiterBuy = (RelativeLayout) mLayout.findViewById(R.id.me_property_buy);
        tvTotalGold = (TextView) mLayout.findViewById(R.id.me_property_total_gold);
        tvCancelProperty = (TextView) mLayout.findViewById(R.id.me_property_cancel);
        tvUpperMiterName = (TextView) mLayout.findViewById(R.id.me_property_upper_miter_name);
        tvMiddleMilterName = (TextView) mLayout.findViewById(R.id.me_property_middle_miter_name);
        ivUpperMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_upper_miter);
        ivMiddleMilter = (ImageView) mLayout.findViewById(R.id.me_layout_new_header_middle_milter);
        tvPersonGold = (TextView) mLayout.findViewById(R.id.me_layout_person_gold_number);
        ivHeadImage = (CircularImage) mLayout.findViewById(R.id.me_layout_new_header_image);
        mCircleExp = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_new_header_experience);
        CircleProgressBar blackCircle = (CircleProgressBar) mLayout.findViewById(R.id.me_layout_black_circle);
        blackCircle.setSignleColor(true, 0x333333);
        elListView = (ExpandableListView) mLayout.findViewById(R.id.me_property_lv);
        // Flips each group's static flag on every header tap; returning false lets the list
        // perform the actual expand or collapse itself.
        elListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groupPosition == 0) {
                    if (isGroupOneOpen) {
                        isGroupOneOpen = false;
                    } else {
                        isGroupOneOpen = true;
                    }
                }
                if (groupPosition == 1) {
                    if (isGroupTwoOpen) {
                        isGroupTwoOpen = false;
                    } else {
                        isGroupTwoOpen = true;
                    }
                }
                return false;
            }
        });
        mAdapter = new PropertyShopAdapter(getActivity(), this);
        elListView.setAdapter(mAdapter);
        // Both flags start true, so on first display both groups are open.
        if (isGroupOneOpen) {
            elListView.expandGroup(0);
        }
        if (isGroupTwoOpen) {
            elListView.expandGroup(1);
        }
        // Nothing is previewed yet, so the buy bar, the cancel button and both slot names start
        // hidden.
        rlMiterBuy.setVisibility(View.INVISIBLE);
        tvCancelProperty.setVisibility(View.INVISIBLE);
        tvUpperMiterName.setVisibility(View.INVISIBLE);
        tvMiddleMilterName.setVisibility(View.INVISIBLE);
        tvCancelProperty.setOnClickListener(this);
        mLayout.findViewById(R.id.me_property_back).setEnabled(true);
        mLayout.findViewById(R.id.me_property_back).setClickable(true);
        mLayout.findViewById(R.id.me_property_back).setFocusable(true);
        mLayout.findViewById(R.id.me_property_buy).setOnClickListener(this);
        mLayout.findViewById(R.id.me_property_back).setOnClickListener(this);
        getPersonInfo();
        getPropertyItems();
        // getPersonInfo, called just above, also loads an image into ivHeadImage from MeUserInfo.
        // This second load uses the stored user row and has a default placeholder.
        GlideUtil.loadImage(this, DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_image(), 1.0F, R.drawable.me_miter_default_image, ivHeadImage, null);
        elListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return mLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_property_cancel:
                // Previews can't be cleared while a purchase is pending, because setData later
                // marks buyingUpperItem and buyingMiddleItem as bought.
                if (isMitersInBuying) {
                    meActivity.showTipMessage(R.string.error_me_shop_in_buying);
                    return;
                }
                cancelItem();
                break;
            case R.id.me_property_buy:
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    ToastUtils.instance().showTextToast(R.string.me_no_network);
                    return;
                }
                // Not logged in: the flag is set and login is opened, so that onResume resets the
                // screen on return.
                if (!LoginUtil.isLogin(VivaApplication.getAppContext())) {
                    if (NetworkUtil.isNetConnected(getActivity())) {
                        isChangeLogin = true;
                        UserLoginActivityNew.invoke(getActivity());
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                    return;
                }
                if (isMitersInBuying) {
                    meActivity.showTipMessage(R.string.error_me_shop_in_buying);
                    return;
                }
                // Only slots holding an unbought item go into the request; a bought or empty slot
                // is sent as id 0 and adds nothing to the price. Example: an unbought upper item
                // at 30 and a bought middle item give the upper id, middleId 0 and a price of 30.
                // These locals hide the fields of the same name that showBackDialog uses.
                buyingUpperItem = null;
                buyingMiddleItem = null;
                int upperId = 0;
                int price = 0;
                PropertyItemBean upperItem = mTryingMiter.get(MITER_UPPER);
                if ((upperItem != null) && (!upperItem.isBought)) {
                    upperId = Integer.parseInt(upperItem.mPropertyId);
                    price += Integer.parseInt(upperItem.mValue);
                    buyingUpperItem = upperItem;
                }
                int middleId = 0;
                PropertyItemBean middleItem = mTryingMiter.get(MITER_MIDDLE);
                if ((middleItem != null) && (!middleItem.isBought)) {
                    middleId = Integer.parseInt(middleItem.mPropertyId);
                    price += Integer.parseInt(middleItem.mValue);
                    buyingMiddleItem = middleItem;
                }
                // A price equal to the balance is allowed; only a strictly larger price is
                // refused.
                if (price > mPersonGold) {
                    ToastUtils.instance().showTextToast(R.string.error_me_property_buy_balance);
                    return;
                }
                buyProperty(upperId, middleId);
                break;
            case R.id.me_property_back:
                // Stays disabled until the dialog's cancel button or onResume turns it back on, so
                // repeated taps can't open stacked dialogs.
                mLayout.findViewById(R.id.me_property_back).setEnabled(false);
                showBackDialog();
                break;
        }
    }

    /**
     * Owned items and items still for sale, both filled by parsePropertyFromData and handed to the
     * adapter.
     */
    private List<PropertyItemBean> mBoughtItems = new ArrayList<PropertyItemBean>(), mBuyItems = new ArrayList<PropertyItemBean>();

    /**
     * Fills each list with ten generated items named miter0 to miter9, each priced at its index;
     * the bought list gets type 0 and the buy list type 1.
     */
    private void getProperItems() {
        for (int i = 0; i < 10; i++) {
            PropertyItemBean item = new PropertyItemBean();
            item.mName = "miter" + i;
            item.mValue = i + "";
            item.mType = 0;
            mBoughtItems.add(item);

        }
        for (int i = 0; i < 10; i++) {
            PropertyItemBean item = new PropertyItemBean();
            item.mName = "miter" + i;
            item.mValue = i + "";
            item.mType = 1;
            mBuyItems.add(item);

        }
    }

    /**
     * 获取礼物数据
     */
    private void getPropertyItems() {
        // The wait dialog is shown before the request is sent to the presenter.
        showWaitDialog(R.string.me_property_shop_waiting_notice);
        mFragmentPresenter.getPropertyItems();
    }

    private void buyProperty(int upperId, int middleId) {
        if (upperId < 0 && middleId < 0) {
            return;
        }
        // The flag is set before the presenter is called, so cancel and buy stay blocked until
        // setMitersInBuying(false).
        isMitersInBuying = true;
        mFragmentPresenter.buyProperty(upperId, middleId);
    }

    public void setmPersonGold(int mPersonGold) {
        this.mPersonGold = mPersonGold;
    }

    /**
     * Besides onCreateView, this is the only place in the class that lifts the buying lock.
     */
    public void setMitersInBuying(boolean isMitersInBuying) {
        this.isMitersInBuying = isMitersInBuying;
    }

    /**
     * Applies a completed purchase. The current mPersonGold is saved to the database before the
     * getActivity check, so the balance is stored even when the fragment is detached and the UI is
     * left alone.
     */
    public void setData() {
        DAOFactory.getUserDAO().updateGold(mPersonGold);
        if (getActivity() == null) {
            return;
        }
        rlMiterBuy.setVisibility(View.INVISIBLE);
        // The isBought check keeps an item from being moved twice if setData runs again for the
        // same request.
        if (buyingUpperItem != null && !buyingUpperItem.isBought) {
            buyingUpperItem.isBought = true;
            // add(0, …) puts new purchases at the top. Middle is inserted after upper, so when
            // both are bought the middle item ends up first.
            mBoughtItems.add(0, buyingUpperItem);
            mBuyItems.remove(buyingUpperItem);
        }
        if (buyingMiddleItem != null && !buyingMiddleItem.isBought) {
            buyingMiddleItem.isBought = true;
            mBoughtItems.add(0, buyingMiddleItem);
            mBuyItems.remove(buyingMiddleItem);
        }
        tvPersonGold.setText(mPersonGold + "");
        // The previewed items stay in mTryingMiter but are now bought, so nothing is left to pay.
        tvTotalGold.setText("");
        mAdapter.setData(mBoughtItems, mBuyItems);
        mAdapter.notifyDataSetChanged();
        meActivity.showTipMessage(R.string.me_miter_buy_succes);
    }

    public void wearProperty(int upperId, int middleId) {
        mFragmentPresenter.wearProperty(upperId, middleId);
    }

    public void showTipMessage(int strId) {
        meActivity.showTipMessage(strId);
    }

    /**
     * For every selected bought item, first removes it from whichever slot already holds its id,
     * then passes it to setMiter. Without the removal, setMiter would treat it as a second tap and
     * empty the slot. With it, the item is placed back by type as a fresh preview. The upper slot
     * is checked before the middle one.
     */
    public void notifyData() {
        for (PropertyItemBean item : mBoughtItems) {
            if (item.isSelected) {
                PropertyItemBean oldItem = mTryingMiter.get("miter_upper");
                if (oldItem != null && oldItem.mPropertyId.equals(item.mPropertyId)) {
                    mTryingMiter.remove("miter_upper");
                } else {
                    PropertyItemBean oldItem2 = mTryingMiter.get("miter_middle");
                    if (oldItem2 != null && oldItem2.mPropertyId.equals(item.mPropertyId)) {
                        mTryingMiter.remove("miter_middle");
                    }
                }
                setMiter(item);
            }
        }
        mAdapter.setData(mBoughtItems, mBuyItems);
    }

    /**
     * Rebuilds both lists from the server JSON: data.haveGoods becomes bought items and
     * data.notHaveGoods items for sale. Because the lists are cleared first, a null reply leaves
     * them empty, and a JSONException stops parsing but keeps the items added before it.
     */
    public void parsePropertyFromData(String json) {
        mBoughtItems.clear();
        mBuyItems.clear();
        if (json == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONObject data = jsonObj.getJSONObject("data");
            JSONArray jsArray = data.getJSONArray("haveGoods");
            for (int i = 0; i < jsArray.length(); i++) {
                PropertyItemBean item = new PropertyItemBean();
                JSONObject obj = (JSONObject) jsArray.get(i);
                item.mName = obj.getString("name");
                // The price is read as a long, cast to int and stored as a string; setMiter,
                // onClick and showBackDialog parse these strings back with Integer.parseInt.
                item.mValue = String.valueOf((int) obj.getLong("price"));
                item.mImageUrl = obj.getString("img");
                item.mType = obj.getInt("type");
                item.mPropertyId = obj.getString("id");
                item.isBought = true;
                // A bought item whose id matches a worn item is marked selected. This depends on
                // getPersonInfo having set wearedUpperItem and wearedMiddleItem first.
                if (wearedUpperItem != null && wearedUpperItem.mPropertyId != null && wearedUpperItem.mPropertyId.equals(item.mPropertyId)) {
                    item.isSelected = true;
                } else if (wearedMiddleItem != null && wearedMiddleItem.mPropertyId != null && wearedMiddleItem.mPropertyId.equals(item.mPropertyId)) {
                    item.isSelected = true;
                }
                mBoughtItems.add(item);
            }
            JSONArray jsArrayb = data.getJSONArray("notHaveGoods");
            for (int i = 0; i < jsArrayb.length(); i++) {
                PropertyItemBean item = new PropertyItemBean();
                JSONObject obj = (JSONObject) jsArrayb.get(i);
                item.mName = obj.getString("name");
                item.mValue = String.valueOf((int) obj.getLong("price"));
                item.mImageUrl = obj.getString("img");
                item.mType = obj.getInt("type");
                item.mPropertyId = obj.getString("id");
                item.isBought = false;
                mBuyItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles an item in its slot: type 1 goes to the upper slot and any other type to the middle
     * slot. Tapping the item already in the slot empties it; otherwise the new item replaces the
     * old one, whose isSelected is cleared. The method then totals the unbought previews. Example:
     * an unbought upper at 20 and an unbought middle at 15 show 35 and reveal the buy bar.
     */
    public void setMiter(PropertyItemBean item) {
        int price = 0;
        boolean isNeedBuy = false;
        if (item.mType == 1) {
            PropertyItemBean oldUpper = mTryingMiter.get(MITER_UPPER);
            if (oldUpper != null) {
                oldUpper.isSelected = false;
            }
            mTryingMiter.remove(MITER_UPPER);
            // Items are compared by id, not by reference, so a separate object with the same id
            // also counts as a second tap.
            if ((oldUpper != null) && (oldUpper.mPropertyId.equals(item.mPropertyId))) {
                tvUpperMiterName.setVisibility(View.INVISIBLE);
                ivUpperMilter.setVisibility(View.INVISIBLE);
                item.isSelected = false;
            } else {
                mTryingMiter.put(MITER_UPPER, item);
                tvUpperMiterName.setVisibility(View.VISIBLE);
                tvUpperMiterName.setText(item.mName);
                ivUpperMilter.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, item.mImageUrl, 1.0F, ivUpperMilter, null);
            }
        } else {
            PropertyItemBean oldMiddle = mTryingMiter.get(MITER_MIDDLE);
            if (oldMiddle != null) {
                oldMiddle.isSelected = false;
            }
            mTryingMiter.remove(MITER_MIDDLE);
            if ((oldMiddle != null) && (oldMiddle.mPropertyId.equals(item.mPropertyId))) {
                tvMiddleMilterName.setVisibility(View.INVISIBLE);
                ivMiddleMilter.setVisibility(View.INVISIBLE);
                item.isSelected = false;
            } else {
                mTryingMiter.put(MITER_MIDDLE, item);
                tvMiddleMilterName.setVisibility(View.VISIBLE);
                tvMiddleMilterName.setText(item.mName);
                ivMiddleMilter.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this, item.mImageUrl, 1.0F, ivMiddleMilter, null);
            }
        }
        PropertyItemBean upper = mTryingMiter.get(MITER_UPPER);
        if ((upper != null) && (!upper.isBought)) {
            isNeedBuy = true;
            price += Integer.parseInt(upper.mValue);
        }
        PropertyItemBean middle = mTryingMiter.get(MITER_MIDDLE);
        if ((middle != null) && (!middle.isBought)) {
            isNeedBuy = true;
            price += Integer.parseInt(middle.mValue);
        }
        if (isNeedBuy) {
            tvTotalGold.setText(price + "");
            rlMiterBuy.setVisibility(View.VISIBLE);
        } else {
            rlMiterBuy.setVisibility(View.INVISIBLE);
        }
        // The cancel button is shown whenever any slot is filled, even if every preview is already
        // bought.
        if ((upper == null) && (middle == null)) {
            tvCancelProperty.setVisibility(View.INVISIBLE);
        } else {
            tvCancelProperty.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 取消新选择的物品
     */
    private void cancelItem() {
        // Clears isSelected on both previews, then empties the map. This also removes worn items
        // that getPersonInfo placed in the slots, so showBackDialog will then treat any worn slot
        // with an image as changed to empty.
        PropertyItemBean upper = mTryingMiter.get(MITER_UPPER);
        if (upper != null) {
            upper.isSelected = false;
        }
        PropertyItemBean middle = mTryingMiter.get(MITER_MIDDLE);
        if (middle != null) {
            middle.isSelected = false;
        }
        mTryingMiter.clear();
        tvTotalGold.setText("");
        tvUpperMiterName.setVisibility(View.INVISIBLE);
        tvMiddleMilterName.setVisibility(View.INVISIBLE);
        rlMiterBuy.setVisibility(View.INVISIBLE);
        tvCancelProperty.setVisibility(View.INVISIBLE);
        ivMiddleMilter.setVisibility(View.INVISIBLE);
        ivUpperMilter.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取用户礼物信息
     */
    private void getPersonInfo() {
        // Reads the cached user record; when it is null, nothing on the screen changes.
        MeUserInfo meUserInfo = DAOFactory.getUserDAO().getUserPropertyInfo();
        if (meUserInfo != null) {
            mPersonGold = meUserInfo.mCurrency;
            mPersonExp = meUserInfo.mExperence;
            tvPersonGold.setText(mPersonGold + "");
            if (meUserInfo.mUpper != null) {
                wearedUpperItem = meUserInfo.mUpper;
                // Worn items get price 0 and are marked bought and selected, so previewing them
                // never adds to the total.
                wearedUpperItem.mValue = "0";
                wearedUpperItem.isBought = true;
                wearedUpperItem.isSelected = true;
            }
            if (meUserInfo.mMiddle != null) {
                wearedMiddleItem = meUserInfo.mMiddle;
                wearedMiddleItem.mValue = "0";
                wearedMiddleItem.isBought = true;
                wearedMiddleItem.isSelected = true;
            }
            String imageUrl = meUserInfo.mImgUrl;
            GlideUtil.loadImage(getActivity(), imageUrl, 1.0F, ivHeadImage, null);
            mUserType = meUserInfo.mType;
            if (mUserType > 1) {
                mCircleExp.setCircleProgress(mPersonExp, false);
            } else {
                mCircleExp.setCircleProgress(mPersonExp, true);
            }
            // A worn item is previewed only when it has an image URL; showBackDialog uses the same
            // condition to decide whether an empty slot differs from what was worn.
            if (wearedUpperItem != null && !TextUtils.isEmpty(wearedUpperItem.mImageUrl)) {
                // Because setMiter toggles by id, a slot that already holds this same worn item is
                // emptied by this call. onResume clears mTryingMiter before syncUserInfo reaches
                // here.
                setMiter(wearedUpperItem);
            }
            if (wearedMiddleItem != null && !TextUtils.isEmpty(wearedMiddleItem.mImageUrl)) {
                setMiter(wearedMiddleItem);
            }
        }
    }

    /**
     * 点击返回按钮显示dialog
     */
    public void showBackDialog() {
        // Decides how to leave. A slot counts as unchanged when its preview has the worn item's
        // id, or when it is empty and no worn item with an image existed. If both slots are
        // unchanged the screen just closes. Otherwise bought previews are saved locally and worn
        // through the presenter, and an unbought preview first brings up a confirmation dialog.
        boolean isUpperLastWeared = false;
        boolean isMiddleLastWeared = false;
        upperId = 0;
        middleId = 0;
        PropertyItemBean upperMiter = mTryingMiter.get(MITER_UPPER);
        boolean isNeedSave = false;
        if (upperMiter != null) {
            if (!upperMiter.isBought) {
                isNeedSave = true;
            } else {
                // Only a bought preview gets an id. An unbought one leaves its id at 0 and sets
                // isNeedSave, which leads to the dialog below.
                upperId = Integer.parseInt(upperMiter.mPropertyId);
            }
            if (wearedUpperItem != null && wearedUpperItem.mPropertyId != null && wearedUpperItem.mPropertyId.equals(upperMiter.mPropertyId)) {
                isUpperLastWeared = true;
            } else {
                isUpperLastWeared = false;
            }
        } else {
            // An empty slot counts as unchanged only if nothing with an image was worn there.
            if ((wearedUpperItem != null) && (!TextUtils.isEmpty(wearedUpperItem.mImageUrl))) {
                isUpperLastWeared = false;

            } else {
                isUpperLastWeared = true;
            }
        }
        PropertyItemBean middleMiter = mTryingMiter.get(MITER_MIDDLE);
        if (middleMiter != null) {
            if (!middleMiter.isBought) {
                isNeedSave = true;
            } else {
                middleId = Integer.parseInt(middleMiter.mPropertyId);
            }
            if (wearedMiddleItem != null && wearedMiddleItem.mPropertyId != null && wearedMiddleItem.mPropertyId.equals(middleMiter.mPropertyId)) {
                isMiddleLastWeared = true;
            } else {
                isMiddleLastWeared = false;
            }
        } else {
            if ((wearedMiddleItem != null) && (!TextUtils.isEmpty(wearedMiddleItem.mImageUrl))) {
                isMiddleLastWeared = false;
            } else {
                isMiddleLastWeared = true;
            }
        }
        if (isUpperLastWeared && isMiddleLastWeared) {
            // When AppUtil.back returns true, the activity is finished as well.
            if (AppUtil.back(getFragmentManager())) {
                getActivity().finish();
            }
            return;
        }
        // Runs before each of the three wear paths below; it skips unbought previews and writes
        // nothing without network.
        saveTableItem(upperMiter, middleMiter);
        if (upperMiter == null && middleMiter == null) {
            // Both slots were emptied, so ids 0 and 0 are sent to take off everything.
            wearProperty(0, 0);
            if (AppUtil.back(getFragmentManager())) {
                getActivity().finish();
            }
            return;
        }
        if (!isNeedSave) {
            wearProperty(upperId, middleId);
            if (AppUtil.back(getFragmentManager())) {
                getActivity().finish();
            }
            return;
        }
        // Reached only when at least one preview is unbought. The dialog spans the configured
        // screen width minus 10 and sits at the bottom.
        mBackPrompt = new Dialog(getActivity(), R.style.person_info_dialog);
        mBackPrompt.setContentView(R.layout.me_property_back_dialog);
        WindowManager.LayoutParams params = mBackPrompt.getWindow().getAttributes();
        params.width = VivaApplication.config.getWidth() - 10;
        mBackPrompt.getWindow().setAttributes(params);
        // Cancel keeps the user on the screen with the previews intact and re-enables the back
        // button.
        mBackPrompt.findViewById(R.id.me_miter_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBackPrompt != null) {
                    mBackPrompt.dismiss();
                    mBackPrompt = null;
                }
                mLayout.findViewById(R.id.me_property_back).setEnabled(true);
            }
        });
        // Continue wears only the bought previews, using the ids stored in the fields when the
        // dialog opened; the unbought preview is dropped.
        mBackPrompt.findViewById(R.id.me_miter_continue).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBackPrompt != null) {
                    mBackPrompt.dismiss();
                    mBackPrompt = null;
                }
                wearProperty(upperId, middleId);
                if (AppUtil.back(getFragmentManager())) {
                    getActivity().finish();
                }
            }
        });
        mBackPrompt.getWindow().setGravity(Gravity.BOTTOM);
        // Outside taps can't close the dialog, because the back button stays disabled until cancel
        // is chosen.
        mBackPrompt.setCanceledOnTouchOutside(false);
        mBackPrompt.show();
    }

    /**
     * Writes each slot to the local user row through the content resolver, matched by login id, in
     * two separate updates. A bought item stores its id, name, url and type, an empty slot stores
     * blanks and type 0, and an unbought item leaves that slot's columns untouched. Exceptions are
     * printed and skipped, so one slot can be written while the other fails.
     */
    private void saveTableItem(PropertyItemBean upper, PropertyItemBean middle) {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            return;
        }
        if (upper == null || upper.isBought) {
            try {
                ContentValues updateValues = new ContentValues();
                if (upper == null) {
                    updateValues.put("miter_up_id", "");
                    updateValues.put("miter_up_name", "");
                    updateValues.put("miter_up_url", "");
                    updateValues.put("miter_up_type", 0);
                } else {
                    updateValues.put("miter_up_id", upper.mPropertyId);
                    updateValues.put("miter_up_name", upper.mName);
                    updateValues.put("miter_up_url", upper.mImageUrl);
                    updateValues.put("miter_up_type", upper.mType);
                }
                String where = "user_id =?";
                String[] selectionArgs = {"" + Login.getLoginId(VivaApplication.getAppContext())};
                getActivity().getContentResolver().update(VivaDBContract.USER_URI, updateValues, where, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (middle == null || middle.isBought) {
            try {
                ContentValues updateValues = new ContentValues();
                if (middle == null) {
                    updateValues.put("miter_middle_id", "");
                    updateValues.put("miter_middle_name", "");
                    updateValues.put("miter_middle_url", "");
                    updateValues.put("miter_middle_type", 0);
                } else {
                    updateValues.put("miter_middle_id", middle.mPropertyId);
                    updateValues.put("miter_middle_name", middle.mName);
                    updateValues.put("miter_middle_url", middle.mImageUrl);
                    updateValues.put("miter_middle_type", middle.mType);
                }
                String where = "user_id =?";
                String[] selectionArgs = {"" + Login.getLoginId(VivaApplication.getAppContext())};
                getActivity().getContentResolver().update(VivaDBContract.USER_URI, updateValues, where, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showWaitDialog(int waitTextResId) {
        VivaApplication.config.showDialogP(waitTextResId, getActivity());
    }

    /**
     * 第三方登录用户的名称，其他用户返回空串
     */
    public String getThirdNickName(UserInfoModel user) {
        // A null user or an empty name also returns the empty string, as does any user type other
        // than 2, 3 or 5.
        String userName = "";
        if (user != null && !TextUtils.isEmpty(user.getUser_name())) {
            if (user.getUser_type() == 5 || user.getUser_type() == 3
                    || user.getUser_type() == 2) {
                userName = user.getUser_name();
            }
        }
        return userName;
    }

    /**
     * Fetches user info on an io thread and delivers the result on the main thread. The returned
     * MeUserInfo is not used directly: on success the screen re-reads the local record through
     * getPersonInfo and reloads the item lists only for user types above 1.
     */
    @SuppressLint("CheckResult")
    private void syncUserInfo() {
        showWaitDialog(R.string.me_shop_sync_message);
        final String userName = getThirdNickName(DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication
                .getAppContext())));
        // just starts the chain; map ignores its argument and uses the captured userName, with
        // true, -1 and 0 as the remaining request arguments.
        Observable.just(userName).map(new Function<String, Result<MeUserInfo>>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                return new HttpHelper().getUserInfo(true, -1, userName, 0);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<MeUserInfo>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Result<MeUserInfo> userInfoResult) {
                // A failed call, a non-zero code or missing data leaves the screen as it is.
                // Errors are reported and the lists are loaded again in onError.
                if (userInfoResult != null && userInfoResult.getCode() == 0 && userInfoResult.getData() != null) {
                    MeUserInfo meUserInfo = userInfoResult.getData();
                    // Update the UI here
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getPersonInfo();
                            // mUserType was just refreshed by getPersonInfo, so this check uses
                            // the synced value.
                            if (mUserType > 1) {
                                getPropertyItems();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                ToastUtils.instance().showTextToast(R.string.me_no_network);
                getPersonInfo();
                getPropertyItems();
            }

            @Override
            public void onComplete() {

            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
