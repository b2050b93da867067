/*
 * Shows the user's magazine subscriptions in two tabs, new issues and all issues, using a fixed
 * NewFragment and AllFragment pair. onCreate loads the logged-in user and starts MAsync. MAsync
 * fetches the subscription model over HTTP in the background, marks read issues, counts unread
 * ones and records which issues are fully downloaded. On the UI thread it then gives the data to
 * the fragments as arguments and shows the new tab, or shows a no-subscription or network-error
 * view; the loading overlay is hidden in every case. finish returns the unread count to the caller
 * with result code 100.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.me.subscription.AllFragment;
import viva.reader.fragment.me.subscription.NewFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;

public class SubscriptionActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = "SubscriptionActivity";

    /**
     * Index 0 is the new-issues tab and index 1 the all-issues tab; onClick, finish and MAsync all
     * depend on this order.
     */
    Fragment[] fragments = new Fragment[]{new NewFragment(), new AllFragment()};
    TextView textNew, textAll;
    RelativeLayout reLayoutLoading;

    public static void invoke(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, SubscriptionActivity.class);
        // Started for a result with request code 88; finish answers with code 100 and a count
        // extra.
        context.startActivityForResult(intent, 88);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        findViewById(R.id.activity_subscription_back_textView).setOnClickListener(this);
        textNew = (TextView) findViewById(R.id.me_sub_text_new);
        textAll = (TextView) findViewById(R.id.me_sub_text_all);
        textNew.setOnClickListener(this);
        textAll.setOnClickListener(this);
        textNew.setSelected(true);
        textAll.setSelected(false);
        reLayoutLoading = (RelativeLayout) findViewById(R.id.progress_container);
        // userInfo must be set before the task starts, because checkReadeType reads its id from
        // the background thread.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(SubscriptionActivity.this));
        myAS = new MAsync(this);
        // AppUtil.startTask is given an empty parameter array; doInBackground ignores its params.
        AppUtil.startTask(myAS, new String[0]);
    }

    UserInfoModel userInfo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fragments get every result, whichever tab is showing.
        fragments[0].onActivityResult(requestCode, resultCode, data);
        fragments[1].onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_subscription_back_textView:
                finish();
                break;
            case R.id.me_sub_text_new:
                // The fragment is replaced only when switching tabs, so tapping the active tab
                // does nothing.
                if (!textNew.isSelected()) {
                    AppUtil.replaceFrament(R.id.me_sub_framelayout, getSupportFragmentManager(), fragments[0], false);
                    textNew.setSelected(true);
                    textAll.setSelected(false);
                }
                break;
            case R.id.me_sub_text_all:
                if (!textAll.isSelected()) {
                    AppUtil.replaceFrament(R.id.me_sub_framelayout, getSupportFragmentManager(), fragments[1], false);
                    textAll.setSelected(true);
                    textNew.setSelected(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The unread count comes from NewFragment, where checkReadeType stored it; if the task has
        // not reached that step yet, the fragment's current value is used.
        int count = ((NewFragment) fragments[0]).getUnreadCount();
        intent.putExtra("count", count);
        this.setResult(100, intent);
        Log.d(TAG, "Subsc = " + count);
        // Cancels the fetch if it is still running, so a finished activity is not updated
        // afterwards.
        myAS.cancel(true);
        super.finish();
    }

    MAsync myAS = null;

    /**
     * Static, with an explicit reference to the activity, which it uses to reach the fragments and
     * views.
     */
    public static class MAsync extends AsyncTask<String, Void, Sub_Model> {

        SubscriptionActivity sA = null;
        Hashtable<String, String> ht = null;

        public MAsync(SubscriptionActivity sA) {
            super();
            this.sA = sA;

        }

        @Override
        protected Sub_Model doInBackground(String... params) {
            Result<Sub_Model> result = new HttpHelper().getSubModel();
            // A negative result code returns null, which onPostExecute shows as the network-error
            // view.
            if (result.getCode() < 0) {
                return null;
            }
            Sub_Model sM = result.getData();
            // No data means no subscriptions: an empty model marked not-subscribed makes
            // onPostExecute show the no-subscription text.
            if (sM == null) {
                sM = new Sub_Model(null);
                sM.setSub(false);
            } else {
                SubDataNew subDataNew = sM.getSubDataNew();
                // A model without the new-issues part is treated like a failed request and shows
                // the network error.
                if (null == subDataNew) {
                    return null;
                }
                ArrayList<SubNew> listNew = subDataNew.getNewList();
                // Read marks, the unread count and the download map are applied on this worker
                // thread, before onPostExecute hands arguments to the fragments.
                sA.checkReadeType(listNew);
                ((NewFragment) (sA.fragments[0])).setDownloadTypes(sA.checkDownloadType(listNew));
                sM = result.getData();
            }
            return sM;
        }

        @Override
        protected void onPostExecute(Sub_Model sModel) {
            if (null != sModel) {
                if (!sModel.isSub()) {
                    sA.findViewById(R.id.me_sub_text_nosub).setVisibility(View.VISIBLE);
                } else {
                    // Arguments are set before replaceFrament attaches fragments[0], so the new
                    // tab has its data when it is shown.
                    Bundle bunN = new Bundle();
                    bunN.putParcelable("new", sModel.getSubDataNew());
                    sA.fragments[0].setArguments(bunN);

                    Bundle bunA = new Bundle();
                    bunA.putParcelable("all", sModel.getSubDataAll());
                    sA.fragments[1].setArguments(bunA);
                    sA.findViewById(R.id.me_sub_top_selector).setVisibility(View.VISIBLE);
                    AppUtil.replaceFrament(R.id.me_sub_framelayout, sA.getSupportFragmentManager(), sA.fragments[0], false);
                }
            } else {
                sA.findViewById(R.id.me_sub_img_neterr).setVisibility(View.VISIBLE);
            }
            // Runs on every outcome, so the loading overlay never stays up after the task
            // completes.
            sA.reLayoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Marks an issue as read when its stored bookmark for this user and magazine is above -1. The
     * unread count starts at the list size and drops once for each read issue, e.g. 5 issues with
     * 2 bookmarked gives 3.
     */
    public void checkReadeType(ArrayList<SubNew> listNew) {
        int count = listNew.size();
        for (int i = 0; i < listNew.size(); i++) {
            SubNew subNew = listNew.get(i);
            if (SharedPreferencesUtil.getBookmark(SubscriptionActivity.this, userInfo.getId(), subNew.getMagId() + "") > -1) {
                count--;
                subNew.setReadType(true);
            }
        }
        ((NewFragment) SubscriptionActivity.this.fragments[0]).setUnreadCount(count);
    }

    /**
     * Maps the magazine id as a string to "download" for each issue whose download record has
     * status 103. Issues with no record, or with a record whose magazine item id is null, are
     * skipped, e.g. ids 7 and 9 with only 9 at status 103 give {"9": "download"}.
     */
    public Hashtable<String, String> checkDownloadType(ArrayList<SubNew> list) {
        Hashtable<String, String> htDownloadType = new Hashtable<String, String>();
        for (SubNew subNew : list) {
            Download download = DAOFactory.getDownloadDAO().getDownload(subNew.getMagId() + "");
            if (download == null || download.getMagItem().getId() == null) {
                continue;
            } else {
                if (download.getStatus() == 103) {
                    htDownloadType.put(subNew.getMagId() + "", "download");
                }
            }
        }
        // 下载过的订阅号
        return htDownloadType;
    }

}
