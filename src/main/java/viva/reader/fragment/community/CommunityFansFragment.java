/*
 * Shows a paged list of a user's fans (followers) and keeps it in step with follow changes made
 * elsewhere. A LoadFansTask fetches the first page into friendsList, which the adapter shares.
 * handleFansResult then chooses the footer: a "load more" row for a full page of 20, padding
 * filler for a short page, or an empty view. Scrolling to the end while idle calls loadMore, which
 * fetches the next page on a plain thread and posts it back through handleMessage. Broadcasts, a
 * retry click, mListNotify and activity results reset the cursor or patch single entries.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.CommunityMasterAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

public class CommunityFansFragment extends BaseFragment implements Handler.Callback,
        View.OnClickListener, AbsListView.OnScrollListener, ScrollTabHolder {

    Handler handler;
    Context context;
    private ListView listView;
    private CommunityMasterAdapter adapter;
    private View errorFooter;
    private ImageView errorImage;
    private TextView errorText;
    private View progressBar;
    /**
     * The adapter is built on this same list, so every add or clear must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private List<Community_friendsList> friendsList = new ArrayList<Community_friendsList>();
    /**
     * Set once the server returns fewer than 20 entries or none. While true, reaching the list end
     * does not request another page.
     */
    private boolean allLoaded = false;
    /**
     * Prevents overlapping page requests and a second error footer. It is cleared before a request
     * or on first failure, and set again by handleMessage or a successful first load.
     */
    private boolean canLoadMore = true;
    private FansChangeReceiver followReceiver;
    private final String followAction = "change.follow.data";
    /**
     * Paging cursor sent with each request. It is 0 for the first page and replaced with the
     * server's oldTimeStamp after each page.
     */
    long oldTimeStamp = 0l;
    long newTimeStamp = 0l;
    int userType = -1;
    int uid = -1;
    private TaCommunityActivity taActivity = null;
    private IntentFilter followFilter = new IntentFilter(followAction);
    /**
     * Defaults to true when no argument is given. It decides whether a list header is added and
     * how the error and empty footers are padded.
     */
    private Boolean fromTaCommunity = true ;
    RestoreBroadCast restoreReceiver;
    CircularProgress footerProgress;
    TextView footerText;
    View loadingFooter;
    /**
     * Last list position seen on screen, written by onScroll and read when scrolling stops.
     */
    private int lastVisiblePosition;
    private View emptyFooter;
    private ScrollTabHolder scrollListener;
    private int tabPosition;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Kept only for the host activity type that can reload user info after a network retry.
        if (activity instanceof TaCommunityActivity) {
            taActivity = (TaCommunityActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // userType and uid stay -1 when no arguments are supplied, and they are sent as-is to the
         // server.
         Bundle bundle = getArguments();
        if (null != bundle) {
            userType = bundle.getInt("userType");
            uid = bundle.getInt("uid");
            fromTaCommunity = bundle.getBoolean("isFromTaCommunity", true);
        }
        IntentFilter filter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
        restoreReceiver = new RestoreBroadCast();
        // Paired with the unregister in onDestroyView, so each view creation registers exactly
        // once.
        getActivity().registerReceiver(restoreReceiver, filter);
        // Guards against a second registration of the follow receiver when the view is recreated
        // but the fragment is not destroyed.
        if (followReceiver != null) {
            LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext())
                    .unregisterReceiver(followReceiver);
        }
        followReceiver = new FansChangeReceiver();

        /**
         * 本地广播注册 注册跟随用户信息
         */
        LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext())
                .registerReceiver(followReceiver, followFilter);
        View view = inflater.inflate(R.layout.community_fans, container, false);
        listView = (ListView) view.findViewById(R.id.community_master_list_un);
        if (fromTaCommunity) {
            // Adds a header row, so list positions are offset by one from adapter positions.
            listView.addHeaderView(createHeaderView());
        }
        listView.setOnScrollListener(this);
        progressBar = view.findViewById(R.id.sign_progressbar);
        adapter = new CommunityMasterAdapter(friendsList, context, 1, VivaApplication.config.getDensity(), this, fromTaCommunity);
        listView.setAdapter(adapter);
        // Inflated up front but only added to the list after a full first page, so the scroll
        // handler can update its text and spinner.
        loadingFooter = LayoutInflater.from(context).inflate(R.layout.comment_loading, null, false);
        footerText = (TextView) loadingFooter.findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) loadingFooter.findViewById(R.id.comment_footer_progress);
        // Created on the main thread, so messages sent from loadMore's worker thread are handled
        // on the UI thread.
        handler = new Handler(this);
        // The first page loads as soon as the view exists; progressBar stays visible until the
        // task finishes.
        AppUtil.startTask(new LoadFansTask(), new Void[0]);
        return view;
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.vcomm_list_header, listView, false);
        // Height is set by the app config, so the header reserves the same space as the host's
        // collapsing header.
        VivaApplication.config.setNullLayoutHeight(headerView);
        return headerView;
    }


    /**
     * Loads or reloads the first page: it runs the request in the background, then in
     * onPostExecute either hands the data to handleFansResult or shows the retry footer.
     */
    private class LoadFansTask extends AsyncTask<Void, Void, Result<Community_master_Bean>> {

        @Override
        protected Result<Community_master_Bean> doInBackground(Void... params) {
            HttpHelper httpHelper = new HttpHelper();
            return httpHelper.getCommunityVFans(userType, oldTimeStamp, newTimeStamp, uid);
        }

        @Override
        protected void onPostExecute(Result<Community_master_Bean> result) {
            // A response counts as usable only with non-null data and code 0; anything else goes
            // to the error branch.
            if (result != null && result.getData() != null && result.getCode() == 0) {
                progressBar.setVisibility(View.GONE);
                handleFansResult(result);
            } else {
                progressBar.setVisibility(View.GONE);
                if(errorFooter != null) {
                    errorFooter.setVisibility(View.VISIBLE);
                }
                // The footer is inflated and added only on the first failure in a row. A later
                // failure just makes the existing footer visible again.
                if(canLoadMore) {
                    canLoadMore = false;
                    errorFooter = LayoutInflater.from(context).inflate(R.layout.net_connection_failed, null, false);
                    if (fromTaCommunity) {
                        if (isAdded()) {
                            errorFooter.measure(0, 0);
                            // This fills the screen below the header. For example, height 1920,
                            // footer 400, min header 200 and density 3 give 1920-400-200-60 = 1260
                            // px of bottom padding.
                            int paddingTop = (int) (VivaApplication.config.getHeight() - errorFooter.getMeasuredHeight()
                                    - getResources().getDimension(R.dimen.min_header_height) - 20.0f * VivaApplication.config.getDensity());
                            errorFooter.setPadding(0, 0, 0, paddingTop);
                        }
                    } else if (isAdded()) {
                        // Outside the host activity the footer is pushed down by three header
                        // heights instead.
                        int paddingTop = (int) (3 * getResources().getDimension(R.dimen.min_header_height));
                        errorFooter.setPadding(0, paddingTop, 0, 0);
                    }
                    errorImage = (ImageView)errorFooter.findViewById(R.id.discover_net_error_image);
                    errorText = (TextView)errorFooter.findViewById(R.id.discover_net_error_flush_text);
                    // Both the image and the text trigger the same retry in onClick.
                    errorImage.setOnClickListener(CommunityFansFragment.this);
                    errorText.setOnClickListener(CommunityFansFragment.this);
                    listView.addFooterView(errorFooter);
                }
            }
        }
    }

    /**
     * 解析“粉丝”数据；
     *
     * @param result HTTP请求结果
     */
    private void handleFansResult(Result<Community_master_Bean> result) {

        // Replaces the list with the first page rather than appending, because every path into
        // this method starts over from the first page.
        if (result.getData().getFriendsList() != null) {
            if (!listView.isShown()) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            oldTimeStamp = result.getData().getOldTimeStamp();
            if (friendsList.size() > 0) {
                friendsList.clear();
            }
            friendsList.addAll(result.getData().getFriendsList());
            // A successful first page reopens paging after any earlier failure.
            canLoadMore = true ;
            if(errorFooter != null) {
                // Old footers from a previous load are removed so that reloads do not stack them.
                listView.removeFooterView(errorFooter);
                progressBar.setVisibility(View.GONE);
            }
            if(emptyFooter != null){
                listView.removeFooterView(emptyFooter);
            }
            // Pages are 20 entries long. From 1 to 19 entries it is the last page, 20 or more
            // means more may follow, and 0 shows the empty view.
            if (friendsList.size() < 20&&friendsList.size()>0) {

                adapter.notifyDataSetChanged();
                allLoaded = true;
                //如果是用户个人中心跳转的作者粉丝页面
                if (fromTaCommunity && computeFillHeight() > 0) {
                    Community_friendsList friends = new Community_friendsList();
                    friends.setUid(-12138); // 占位项，用于填充剩余高度
                    friendsList.add(friends);
                    adapter.setHight(computeFillHeight());
                    adapter.notifyDataSetChanged();
                }
            } else if(friendsList.size()>=20){
                adapter.notifyDataSetChanged();

                // This footer is what the scroll handler updates while the next page loads.
                listView.addFooterView(loadingFooter);
            }else if(friendsList.size()<=0){
                allLoaded = true;
                emptyFooter = LayoutInflater.from(context).inflate(R.layout.community_empty, null, false);
                int paddingTop ;
                int paddingBottom ;
                if (fromTaCommunity){
                    if (isAdded()) {
                     emptyFooter.measure(0,0);
                      // Same sizing as the error footer, applied as bottom padding so the empty
                      // message sits under the header.
                      paddingTop = (int) (VivaApplication.config.getHeight()-emptyFooter.getMeasuredHeight()
                            -getResources().getDimension(R.dimen.min_header_height) -20.0f* VivaApplication.config.getDensity());
                        emptyFooter.setPadding(0,0,0,paddingTop);
                    }
            }else if (isAdded()) {
                    paddingTop = (int) (3 * getResources().getDimension(R.dimen.min_header_height));
                    paddingBottom = (int) (35 * getResources().getDimension(R.dimen.jingxuan_item_padding_l));
                    // A top padding of three header heights plus a negative bottom padding of 35
                    // item paddings.
                    emptyFooter.setPadding(0,paddingTop,0,-paddingBottom);
                }
                listView.addFooterView(emptyFooter);
            }
        }
    }

    /**
     * 滚动后返回顶部
     */
    public void toUp() {
        // Jumps to position 0, which is the header when one was added.
        listView.setSelection(0);
    }

    /**
     * 本地广播注销
     */
    @Override
    public void onDestroy() {
        // Only the local follow receiver is released here; the restore receiver is released in
        // onDestroyView.
        LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext())
                .unregisterReceiver(followReceiver);
        super.onDestroy();
    }
    /**
     * Reacts to the host activity's notify broadcast by starting the first page over.
     */
    public class RestoreBroadCast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (loadingFooter != null) {
                // The loading footer is dropped first so that handleFansResult can add it again
                // only if the new first page is full.
                listView.removeFooterView(loadingFooter);
            }
            oldTimeStamp = 0;
            allLoaded = false;
            AppUtil.startTask(new LoadFansTask(), new Void[0]);
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so the receiver lives only as long as the
        // view.
        getActivity().unregisterReceiver(restoreReceiver);
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter still refers to this list, so it is left empty rather than replaced.
        if (friendsList != null) {
            friendsList.clear();
        }
    }

    /**
     * Syncs this list with the host's collapsing header: it places the first row after the header
     * scrollHeight pixels from the top.
     */
    @Override
    public void adjustScroll(int scrollHeight, boolean isFirst) {
        // When the header is already collapsed (scrollHeight 0) and the list is scrolled past it,
        // the current position is kept.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }

        int getFirstVisiblePosition = listView.getFirstVisiblePosition();
        View firstVisibleItem = listView.getChildAt(0);
        int firstVisibleItemTop = firstVisibleItem != null ? firstVisibleItem.getTop() : 0;

        listView.setSelectionFromTop(1, scrollHeight);

        // On the first sync, a list scrolled beyond row 1 goes back to where it was, using the
        // saved top offset.
        if (isFirst && getFirstVisiblePosition > 1) {
            listView.setSelectionFromTop(getFirstVisiblePosition, firstVisibleItemTop);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    @Override
    public void hideHeader() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retries only when online. It hides the error footer, shows the spinner, reloads
                // page one and, inside the host activity, the user info too.
                if (NetworkUtil.isNetConnected(getActivity())) {
                    errorFooter.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new LoadFansTask(), new Void[0]);
                    if (taActivity != null) {
                        taActivity.reloadUserInfo();
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
    }


    private class FansChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts flagged isFans are applied; others are ignored.
            Community_friendsList friends = (Community_friendsList) intent.getSerializableExtra("friends");
            boolean isFans = intent.getBooleanExtra("isFans", false);
            if (isFans) {
                updateFollowState(friends, isFans);
            }
        }
    }


    /**
     * Finds the first entry with the same uid and copies the friend state onto it. The adapter is
     * refreshed even when no entry matches.
     */
    private synchronized void updateFollowState(Community_friendsList friends, boolean isFans) {
        for (int i = 0; i < friendsList.size(); i++) {
            Community_friendsList friend = friendsList.get(i);
            if (friends.getUid() == friend.getUid()) {
                friend.setFriends(friends.getFriends());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Fires when the scroll stops with the last visible position at or past the
                // adapter's last index.
                if (lastVisiblePosition >= adapter.getCount() - 1) {
                    if (!allLoaded && canLoadMore) {
                        if (NetworkUtil.isNetConnected(context)) {
                            footerText.setText(R.string.dataloading);
                            footerProgress.setVisibility(View.VISIBLE);
                            footerProgress.startSpinning();
                            loadMore();
                        } else {
                            // When offline, message 3 is posted after 100 ms so that handleMessage
                            // resets the footer, shows a toast and re-enables paging.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(3);
                                }
                            }, 100);
                        }
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int j, int k) {
        if (scrollListener != null) {
            scrollListener.onScroll(absListView, i, j, k, tabPosition);
        }
        // Position of the last visible row, counting header and footers. For example, first 5 with
        // 8 visible gives 12.
        lastVisiblePosition = i + j - 1;

    }


    /**
     * Fetches the next page with the current cursor on a worker thread. Every result is posted to
     * handleMessage, which re-enables paging: 0 for failure, 1 for data, 2 to drop the footer.
     */
    private void loadMore() {
        canLoadMore = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper helper = new HttpHelper();

                Result<Community_master_Bean> result = helper.getCommunityVFans(userType, oldTimeStamp, newTimeStamp, uid);
                if (result == null || result.getData() == null || result.getCode() != 0) {
                    handler.sendEmptyMessage(0);

                } else if (result.getCode() == 0 && result != null && result.getData() != null) {
                    List<Community_friendsList> masterlist = result.getData().getFriendsList();
                    if (masterlist != null && !masterlist.isEmpty()) {
                        // A short page ends paging. Message 2 removes the loading footer, and
                        // message 1 still delivers the rows.
                        if (masterlist.size() < 20) {
                            allLoaded = true;
                            handler.sendEmptyMessage(2);
                        }
                        // The cursor advances before the rows are appended on the main thread.
                        oldTimeStamp = result.getData().getOldTimeStamp();
                        Bundle b = new Bundle();
                        // The page is wrapped as the single element of a list so it fits in a
                        // Bundle; handleMessage unwraps element 0.
                        ArrayList list = new ArrayList();
                        list.add(masterlist);
                        b.putParcelableArrayList("list", list);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.setData(b);
                        handler.sendMessage(msg);
                        //结束刷新
                    } else {
                        // An empty page also ends paging and removes the footer.
                        allLoaded = true;
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }).start();

    }

    /**
     * Index passed back to the ScrollTabHolder so it can tell which tab scrolled.
     */
    public void setPosition(int position) {
        tabPosition = position;
    }

    public void setListener(ScrollTabHolder listener) {
        scrollListener = listener;
    }
    /**
     * Applies the results of loadMore and the offline case on the main thread. Every message,
     * known or not, ends with canLoadMore set true, and returning false leaves the message
     * available to other handling.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                 // Appends the page to the shared list and puts the footer back to its idle "load
                 // more" text.
                 List byMyNewsBean = (List) msg.getData().getParcelableArrayList("list").get(0);
                 friendsList.addAll(byMyNewsBean);
                 footerProgress.stopSpinning();
                 footerProgress.setVisibility(View.GONE);
                 footerText.setText(R.string.loadmoretext_comment);
                 adapter.notifyDataSetChanged();
                 break;
            // The request failed, so the footer is reset and a toast is shown. The cursor is
            // unchanged, so the next scroll retries the same page.
            case 0:
                 footerProgress.stopSpinning();
                 footerProgress.setVisibility(View.GONE);
                 footerText.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.magnotexsit);
                break;
            case 2:
                if (loadingFooter != null) {
                    listView.removeFooterView(loadingFooter);
                }
                break;
            case 3:
                footerProgress.stopSpinning();
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.network_disable);
                break;
            default:
                break;
        }
        canLoadMore = true;
        return false;
    }

    /**
     * Estimates the leftover screen height. adapter.getCount() minus one rows are counted, each
     * two row dimensions plus 13 dp plus 2 px. For example, 3 items, a 60 px dimension and density
     * 3 give 2 × 161 = 322, so 1920 - 322 - 200 - 60 = 1338. The result is 0 when the fragment is
     * not attached.
     */
    private int computeFillHeight() {
        int fillHeight = 0;
        if (isAdded()) {
            int totalHeight = 0 ;
            int count = adapter.getCount() ;
            for(int i = 1 , len = count ; i < len ; i++) {
                totalHeight = (int) (totalHeight + (getResources().getDimension(R.dimen.my_master_id_up_hight) + getResources().getDimension(R.dimen.my_master_id_up_hight) +
                        13* VivaApplication.config.getDensity() + 2));
            }
            float headerHeight = getResources().getDimension(R.dimen.min_header_height);
            fillHeight = (int) (VivaApplication.config.getHeight() - totalHeight - headerHeight - 20.0f* VivaApplication.config.getDensity());
        }
        return fillHeight;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Updates one entry's friend state only if all three extras are present, the position is
        // in range and its uid still matches.
        if (resultCode == Activity.RESULT_OK) {
            int isFriend = data.getIntExtra("isFriend", -1);
            int uid = data.getIntExtra("uid", -1);
            int isPisition = data.getIntExtra("isPosititon", -1);
            if (isFriend != -1 && uid != -1 && isPisition != -1 && isPisition < friendsList.size()) {
                if (uid == friendsList.get(isPisition).getUid()) {
                    friendsList.get(isPisition).setFriends(isFriend);
                    adapter.notifyDataSetChanged();
                }

            }

        }
        // The superclass is called for every result, not only RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public counterpart of RestoreBroadCast: it drops the loading footer, resets the cursor and
     * reloads the first page.
     */
    public void mListNotify() {
        if (loadingFooter != null) {
            listView.removeFooterView(loadingFooter);
        }
        oldTimeStamp = 0;
        // Same reload as the broadcast; allLoaded is also cleared so paging works again after
        // the refresh.
        allLoaded = false;
        AppUtil.startTask(new LoadFansTask(), new Void[0]);
    }

}
