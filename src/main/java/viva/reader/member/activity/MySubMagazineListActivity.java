/*
 * Shows the magazines the user follows, loaded page by page through the presenter into an
 * XListView inside a LoadContainer. The flag isRefresh decides whether a request is a first load
 * or a further page. It also decides whether loading, success and failure are shown full-screen by
 * the container or in the list footer. The flags isEnableLoadMore and isLoadingMore decide when a
 * scroll to the bottom may start the next request. onCreate and onReload start from the first
 * page, and onLoadMore asks for the next.
 */
package viva.reader.member.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.presenter.MySubMagazineListPresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.LoadContainer;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

public class MySubMagazineListActivity extends NewBaseFragmentActivity<MySubMagazineListPresenter> implements LoadContainer.OnReloadListener, AbsListView.OnScrollListener, XListView.IXListViewListener {
    private static final String SORT_OR_TAG_BEAN = "sortAndTagBean";

    private TopicInfoListAdapter mAdapter;
    private List<TopicBlock> mList;
    private XListView xListView;
    private TextView me_center_title;
    private ImageView me_title;
    private LoadContainer loadContainer;
    private XListViewFooter mFooterView;
    private SortAndTagBean sortAndTagBean;
    private boolean isRefresh = false;
    /**
     * Example: a first page of 5 or more blocks allows paging, and one of 1 to 4 shows the
     * footer's no-more state. Scroll paging also needs the adapter to hold at least this many
     * rows.
     */
    private int MAX_NUM = 5;
    /**
     * One past the index of the last visible row. It equals totcl only when the list is scrolled
     * to its very end.
     */
    private int lastVisibleItem = 0;
    private int totcl;
    private boolean isLoadingMore = false;
    private boolean isEnableLoadMore = false;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, MySubMagazineListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected MySubMagazineListPresenter getPresenter() {
        return new MySubMagazineListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sub_magazine_list);
        initView();
        initData();
    }

    private void initData() {
        if (!NetworkUtil.isNetConnected(this)) {
            loadContainer.showConnectionFailedLayout();
            return;
        }
        isRefresh = true;
        mPresenter.getData(isRefresh);
    }

    private void initView() {
        me_title = (ImageView) findViewById(R.id.me_title);
        me_center_title = (TextView) findViewById(R.id.me_center_title);
        me_center_title.setText("我关注的杂志");
        me_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MySubMagazineListActivity.this.finish();
            }
        });
        loadContainer = (LoadContainer) findViewById(R.id.load_container);
        loadContainer.setNoDataText(getResources().getString(R.string.never_ever_subscribed));
        loadContainer.setVisibility(View.VISIBLE);
        loadContainer.setOnReloadListener(this);
        xListView = (XListView) findViewById(R.id.my_sub_mag_list_view);
        xListView.setOnScrollListener(this);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        mFooterView = xListView.mFooterView;
        if (mFooterView != null) {
            mFooterView.hide();
        }
        mList = new ArrayList<TopicBlock>();
        mAdapter = new TopicInfoListAdapter(this, mList, "");
        xListView.setAdapter(mAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: first visible row 8 with 4 visible rows gives 12, which matches a total of 12.
        // The request then starts if no other page is in flight and paging is enabled.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totcl && mAdapter != null && mAdapter.getCount() >= MAX_NUM
                && !isLoadingMore && isEnableLoadMore) {
            if (mFooterView != null) mFooterView.setLoadingMore();
            isLoadingMore = true;
            onLoadMore(null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totcl) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totcl = totcl;
    }

    /**
     * Left empty because pull-to-refresh is turned off in initView.
     */
    @Override
    public void onRefresh(XListView view) {

    }

    @Override
    public void onLoadMore(XListView view) {
        // Without a network, paging stays enabled so the next scroll to the bottom tries again.
        if (!NetworkUtil.isNetConnected(this)) {
            loadMoreFail(false);
            return;
        }
        this.isRefresh = false;
        mPresenter.getData(isRefresh);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }


    @Override
    public void onReload() {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.no_network);
            return;
        }
        if (mFooterView != null) {
            mFooterView.hide();
        }
        loadContainer.hiddenNoDataAndConnectionFailedLayout();
        this.isRefresh = true;
        mPresenter.getData(isRefresh);
    }

    /**
     * A first load shows the full-screen loader, and a later page shows only the footer spinner.
     */
    public void startLoading() {
        if (isRefresh) {
            loadContainer.showLoading();
        } else if (mFooterView != null) {
            mFooterView.setLoadingMore();
        }
    }

    public void stopLoading() {
        if (isRefresh) {
            loadContainer.hiddenLoading();
        } else if (mFooterView != null) {
            mFooterView.setLoadMoreInit();
        }
    }

    public void loadSuccess(ArrayList<TopicBlock> topicBlocks) {
        int len = topicBlocks.size();
        // A refresh clears the old rows and then sets paging from the size of the first page.
        // isRefresh is reset afterwards so that later requests are treated as further pages.
        if (isRefresh) {
            mList.clear();
            if (len >= MAX_NUM) {
                isEnableLoadMore = true;
                if (mFooterView != null) {
                    mFooterView.setLoadMoreInit();
                }
            } else if (len > 0 && len < MAX_NUM) {
                isEnableLoadMore = false;
                if (mFooterView != null) {
                    showEmptyOrNoMoreView(false);
                }
            } else {
                isEnableLoadMore = false;
                if (mFooterView != null) {
                    mFooterView.hide();
                }
                showEmptyOrNoMoreView(true);
            }
            isRefresh = false;
        } else {
            // After the first page, any non-empty page keeps paging on, not only pages of at least
            // MAX_NUM. An empty page shows the footer's no-more state.
            if (len > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                showEmptyOrNoMoreView(false);
            }
            isLoadingMore = false;
        }

        // Non-empty blocks are added to mList and also passed to the adapter's appendData before
        // the redraw.
        if (len > 0) {
            mList.addAll(topicBlocks);
            mAdapter.appendData(topicBlocks, false);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A failed first load shows the full-screen no-data layout. A failed later page hides the
     * footer and turns paging off until a reload.
     */
    public void loadFail() {
        if (isRefresh) {
            isRefresh = false;
            isEnableLoadMore = false;
            mFooterView.hide();
            showEmptyOrNoMoreView(true);
        } else {
            isEnableLoadMore = false;
            mFooterView.hide();
            isLoadingMore = false;
        }
    }

    /**
     * Unlike loadFail, an error on a later page re-enables paging so that scrolling can retry.
     */
    public void loadError() {
        if (isRefresh) {
            loadContainer.showConnectionFailedLayout();
        } else {
            loadMoreFail(true);
        }
    }

    /**
     * Clears the in-flight flag and re-arms the footer with paging enabled. The toast says the
     * magazine does not exist for a server error and that the network is unavailable for a missing
     * connection.
     */
    private void loadMoreFail(boolean isMagNotExist) {
        this.isRefresh = false;
        isLoadingMore = false;
        isEnableLoadMore = true;
        mFooterView.setLoadMoreInit();
        if (isMagNotExist) {
            ToastUtils.instance().showTextToast(R.string.magnotexsit);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }

    }

    /**
     * true shows the full-screen no-data layout for an empty list. false keeps the rows and puts
     * the no-more state in the footer.
     */
    private void showEmptyOrNoMoreView(boolean isShowNoDataView) {
        if (isShowNoDataView) {
            loadContainer.showNoDataLayout();
        } else {
            mFooterView.setCouponsListNoLoadMore();
        }
    }

}
