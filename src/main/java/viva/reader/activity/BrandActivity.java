/*
 * Hosts a single BrandFragment for one subscription, opened through a set of static invoke
 * overloads that each put different extras into the launching Intent. onCreate reads the
 * subscription id, type, user id and source code from those extras and builds a Subscription from
 * them. It then passes the whole bundle, with the added entries, to the fragment as its arguments.
 * The back key is offered to the fragment first. finish can reopen the home tab when the screen
 * was reached from a web link and that tab is not running.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.BrandFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.AppUtil;

public class BrandActivity extends BaseFragmentActivity {
    private BrandFragment brandFragment;
    /**
     * Static, and written only by the invoke overloads that take ishotmedia; the other overloads
     * leave the value from the previous launch in place.
     */
    public static boolean isFromHotMedia = false;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        // Missing keys read as 0. A launch through invoke(context, brandId), which sets only
        // brandid, therefore yields id, type and user id all 0 here.
        int subId = 0;
        int subType = 0;
        int userId = 0;
        int fromWhere = 0;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            subId = bundle.getInt("subid");
            subType = bundle.getInt("subtype");
            userId = bundle.getInt("userid");
            fromWhere = bundle.getInt("fromWhere");
        } else {
            // Without extras a fresh bundle is still built, so the fragment always receives
            // showtop, fromWhere and subscription_key.
            bundle = new Bundle();
        }

        bundle.putBoolean("showtop", true);
        bundle.putInt("fromWhere", fromWhere);
        // This subscription overwrites any subscription_key the caller put in the extras, such as
        // the one from the seven-argument invoke; other caller keys such as tagId, frommagremit
        // and brandid reach the fragment unchanged.
        subscription = VivaApplication.getUser(this).newSubscription(subId, subType,
                userId);
        bundle.putSerializable("subscription_key", subscription);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        brandFragment = new BrandFragment();
        brandFragment.setArguments(bundle);
        ft.replace(R.id.activity_brand_frame, brandFragment);
        ft.commit();
        AppUtil.showBlackBackground(BrandActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        // The home tab is started through the application context only when both conditions hold;
        // the flag is cleared on every finish, so a later finish does not repeat the relaunch.
        if (VivaApplication.config.isFromH5Link && !VivaApplication.isTabHomeRunning) {
            TabHome.invokeFromHTML(VivaApplication.getAppContext());
        }
        VivaApplication.config.isFromH5Link = false;
    }

    public static void invoke(Context context, Subscription sub, boolean ishotmedia) {
        // Same as calling the four-argument overload with fromWhere 0; both store frommagremit as
        // false.
        invoke(context, sub, ishotmedia, false, 0);
    }

    public static void invoke(Context context, Subscription sub, boolean ishotmedia, int fromWhere) {
        isFromHotMedia = ishotmedia;
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", (int) sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        bundle.putBoolean("frommagremit", false);
        bundle.putInt("fromWhere", fromWhere);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void invoke(Context context, Subscription sub, boolean ishotmedia, boolean ismagremit, int fromWhere) {
        isFromHotMedia = ishotmedia;
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", (int) sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        bundle.putBoolean("frommagremit", ismagremit);
        bundle.putInt("fromWhere", fromWhere);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Stores fromFree under the fromWhere key, sets no frommagremit entry and leaves
     * isFromHotMedia untouched.
     */
    public static void invoke(Context context, Subscription sub, int fromFree) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", (int) sub.getId());
        bundle.putInt("subtype", sub.getType());
        bundle.putInt("userid", sub.getUser_id());
        bundle.putInt("fromWhere", fromFree);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void invoke(Context context, int subId, int subType,
                              int userId) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", subId);
        bundle.putInt("subtype", subType);
        bundle.putInt("userid", userId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void invoke(Context context, int subId, int subType, int userId, int fromWhere) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", subId);
        bundle.putInt("subtype", subType);
        bundle.putInt("userid", userId);
        bundle.putInt("fromWhere", fromWhere);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The sub passed here travels in the extras, but onCreate replaces subscription_key with one
     * rebuilt from subId, subType and userId.
     */
    public static void invoke(Context context, Subscription sub, int subId, int subType, int userId, int fromWhere, int tagId) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subid", subId);
        bundle.putInt("subtype", subType);
        bundle.putInt("userid", userId);
        bundle.putInt("fromWhere", fromWhere);
        bundle.putInt("tagId", tagId);
        bundle.putSerializable("subscription_key", sub);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only brandid is set, so onCreate builds its subscription from zeros and brandid reaches the
     * fragment only through its arguments.
     */
    public static void invoke(Context context, int brandId) {
        Intent intent = new Intent();
        intent.setClass(context, BrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("brandid", brandId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed either way: if the fragment returns true the activity stays open,
            // otherwise it finishes. Other keys get the default handling.
            if (brandFragment.onShareFragmentShow()) {
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
