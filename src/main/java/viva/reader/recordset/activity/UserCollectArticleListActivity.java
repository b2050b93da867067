/*
 * Shows a paged list of collected articles fetched through HttpApiCollection, with
 * pull-to-refresh, a footer that loads further pages, and swipe menus that add an item to an album
 * set, share it or delete it. Three flags mark a first load, a refresh or a load-more in progress:
 * refresh and loadMore return while any of them is set, and every request outcome ends in
 * loadComplete, which clears them. mCurrentPageSize is both the offset sent with each request and
 * the signal drawViews uses to replace or append. EventBus events keep the list in step with
 * collect changes made elsewhere, and local deletes reset the offset to the list size.
 */
package viva.reader.recordset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;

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
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.api.HttpApiCollection;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.adapter.CollectArticleListAdapter;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.AddAlbumSetDialog;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.recordset.widget.EmptyLayout;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenu;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenuCreator;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenuItem;
import viva.reader.recordset.widget.swipemenulistview.SwipeMenuListView;
import viva.reader.util.CommonUtils;
import viva.reader.util.ShareUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.XListView;

/**
 * Also the click listener for the back button and the network-retry text, both dispatched by id in
 * onClick.
 */
public class UserCollectArticleListActivity extends BaseFragmentActivity implements View.OnClickListener {

    private SwipeMenuListView mArticleLv;
    private EmptyLayout mEmptyLayout;
    private LinearLayout mConnectionFailedLayout;
    private RelativeLayout mProgressLayout;
    private CollectArticleListAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter in initDatas, so every change here is
     * followed by notifyDataSetChanged. Each entry is the first TopicItem of one received block.
     */
    private List<TopicItem> mArticles = new ArrayList<>();
    /**
     * Set on every scroll from the first visible position plus the visible count minus one. It is
     * read when scrolling stops, to decide whether the end of the list was reached.
     */
    private int mLastVisibleIndex;
    // 加载更多的footerView
    private View mFooterView;
    private CircularProgress mLoadMoreProgress;
    private TextView mLoadMoreTv;
    /**
     * Whether mFooterView is attached to the list. It also marks whether more pages may exist:
     * loadMore returns at once while it is false.
     */
    private boolean mHasFooterView = false;
    private final static int INIT_PAGE = 0;
    /**
     * Despite the name, this is a running count of blocks received, used as the request offset. A
     * first page of 10 blocks moves it from 0 to 10, and a second page of 10 moves it to 20.
     * INIT_PAGE means the next result replaces the list instead of extending it.
     */
    private int mCurrentPageSize = 0;
    /**
     * Set by init and flush, cleared by loadComplete. While it is true, refresh and loadMore are
     * ignored.
     */
    private boolean mIsInFirtLoad = false;
    private boolean mIsInRefresh = false;
    private boolean mIsInLoadMore = false;
    private TextView tvFlush;

    public static void invoke(Context context) {
        Intent i = new Intent(context, UserCollectArticleListActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collect_article_list);

        initViews();
        initDatas();

        // Registered after the views and the first request are set up, because event handlers
        // touch mArticles, mAdapter and the list view. Unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {

        findViewById(R.id.btn_back).setOnClickListener(this);

        mArticleLv = (SwipeMenuListView) findViewById(R.id.lv_collect_article);
        // The list's own pull-to-load is off, so its onLoadMore callback stays empty. Further
        // pages come from the footer click and the scroll listener instead.
        mArticleLv.setPullLoadEnable(false);
        mArticleLv.setPullRefreshEnable(true);

        // Inflated here but attached only in onNext, after a first page with data arrives.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
        mLoadMoreTv = (TextView) mFooterView.findViewById(R.id.comment_footer_text);
        mLoadMoreProgress = (CircularProgress) mFooterView.findViewById(R.id.comment_footer_progress);

        mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
        tvFlush = (TextView) findViewById(R.id.discover_net_error_flush_text);
        tvFlush.setOnClickListener(this);
        //加载更多 点击事件
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        //页面滑动拉到底端时 回调
        mArticleLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops with the last visible row at or past the
                // adapter's last row. loadMore then applies its own guards, so repeated idle
                // events while a request runs do nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastVisibleIndex >= mAdapter.getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        //下拉效果
        mArticleLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh(XListView view) {
                refresh();
            }

            @Override
            public void onLoadMore(XListView view) {

            }
        });

        mEmptyLayout = (EmptyLayout) findViewById(R.id.layout_empty);
        mEmptyLayout.setTip("您还没有收藏过文章");
        // Both callbacks are left empty, so tapping the empty state does not reload.
        mEmptyLayout.setListener(new EmptyLayout.OnEmptyLayoutClickListener() {
            @Override
            public void onEmptyClick() {

            }

            @Override
            public void onBtnClick() {

            }
        });

        mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);

        // View type 0 gets three items (add to, share, delete) and type 1 gets two (share,
        // delete). The order of addMenuItem calls fixes the index reported to onMenuItemClick. Any
        // other view type gets no items.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                    case 1:
                        createMenu2(menu);
                        break;
                }
            }

            // Widths are given in dp and converted to pixels, so the menu keeps its size across
            // screen densities.
            private void createMenu1(SwipeMenu menu) {
                // create "add to" item
                SwipeMenuItem addToItem = new SwipeMenuItem(UserCollectArticleListActivity.this);
                // set item background
                addToItem.setBackground(R.color.color_c7c7cc);
                // set item icon
                addToItem.setIcon(R.drawable.ic_menu_add_to);
                // set item width
                addToItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this, 80));
                // add to menu
                menu.addMenuItem(addToItem);

                // create "share" item
                SwipeMenuItem shareItem = new SwipeMenuItem(UserCollectArticleListActivity.this);
                // set item background
                shareItem.setBackground(R.color.color_c7c7cc);
                // set item icon
                shareItem.setIcon(R.drawable.ic_menu_share);
                // set item width
                shareItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this, 62));
                // add to menu
                menu.addMenuItem(shareItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(UserCollectArticleListActivity.this);
                // set item background
                deleteItem.setBackground(R.color.color_ff544a);
                // set item icon
                deleteItem.setIcon(R.drawable.ic_menu_delete);
                // set item width
                deleteItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this, 62));
                // add to menu
                menu.addMenuItem(deleteItem);
            }

            private void createMenu2(SwipeMenu menu) {
                // create "share" item
                SwipeMenuItem shareItem = new SwipeMenuItem(UserCollectArticleListActivity.this);
                // set item background
                shareItem.setBackground(R.color.color_c7c7cc);
                // set item icon
                shareItem.setIcon(R.drawable.ic_menu_share);
                // set item width
                shareItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this, 62));
                // add to menu
                menu.addMenuItem(shareItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(UserCollectArticleListActivity.this);
                // set item background
                deleteItem.setBackground(R.color.color_ff544a);
                // set item icon
                deleteItem.setIcon(R.drawable.ic_menu_delete);
                // set item width
                deleteItem.setWidth(Utils.dip2px(UserCollectArticleListActivity.this, 62));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mArticleLv.setMenuCreator(creator);

        // index is the menu item's slot, in the order createMenu1 or createMenu2 added it.
        // Reordering items there requires the same change here. position is used directly as an
        // index into mArticles, unlike onItemClick, which subtracts one for the header.
        mArticleLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (menu.getViewType()) {
                    case 0:
                        if (index == 0) {
                            addTo(position);
                        } else if (index == 1) {
                            share(position);
                        } else if (index == 2) {
                            delete(position);
                        }
                        break;
                    case 1:
                        if (index == 0) {
                            share(position);
                        } else if (index == 1) {
                            delete(position);
                        }
                        break;
                    default:
                }
            }
        });

        mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts the pull-to-refresh header as row 0, so the data
                // index is position - 1. mArticles.get is skipped for the header, when the list
                // is empty or when the index is past its end.
                if (mArticles != null && position >= 1 && mArticles.size() > position - 1 && mArticles.get(position - 1) != null) {
                    TopicItem topicItem = mArticles.get(position - 1);
                    if (topicItem != null)
                        TopicItemClickUtil.onFocusClick(topicItem, UserCollectArticleListActivity.this, position - 1, false, "");
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // The adapter must exist before init, because a request's onNext ends in drawViews, which
        // notifies it.
        mAdapter = new CollectArticleListAdapter(this, mArticles);
        mArticleLv.setAdapter(mAdapter);
        //初始化数据
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Resets the offset so the result replaces the list. getDatas(true) is the only path that
        // shows the full-screen progress layout. With no connection, only the connection-failed
        // layout stays visible and no request is made.
        mIsInFirtLoad = true;
        mCurrentPageSize = INIT_PAGE;
        if (NetworkUtil.isNetConnected(this)) {
            getDatas(true);
        } else {
            mConnectionFailedLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mArticleLv.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新或者重新加载
     */
    private void flush() {
        mIsInFirtLoad = true;
        mCurrentPageSize = INIT_PAGE;
        if (NetworkUtil.isNetConnected(this)) {
            getDatas(false);
        } else {
            mConnectionFailedLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mArticleLv.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
            Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Ignored while any load runs. Resetting the offset to INIT_PAGE is what makes drawViews
        // clear the old rows. When offline, loadComplete only stops the pull header.
        if (mIsInFirtLoad || mIsInRefresh || mIsInLoadMore)
            return;
        mIsInRefresh = true;
        mCurrentPageSize = INIT_PAGE;
        if (NetworkUtil.isNetConnected(this)) {
            getDatas(false);
        } else {
            loadComplete();
            Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // A missing footer means the last response was short or empty, so there is nothing more to
        // fetch.
        if (mIsInFirtLoad || mIsInRefresh || mIsInLoadMore)
            return;
        if (!mHasFooterView)
            return;
        mIsInLoadMore = true;
        // Offline, the footer spins for 100 ms and then returns to its normal hint. mIsInLoadMore
        // stays set for that time, so repeated taps are ignored, and no request is made.
        if (!NetworkUtils.isNetworkAvailable(UserCollectArticleListActivity.this)) {
            mLoadMoreProgress.setVisibility(View.VISIBLE);
            mLoadMoreProgress.startSpinning();
            mLoadMoreTv.setText(R.string.dataloading);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreProgress.stopSpinning();
                    mLoadMoreProgress.setVisibility(View.GONE);
                    mLoadMoreTv.setText(R.string.xlistview_footer_hint_normal);
                    mIsInLoadMore = false;
                }
            }, 100L);
            return;
        }
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreProgress.startSpinning();
        mLoadMoreTv.setText(R.string.dataloading);
        // The offset is left as it is, so the request continues after the rows already received
        // and drawViews appends.
        getDatas(false);
    }

    /**
     * 获取数据
     */
    private void getDatas(final boolean isFirst) {
        // Observable.just evaluates the connectivity check immediately on the calling thread. Only
        // the map step runs on the io scheduler, and results are delivered on the main thread.
        Observable.just(NetworkUtil.isNetConnected(this))
                .map(new Function<Boolean, Result<TopicInfo>>() {
                    @Override
                    public Result apply(@NonNull Boolean isNetConnected) throws Exception {
                        // The offset is read when this runs on the io thread. The guard flags keep
                        // it from changing meanwhile. Pending local collect changes are sent first,
                        // so the list reflects them.
                        CommonUtils.submitCollect(UserCollectArticleListActivity.this);
                        // The connectivity result is passed in two forms, negated and as is,
                        // together with the current offset.
                        return HttpApiCollection.ins().getNewMyCollection(null, !isNetConnected, isNetConnected, mCurrentPageSize);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<TopicInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Runs synchronously on the subscribing main thread before the request
                        // starts, so the full-screen progress appears only for init's first load.
                        if (isFirst) {
                            mProgressLayout.setVisibility(View.VISIBLE);
                        } else {
                            mProgressLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<TopicInfo> topicInfoResult) {
                        // Called before any branch, so the flags and spinners reset whatever the
                        // result is. onComplete calls it again after onNext, which changes nothing
                        // because it only sets fixed states.
                        loadComplete();
                        if (topicInfoResult != null && topicInfoResult.getCode() == 0 && topicInfoResult.getData() != null) {
                            ArrayList<TopicBlock> data = topicInfoResult.getData().getTopicBlockList();
                            if (data != null && data.size() > 0) {
                                mEmptyLayout.setVisibility(View.GONE);
                                mArticleLv.setVisibility(View.VISIBLE);
                                mConnectionFailedLayout.setVisibility(View.GONE);

                                // The footer is added only with a first page that has data. A page
                                // of fewer than 10 blocks is taken as the last one: with 7 blocks
                                // the footer is added and then removed at once, while with 10 it
                                // stays for the next load.
                                if (mCurrentPageSize == INIT_PAGE && !mHasFooterView) {
                                    mArticleLv.addFooterView(mFooterView);
                                    mHasFooterView = true;
                                }
                                if (data.size() < 10 && mHasFooterView) {
                                    mArticleLv.removeFooterView(mFooterView);
                                    mHasFooterView = false;
                                }

                                drawViews(data);
                            } else {
                                // An empty page with no rows shown means there is nothing
                                // collected. An empty page after earlier rows means the end was
                                // reached, so only the footer is removed.
                                if (mArticles == null || (mArticles != null && mArticles.size() <= 0)) {
                                    mEmptyLayout.setVisibility(View.VISIBLE);
                                    mArticleLv.setVisibility(View.GONE);
                                    mConnectionFailedLayout.setVisibility(View.GONE);
                                    mEmptyLayout.setTip("您还没有收藏过文章");
                                } else if (mArticles != null) {
                                    if (mHasFooterView) {
                                        mArticleLv.removeFooterView(mFooterView);
                                        mHasFooterView = false;
                                    }
                                }

                            }

                        } else {
                            // A failed or non-zero result replaces the screen with the
                            // connection-failed layout only when nothing is shown yet. Rows
                            // already loaded stay visible.
                            if (mArticles == null || (mArticles != null && mArticles.size() <= 0)) {
                                mConnectionFailedLayout.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                                mArticleLv.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Layout visibility is left unchanged here, and only the flags, the pull
                        // header and the footer spinner are reset.
                        e.printStackTrace();

                        loadComplete();
                    }

                    @Override
                    public void onComplete() {
                        loadComplete();
                    }
                });
    }

    /***
     * 获取数据完成后 进行状态设置
     */
    private void loadComplete(){
        // Resets every loading indicator and all three flags together, whichever path started the
        // request, so the next refresh or loadMore is allowed again.
        mProgressLayout.setVisibility(View.GONE);
        mArticleLv.stopRefresh();

        mIsInFirtLoad = false;
        mIsInLoadMore = false;
        mIsInRefresh = false;

        mLoadMoreProgress.stopSpinning();
        mLoadMoreProgress.setVisibility(View.GONE);
        mLoadMoreTv.setText(R.string.xlistview_footer_hint_normal);
    }

    /**
     * 绘制页面
     *
     * @param topicBlocks
     */
    private void drawViews(List<TopicBlock> topicBlocks) {
        // Only the first TopicItem of each block becomes a row. Blocks without items still count
        // toward the offset. For example, a page of 10 blocks with one empty block adds 10 to
        // mCurrentPageSize but 9 rows to mArticles.
        if (topicBlocks == null || topicBlocks.size() == 0)
            return;
        if (mCurrentPageSize == INIT_PAGE) { // 第一页数据时
            mArticles.clear(); // 清空旧列表
        }
        int len = topicBlocks.size();
        // The offset grows by the number of blocks received, not by the number of rows added.
        mCurrentPageSize += len;
        for (int i = 0; i < len; i++) {
            TopicBlock topicBlock = topicBlocks.get(i);
            if (topicBlock != null && topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                TopicItem focusData = topicBlock.getTopicItems().get(0);
                mArticles.add(focusData);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * mArticles.get runs without a range check, so position must be a valid data index. The dialog
     * receives the article's URL as a string.
     */
    private void addTo(int position) {
        if (mArticles != null && mArticles.get(position) != null) {
            TopicItem topicItem = mArticles.get(position);
            AddAlbumSetDialog.newInstance().showView(getSupportFragmentManager(), 1, topicItem.getUrl() + "", "添加到文集", null, null);
        }
    }

    /**
     * Confirmation comes first. The right button removes the row locally and then submits the
     * delete. position and topicItem are captured when the dialog opens.
     */
    private void delete(final int position) {
        if (mArticles != null && mArticles.get(position) != null) {
            final TopicItem topicItem = mArticles.get(position);
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 1, getResources().getString(R.string.record_set_delete_article_tip), null, new RecordSetDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton(AlbumSet mAlbumSet) {
                    removeFromList(position);
                    doDelete(topicItem);
                }
            });
        }
    }

    /**
     * The offset becomes the row count after removal, so the next load-more continues from the
     * rows that remain. Removing the last row shows the empty layout.
     */
    private void removeFromList(int position) {
        if (mArticles != null && mArticles.size() > position) {
            mArticles.remove(position);
        }
        mAdapter.notifyDataSetChanged();

        mCurrentPageSize = mArticles.size();

        if (mCurrentPageSize == 0) {
            mArticleLv.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the item's URL, stypeid as a string and blockid to CommonUtils.handleCollect. The row
     * has already been removed by removeFromList.
     */
    private void doDelete(TopicItem topicItem) {
        CommonUtils.handleCollect(this, null, false, topicItem.getUrl(), String.valueOf(topicItem.getStypeid()), false, 1, topicItem.getBlockid());
    }

    /**
     * Like addTo, it needs position to be a valid data index, because get is called before the
     * null check.
     */
    private void share(int position) {
        if (mArticles != null && mArticles.get(position) != null) {
            ShareUtil.intentToShare(mArticles.get(position), this);
        }
    }

    /**
     * The retry text calls flush, not init, so a second attempt does not show the full-screen
     * progress layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_net_error_flush_text:
                flush();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this on the posting thread. COLLECT_SUCCESS triggers refresh, which is
     * ignored while another load runs.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventId()) {
            case VivaEventID.COLLECT_SUCCESS:
                refresh();
                break;
            case VivaEventID.CANCEL_COLLECT_SUCCESS:
                try {
                    // The event data is a String of the form url-stypeid. For example "abc-5"
                    // gives URL "abc" and stypeid 5. A wrong type, a missing part or a non-numeric
                    // stypeid throws, and the exception is caught and printed below.
                    String temp = (String) event.getData();
                    String[] params = temp.split("-");
                    String urlStr = params[0];
                    String stypeid = params[1];
                    if (Integer.valueOf(stypeid) == 20 || Integer.valueOf(stypeid) == 2) { // 这两种类型不处理
                        return;
                    }
                    // Only the first row with a matching URL is removed. The loop breaks right
                    // after the removal, so iteration never continues on the modified list and no
                    // ConcurrentModificationException is thrown.
                    for (TopicItem topicItem : mArticles) {
                        if (!StringUtil.isEmpty(topicItem.getUrl()) && topicItem.getUrl().equals(urlStr)) {
                            mArticles.remove(topicItem);
                            mAdapter.notifyDataSetChanged();

                            // Keeps the next load-more offset equal to the rows still shown, the
                            // same way removeFromList does.
                            mCurrentPageSize = mArticles.size();

                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
