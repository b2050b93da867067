/*
 * Shows one brand's magazines in an expandable list grouped by year and lets the user subscribe to
 * or unsubscribe from the brand. Magazines are loaded from the server in pages as the user scrolls
 * to the end. onCreate reads the brand id, starts the first page load and registers a local
 * receiver. MagazineLoadTask fetches each page on a background thread, matches it against local
 * downloads and appends it to the adapter. A table of downloaded magazine ids is shared by the
 * task, the download receiver and the adapter. The order label's text doubles as the subscription
 * state, and finish reads it to decide whether to resync subscriptions and return a result.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.BrandListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.Login;
import viva.reader.meta.brand.BrandGroupItem;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;

public class BrandListActivity extends BaseFragmentActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Extra key for the brand id; initViews reads it with a default of 0.
     */
    public static final String KEY_BRANDID = "KEY_FOR_BRAND_ID";
    private TextView backButton;
    private TextView titleView;

    private ExpandableListView listView;
    private LinearLayout groupTopper;
    private TextView groupTitle;
    private BrandListAdapter adapter;

    /**
     * Requested page size. The offset sent to the server is kept in loadedCount, and hasMore
     * together with loading decides whether another page may be requested.
     */
    private int pageSize = 50;
    private int loadedCount;
    private int brandId;
    private boolean hasMore = true;
    private boolean loading;
    /**
     * Group index of the row at the top of the list; onScroll updates the floating header only
     * when this changes.
     */
    private int currentGroup = -1;
    private int selectedGroup = -1;
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean showOrder;
    private TextView orderText;
    /**
     * Maps a magazine id to the marker "download" for magazines found among local downloads; it is
     * handed to the adapter after every change.
     */
    private Hashtable<String, String> downloadTypes = new Hashtable<String, String>();
    private DownloadReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazines);
        // initViews must run first because it reads brandId from the intent; before that the field
        // is still 0.
        initViews();
        loadMagazines(brandId, loadedCount, pageSize);

        // Local-only receiver for download updates; it is unregistered in finish and again in
        // onDestroy.
        IntentFilter filter = new IntentFilter(
                "download_action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                downloadReceiver, filter);
    }

    private void initViews() {
        String from = getIntent().getStringExtra("from");
        brandId = getIntent().getIntExtra(KEY_BRANDID, 0);
        listView = (ExpandableListView) findViewById(R.id.activity_magazines_listview);
        listView.setOnScrollListener(this);
        adapter = new BrandListAdapter(this);
        listView.setAdapter(adapter);
        backButton = (TextView) findViewById(R.id.activity_magazines_back_textView);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.activity_caption_title_textView);
        titleView.setText(getIntent().getStringExtra("brandname"));

        groupTopper = (LinearLayout) findViewById(R.id.magazine_list_group_toper);
        groupTitle = (TextView) findViewById(R.id.magazine_list_group_title);
        orderText = (TextView) findViewById(R.id.activity_brand_order_textView);
        if (showOrder) {
            orderText.setVisibility(View.VISIBLE);
            orderText.setOnClickListener(this);
        }
        AppUtil.showBlackBackground(BrandListActivity.this);
    }

    public static void invoke(Context context, int brandid, String brandname) {
        Intent intent = new Intent();
        intent.setClass(context, BrandListActivity.class);
        intent.putExtra(KEY_BRANDID, brandid);
        intent.putExtra("brandname", brandname);
        context.startActivity(intent);
    }

    public static void invokeResult(Activity activity, int brandid,
                                    String brandname) {
        Intent intent = new Intent();
        intent.setClass(activity, BrandListActivity.class);
        intent.putExtra(KEY_BRANDID, brandid);
        intent.putExtra("brandname", brandname);
        // The caller's simple class name is stored under from, and the result comes back to the
        // caller with request code 88.
        intent.putExtra("from", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent,
                88);
    }

    /**
     * The argument order (brand id, already loaded, page size) matches params[0], params[1] and
     * params[2] in fetchMagazines.
     */
    private void loadMagazines(int brandId, int alreadyLoaded, int size) {
        MagazineLoadTask task = new MagazineLoadTask();
        Integer[] args = new Integer[3];
        args[0] = brandId;
        args[1] = alreadyLoaded;
        args[2] = size;
        AppUtil.startTask(task, args);
    }
    
    /**
     * A duplicate id overwrites the same entry, so a magazine is recorded once however often it
     * matches.
     */
    public void addDownloadTypeToHashTable(String magId) {
        downloadTypes.put(magId + "", "download");
    }
    
    
    

    class MagazineLoadTask extends
            AsyncTask<Integer, Void, Result<ArrayList<MagazineItem>>> {
        /**
         * Obtained when the task is constructed; onPreExecute shows it and onLoadResult dismisses
         * it.
         */
        LoadingDialogFragment loadingDialog = LoadingDialogFragment
                .getLoadingDialogInstance();

        @Override
        protected Result<ArrayList<MagazineItem>> doInBackground(
                Integer... params) {
            return fetchMagazines(params);
        }

        protected Result<ArrayList<MagazineItem>> fetchMagazines(
                Integer... params) {
            HttpHelper helper = new HttpHelper();
            Result<ArrayList<MagazineItem>> result = helper.getMaglist(
                    params[0], params[1], params[2]);
            // Every stored download is compared by id with every magazine in the page, so the
            // check costs page size times download count.
            List<Download> mDownloadList = DAOFactory.getDownloadDAO().getAllDownload();
            
            ArrayList<MagazineItem> localList = (ArrayList<MagazineItem>) result
                    .getData();
            
            // Each fetch starts a fresh table, so it holds only ids matched in this page plus any
            // added later by download broadcasts, and the adapter receives that new table.
            downloadTypes = new Hashtable<String, String>();
            if (localList != null) {
                for (int i = 0; i < localList.size(); i++) {
                    MagazineItem magItem = localList.get(i);
                    for(int j=0;j<mDownloadList.size();j++){
                    	if(mDownloadList.get(j).getMagItem().getId().equals(magItem.getId())){
                    		addDownloadTypeToHashTable(magItem.getId());
                    	}
                    }
                    
                }
            }
            adapter.setDownloadTypes(downloadTypes);
            return result;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<MagazineItem>> result) {
            onLoadResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the request, so onScrollStateChanged cannot start a
            // second load while this one runs.
            loading = true;
            loadingDialog.show(getSupportFragmentManager(), "loadingdialog");
            super.onPreExecute();
        }

        protected void onLoadResult(Result<ArrayList<MagazineItem>> result) {
            if (result != null) {
                appendMagazines(result);
            } else {
                onLoadFailed();
            }
            // Cleared whether or not the load succeeded, so the next scroll to the end can request
            // again.
            loading = false;
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss1();
            }
        }
    }

    private void appendMagazines(Result<ArrayList<MagazineItem>> result) {
        if (result.getData() != null) {
            // A page of at least pageSize - 1 items (49 with the default 50) is taken to mean more
            // may follow; anything shorter stops paging.
            if (result.getData() != null
                    && result.getData().size() >= pageSize - 1) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // The offset grows by size + 1: a page of 49 moves it from 0 to 50, ready for the next
            // request.
            loadedCount += result.getData().size() + 1;
            adapter.appendGroup(result.getData());
            adapter.notifyDataSetChanged();
            int groupCount = adapter.getGroupCount();
            // Every group is expanded after each append, so the children count toward the flat
            // list positions used by onScroll and the end-of-list check.
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        }
    }

    private void onLoadFailed() {
        // 加载失败时不做处理
    }

    @Override
    protected void onDestroy() {
        if (downloadReceiver != null) {
            LocalBroadcastManager
                    .getInstance(BrandListActivity.this)
                    .unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {

	      // The label reads order or care when the brand is not subscribed, for example right
	      // after an unsubscribe in onClick. In that state subscriptions are reloaded on a
	      // separate thread, and RESULT_OK with the brand id goes back to a caller that used
	      // invokeResult.
	      if(orderText.getText().equals(getResources().getString(R.string.order))||
	    		  orderText.getText().equals(getResources().getString(R.string.care))){
	    	  new SubscriptionSyncThread(this).start();
	    	  Intent i = new Intent();
	    	  i.putExtra("brandId", brandId);
	    	  setResult(Activity.RESULT_OK, i);
	      }
        // Unregistered in finish as well as onDestroy, so the receiver is released on every path
        // that ends the activity.
        if (downloadReceiver != null) {
            LocalBroadcastManager
                    .getInstance(BrandListActivity.this)
                    .unregisterReceiver(downloadReceiver);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_magazines_back_textView:
                finish();
                break;

            case R.id.activity_brand_order_textView:
                // A subscription for this brand is built with type 2 and the login id; its type
                // then selects the labels and pingback fields below.
                Subscription subscription = VivaApplication.getUser(this).newSubscription(brandId, 2,
                        Login.getLoginId(this));
                // The label text decides the action: a cancel label means the brand is currently
                // subscribed, so this press unsubscribes.
                if (orderText.getText()
                        .equals(getResources().getString(R.string.cancel_order)) //取消订阅
                        || orderText.getText().equals(
                        getResources().getString(R.string.cancel_care))) {  // 取消关注
                    int result = VivaApplication.getUser(this)
                            .unSubscribe(subscription, this);
                    // Only a return value of 1 updates the count, label and selection and sends a
                    // pingback; any other value leaves the screen unchanged.
                    if (result == 1) {
                        subscription.setSubcount(subscription.getSubcount() - 1);
                        // Types 10 and 1 use the care wording; every other type uses the order
                        // wording.
                        if (subscription.getType() == 10 || subscription.getType() == 1) {
                            orderText.setText(R.string.care);
                            orderText.setSelected(true);
                            
                        } else {
                            orderText.setText(R.string.order);
                            orderText.setSelected(true);
                        }
                        
                        //取消关注
                        PingBackBean bean = null;
                        PingBackExtra extra = new PingBackExtra();
						if (subscription.getType() == 1) {
							bean = new PingBackBean(
									"00021008","","","");
							extra.setMap("e44", subscription.getName());
							extra.setMap("e48", ""+subscription.getId());
							extra.setMap("e61", "3");
							// e51 is 0 for an unsubscribe and 1 in the subscribe branch below.
							extra.setMap("e51", "0");
							bean.setJsonBeanExtra(extra);
						}else if (subscription.getType() == 2) {
							bean = new PingBackBean(
									"00021003","","","");
							extra.setMap("e48", ""+subscription.getId());
							extra.setMap("e44", subscription.getName());
							extra.setMap("e56", "1");
							extra.setMap("e51", "0");
							extra.setMap("e66", String.valueOf(subscription.getType()));
							bean.setJsonBeanExtra(extra);
						}
						PingBackUtil.JsonToString(bean, this);
                    }
                } else {  // 订阅，关注
                    int result = VivaApplication.getUser(this).subscribe(subscription, this,
                            getSupportFragmentManager());
                    if (result == 1) {
                        subscription.setSubcount(subscription.getSubcount() + 1);
                        if (subscription.getType() == 10 || subscription.getType() == 1) {
                            orderText.setText(R.string.cancel_care);
                        } else {
                            orderText.setText(R.string.cancel_order);
                        }
                        orderText.setSelected(false);
						// The subscribe branch uses one event code for all types; only the extra
						// fields differ, with the id under e53 for types 1 and 10 and under e42
						// for type 2.
						PingBackBean bean = new PingBackBean(
								"00021008","","","");
						PingBackExtra extra = new PingBackExtra(); 
						if (subscription.getType() == 1
								|| subscription.getType() == 10) {
							extra.setMap("e53",String.valueOf(subscription.getId()));
							extra.setMap("e44", subscription.getName());
							extra.setMap("e61", "3");
							extra.setMap("e66", String.valueOf(subscription.getType()));
							extra.setMap("e51", "1");
						}else  if (subscription.getType() == 2) {
							extra.setMap("e42", ""+subscription.getId());
							extra.setMap("e44", subscription.getName());
							extra.setMap("e56", "1");
							extra.setMap("e51", "1");
							extra.setMap("e66", String.valueOf(subscription.getType()));
						}
						bean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(bean, this);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        // Example: first visible 40 and 10 visible with 50 in total gives lastVisibleItem 50,
        // which equals totalItemCount and marks the end of the list.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        ExpandableListView expandableListView = (ExpandableListView) view;
        // The flat position under the list's top-left corner is turned into a group index through
        // the packed position; -1 means no row is there, and the header is left alone.
        int groupPosition = view.pointToPosition(0, 0);
        if (groupPosition != -1) {
            long pos = expandableListView
                    .getExpandableListPosition(groupPosition);
            groupPosition = ExpandableListView.getPackedPositionGroup(pos);
            if (adapter != null && adapter.getGroupCount() > 0) {
                if (currentGroup != groupPosition) {
                    // On the first group change the hidden header is made visible; after that only
                    // its year text changes.
                    if (groupTopper.getVisibility() == View.GONE) {
                        groupTopper.setVisibility(View.VISIBLE);
                        groupTitle
                                .setText(((BrandGroupItem) adapter
                                        .getGroup(groupPosition)).getYear());
                    } else {
                        groupTitle.setText(((BrandGroupItem) adapter
                                .getGroup(groupPosition)).getYear());
                    }
                }
            }
            currentGroup = groupPosition;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleItem == totalItemCount && hasMore && !loading) {
            loadMagazines(brandId, loadedCount, pageSize);
        }
    }


    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Download download = (Download) intent
                    .getParcelableExtra("download");
            if (download != null
                    && download.getStatus() == 103) {
                addDownloadTypeToHashTable(download.getMagItem().getId());
                adapter.setDownloadTypes(downloadTypes);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Reloads the user's subscriptions from the database so other screens see this page's change. */
    static class SubscriptionSyncThread extends Thread {
        private final Context context;

        SubscriptionSyncThread(BrandListActivity activity) {
            // Only the application context is kept, so the thread holds no reference to the
            // activity that is finishing.
            this.context = activity.getApplicationContext();
        }

        @Override
        public void run() {
            Login user = VivaApplication.getUser(context);
            // Replaces the user's in-memory subscription list with the one read for the current
            // login id.
            user.setmSubScription(DAOFactory.getSubscriptionDAO().getMySubscription(Login.getLoginId(context), user));
        }
    }
}
