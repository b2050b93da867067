/*
 * Shows one page of the relationship list, either subscriptions or readers depending on the
 * "subscriptionOrReader" argument, for the uid argument. Each request runs on an RxJava io thread
 * and is handled on the main thread. A first load fills the list or switches to the empty or
 * failed view. A load-more appends the next page, using oldTimeStamp as the paging cursor, and
 * reaching the list end while idle is what starts one. enableLoad is turned off while a request is
 * in flight and set again from how many rows the last page added. EventBus events and changeList
 * calls from the host update an item's follow status in place, and refreshNum sends the total
 * count up to the hosting activity.
 */
package viva.reader.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.mine.adapter.SubscriptionAndReaderAdapter;
import viva.reader.mine.bean.EventData;
import viva.reader.mine.template.TemplateSubscriptionAndReaderView;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.widget.EmptyLayout;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListViewFooter;

public class SubscriptionAndReaderFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, TemplateSubscriptionAndReaderView.ChangeListListener {

    /**
     * The first page counts as full at 20 rows and each later page at 10 rows; a full page is
     * taken to mean more data may follow.
     */
    private static final int LOAD_PAGES_NUMBER_FIRST = 20;
    private static final int LOAD_PAGES_NUMBER_AT_A_TIME = 10;
    private int type;
    private Context context;
    /**
     * Paging cursor: oldTimeStamp starts at 0 for a first load and is set from each response, and
     * both values are sent with every request.
     */
    private long oldTimeStamp = 0, newTimeStamp = 0;
    private long mUid = -1;

    private List<Community_friendsList> mList;
    /**
     * List size after the last successful load, used to measure how many rows the next page added.
     */
    private int mCurrentListSize;
    private ListView mListView;
    /**
     * Index of the last visible row, updated in onScroll and read in onScrollStateChanged.
     */
    private int lastVisibleIndex;
    /**
     * Gate for load-more; it is cleared on subscribe so that scrolling during a request cannot
     * start a second one.
     */
    private boolean enableLoad;
    private XListViewFooter mFooterView;
    private SubscriptionAndReaderAdapter mAdapter;
    private boolean isSelf = true;

    private View mProgressView;
    private EmptyLayout mEmptyLayout;
    private LinearLayout mConnectionFailedLayout;
    private TextView mFlushView;

    /**
     * The int uid is widened to long because the activity reads "uid" with getLongExtra.
     */
    public static void invoke(Context context, int type, int uid) {
        Intent intent = new Intent(context, SubscriptionAndReaderActivity.class);
        intent.putExtra("subscriptionOrReader", type);
        intent.putExtra("uid", (long) uid);
        context.startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the later calls; onAttach runs before onCreate, so initData can already use it
        // to compute isSelf.
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onEvent.
        EventBus.getDefault().register(this);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription_and_reader, null);
        initView(rootView);
        // Loads on every view creation, so a rebuilt view fetches again from the first page.
        oldTimeStamp = 0;
        loadData();
        return rootView;
    }

    private void loadData() {
        if (type == SubscriptionAndReaderActivity.SUBSCRIPTION) {
            loadSubscriptionData(false);
        } else if (type == SubscriptionAndReaderActivity.READER) {
            loadReaderData(false);
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("subscriptionOrReader", SubscriptionAndReaderActivity.SUBSCRIPTION);
            // A missing uid defaults to 0 here.
            mUid = bundle.getLong("uid", 0);
        }
        mList = new ArrayList<>();
        isSelf = Login.getLoginId(context) == mUid;
    }

    private void initView(View contentView) {
        mListView = (ListView) contentView.findViewById(R.id.lv_activity_subscription_and_reader_subscription);
        mListView.setOnScrollListener(this);
        mAdapter = new SubscriptionAndReaderAdapter(context, mList);
        mListView.setAdapter(mAdapter);

        mProgressView = contentView.findViewById(R.id.sign_progressbar);

        mFooterView = new XListViewFooter(context);

        mEmptyLayout = (EmptyLayout) contentView.findViewById(R.id.layout_empty);
        if (type == SubscriptionAndReaderActivity.SUBSCRIPTION) {
            mEmptyLayout.setTip(getResources().getString(R.string.never_ever_subscribed));
        } else if (type == SubscriptionAndReaderActivity.READER) {
            mEmptyLayout.setTip(getResources().getString(R.string.nobody_subscribe));
        }
        mConnectionFailedLayout = (LinearLayout) contentView.findViewById(R.id.layout_connection_failed);
        mFlushView = (TextView) contentView.findViewById(R.id.discover_net_error_flush_text);
        mFlushView.setOnClickListener(this);
        TextView textView = ((TextView) contentView.findViewById(R.id.discover_net_error_network_text));
        textView.setText(R.string.network_problems);
    }


    /**
     * isLoadMore picks between the footer spinner and the full-screen progress, and between
     * appending and replacing the list. The map step runs the blocking HTTP call on the io
     * scheduler, while onSubscribe runs on the calling main thread before that call.
     */
    private void loadSubscriptionData(boolean isLoadMore) {
        Observable.just("").map(new Function<String, Result<Community_master_Bean>>() {
            @Override
            public Result<Community_master_Bean> apply(@NonNull String s) throws Exception {
                // 0 when viewing the own list, 1 otherwise
                int isSelf = SubscriptionAndReaderFragment.this.isSelf == true ? 0 : 1;
                return new HttpHelper().getCommunityFriends(isSelf, oldTimeStamp, newTimeStamp, mUid);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Community_master_Bean>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        enableLoad = false;
                        if (isLoadMore) {
                            mFooterView.setLoadingMore();
                        } else {
                            mProgressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<Community_master_Bean> result) {
                        if (!isLoadMore) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        // A code of 0 with a non-empty list is success. A code of 0 with an empty
                        // or missing list ends paging, or shows the empty view on a first load.
                        // Any other code, or a null result, counts as a failure.
                        if (result != null && result.getCode() == 0) {
                            if (result.getData() != null && result.getData().getFriendsList().size() > 0) {
                                if (isLoadMore) {
                                    loadMoreSucceed(result.getData());
                                } else {
                                    succeed(result.getData());
                                }
                            } else {
                                if (isLoadMore) {
                                    cannotLoadMore();
                                } else {
                                    showEmptyView();
                                }
                            }

                        } else {
                            if (isLoadMore) {
                                loadMoreFail();
                            } else {
                                showConnectionFailedView();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (isLoadMore) {
                            loadMoreFail();
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            showConnectionFailedView();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Mirrors loadSubscriptionData step for step; only the HTTP call differs, fetching readers
     * instead of subscriptions.
     */
    private void loadReaderData(boolean isLoadMore) {
        Observable.just("").map(new Function<String, Result<Community_master_Bean>>() {
            @Override
            public Result<Community_master_Bean> apply(@NonNull String s) throws Exception {
                // 0 when viewing the own list, 1 otherwise
                int isSelf = SubscriptionAndReaderFragment.this.isSelf == true ? 0 : 1;
                return new HttpHelper().getCommunityVFans(isSelf, oldTimeStamp, newTimeStamp, mUid);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Community_master_Bean>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        enableLoad = false;
                        if (isLoadMore) {
                            mFooterView.setLoadingMore();
                        } else {
                            mProgressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<Community_master_Bean> result) {
                        if (!isLoadMore) {
                            mProgressView.setVisibility(View.GONE);
                        }

                        if (result != null && result.getCode() == 0) {
                            if (result.getData() != null && result.getData().getFriendsList().size() > 0) {
                                if (isLoadMore) {
                                    loadMoreSucceed(result.getData());
                                } else {
                                    succeed(result.getData());
                                }
                            } else {
                                if (isLoadMore) {
                                    cannotLoadMore();
                                } else {
                                    showEmptyView();
                                }
                            }

                        } else {
                            if (isLoadMore) {
                                loadMoreFail();
                            } else {
                                showConnectionFailedView();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (isLoadMore) {
                            loadMoreFail();
                        } else {
                            mProgressView.setVisibility(View.GONE);
                            showConnectionFailedView();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void loadMoreFail() {
        // enableLoad is switched back on after a failed page, so the next scroll to the end
        // retries that page.
        canLoadMore();//加载失败后，还可以继续加载
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }

    private void canLoadMore() {
        enableLoad = true;
        mFooterView.setLoadMoreInit();
    }

    private void cannotLoadMore() {
        enableLoad = false;
        mFooterView.setNoLoadMore();
    }

    /**
     * 加载更多成功
     */
    private void loadMoreSucceed(Community_master_Bean bean) {
        //刷新 订阅数
        refreshNum(bean.getAmount());
        oldTimeStamp = bean.getOldTimeStamp();
        ArrayList<Community_friendsList> aList = bean.getFriendsList();
        // Updating oldTimeStamp before this check means the cursor still advances when the page is
        // empty.
        if (aList == null || aList.size() == 0) {
            cannotLoadMore();
            return;
        }
        mList.addAll(bean.getFriendsList());
        // Rows added by this page decide whether paging continues: with 20 rows before, 10 added
        // leaves a difference of 10, which keeps paging on, while 7 added gives 7 and stops it.
        if (((mList.size() - mCurrentListSize) >= LOAD_PAGES_NUMBER_AT_A_TIME)) {
            canLoadMore();
        } else {
            cannotLoadMore();
        }
        // The baseline is recorded after the comparison so that the next page is measured from
        // here.
        mCurrentListSize = mList.size();
        mAdapter.notifyDataSetChanged();
    }

    private void succeed(Community_master_Bean bean) {
        //刷新 订阅数
        refreshNum(bean.getAmount());

        oldTimeStamp = bean.getOldTimeStamp();
        //关注的人
        if (mList.size() > 0) {
            // A first load replaces the list instead of appending, so a retry or a rebuilt view
            // does not show duplicates.
            mList.clear();
        }
        ArrayList<Community_friendsList> aList = bean.getFriendsList();
        if (aList == null || aList.size() == 0) {
            showEmptyView();
            return;
        }
        mList.addAll(aList);
        mCurrentListSize = mList.size();
        // For example, 20 rows enable load-more, while 15 rows show that everything has already
        // arrived.
        if (mList.size() >= LOAD_PAGES_NUMBER_FIRST) {
            canLoadMore();
        } else {
            cannotLoadMore();
        }
        // The list has to be made visible again, since an earlier empty or failed state hid it.
        mListView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    private void showConnectionFailedView() {
        mEmptyLayout.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * All three views are hidden so that only the progress shown by the next load's onSubscribe
     * remains visible during a retry.
     */
    private void noShowConnectionFailedView() {
        mEmptyLayout.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.discover_net_error_flush_text) {
            noShowConnectionFailedView();
            loadData();

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Fires once scrolling stops with the last row in view: with firstVisible 5 and
        // visibleCount 8, lastVisibleIndex is 12, which triggers when the adapter holds 13 rows or
        // fewer.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex >= mAdapter.getCount() - 1) {
            if (enableLoad) {
                if (NetworkUtil.isNetConnected(context)) {
                    if (type == SubscriptionAndReaderActivity.SUBSCRIPTION) {
                        loadSubscriptionData(true);
                    } else if (type == SubscriptionAndReaderActivity.READER) {
                        loadReaderData(true);
                    }
                } else {
                    // Offline, the footer is reset and enableLoad stays true, so a later scroll
                    // can try again.
                    mFooterView.setLoadMoreInit();
                    ToastUtils.instance().showTextToast(R.string.network_disable);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int allItemCount) {
        lastVisibleIndex = firstVisible + visibleCount - 1;
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null)
            return;
        // Only follow-status events carrying EventData are handled; the matching row's friends
        // flag becomes 1 when subscribed and 0 when not, and the list redraws.
        if (event.getEventId() == VivaEventID.PERSONAL_OREDER_ACTION) {
            Object object = event.getData();
            if (object == null || !(object instanceof EventData)) {
                return;
            } else {
                EventData eventData = (EventData) object;
                int positon = findChangedItemPosition(eventData.getUid());
                if (positon < 0) {
                    return;
                }
                int status = eventData.getIsSubscribed() ? 1 : 0;
                mList.get(positon).setFriends(status);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear scan that returns the first row whose uid matches, or -1 when that user is not in the
     * list.
     */
    private int findChangedItemPosition(long uid) {
        for (int i = 0; i < mList.size(); i++) {
            if (uid == mList.get(i).getUid()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 修改关注列表
     */
    @Override
    public void changeList(int position, int status) {
        // Sets the status on the row at this position; the list is not redrawn here.
        if (mList == null)
            return;
        Community_friendsList bean = mList.get(position);
        if (bean == null)
            return;
        bean.setFriends(status);
    }

    /**
     * 刷新 Activity的 订阅数
     */
    public void refreshNum(int num) {
        // Counts are forwarded only when the host is SubscriptionAndReaderActivity, and type picks
        // which header count is updated.
        if (context == null || !(context instanceof SubscriptionAndReaderActivity)) {
            return;
        }
        if (type == SubscriptionAndReaderActivity.SUBSCRIPTION) {
            ((SubscriptionAndReaderActivity) context).refreshSubNum(num);
        } else if (type == SubscriptionAndReaderActivity.READER) {
            ((SubscriptionAndReaderActivity) context).refreshReaderNum(num);
        }
    }
}
