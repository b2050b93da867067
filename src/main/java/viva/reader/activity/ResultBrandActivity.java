/*
 * Hosts a ResultBrandFragment in the activity's frame and passes it the launch extras as its
 * arguments. The invoke overloads build those extras from a subscription, from subscription ids or
 * from a brand id. When extras exist, onCreate also builds a Subscription from the ids and adds it
 * to the arguments.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.ResultBrandFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.AppUtil;

public class ResultBrandActivity extends BaseFragmentActivity {
    public static boolean isFromHotMedia = false;
    Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            // The flag is added to the same bundle that becomes the fragment's arguments.
            bundleExtras.putBoolean("showtop", true);
            // Any missing key reads as 0. For example, the brand-id overload supplies none of
            // these keys, so that launch builds a subscription from zeros and keeps "brandid" in
            // the arguments.
            int id = bundleExtras.getInt("subid");
            int subType = bundleExtras.getInt("subtype");
            int userId = bundleExtras.getInt("userid");
            subscription = VivaApplication.getUser(this).newSubscription(id, subType, userId);
            bundleExtras.putSerializable("subscription_key", subscription);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new ResultBrandFragment();
        // With no extras at all, the fragment receives null arguments.
        fragment.setArguments(bundleExtras);
        ft.replace(R.id.activity_brand_frame, fragment);
        ft.commit();
        AppUtil.showBlackBackground(this);
    }

    /**
     * Copies the subscription's id, type and user id into the extras that onCreate reads back.
     */
    public static void invoke(Context context, Subscription subscription) {
        Intent intent = new Intent();
        intent.setClass(context, ResultBrandActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("subid", subscription.getId());
        mBundle.putInt("subtype", subscription.getType());
        mBundle.putInt("userid", subscription.getUser_id());
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }

    public static void invoke(Context context, int subId, int subType, int userid) {
        Intent intent = new Intent();
        intent.setClass(context, ResultBrandActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("subid", subId);
        mBundle.putInt("subtype", subType);
        mBundle.putInt("userid", userid);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }

    /**
     * Passes only the brand id, under a key that onCreate itself does not read.
     */
    public static void invoke(Context context, int brand_id) {
        Intent intent = new Intent();
        intent.setClass(context, ResultBrandActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("brandid", brand_id);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }
}
