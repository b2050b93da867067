/*
 * Shows a list of magazine items of one kind (paid, plain, video or editor-recommended) for one
 * tag id, loaded in pages through the presenter and shown in an XListView. onCreate shows the
 * progress layout and asks for the first page. The presenter reports back through onSuccessData or
 * onError, which pick the list, empty or failed layout and set up the footer. The oldest and
 * newest timestamps from each response are kept in ot and nt and read back through getOt and
 * getNt. Refresh and retry clear both timestamps, while loading more clears only nt, so ot carries
 * the paging position. A tapped row opens a screen chosen by the list type.
 */
package viva.reader.member.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.activity.LivePushPersonalVerifyActivity;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.member.adapter.MagPayTypeAdapter;
import viva.reader.member.presenter.MagPayTypePresenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.fragment.RoundCornerDialog;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListViewFooter;

/**
 * Shared state: isLoadingMore is true while another page may be requested. When it is true, a
 * scroll that stops at the end of the list calls onLoadMore.
 */
public class MagPayTypeListActivity extends NewBaseFragmentActivity<MagPayTypePresenter> implements View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener {
    private static final String TYPE_TITLE = "type_title";
    /**
     * Page-size threshold: a page with at least this many items keeps paging on, and a shorter
     * page marks the list as fully loaded.
     */
    private static final int LOAD_PAGES_NUMBER_FIRST = 10;
    public static final int PAY_MAG = 0x01;//付费杂志
    public static final int TYPE_MAG = 0x02;//杂志
    public static final int TYPE_LIVE = 0x03;//视频杂志
    public static final int TYPE_EDITOR_RECOMMEND = 0x04;//编辑推荐杂志
    private static final String TYPE_IN = "type_in";
    private static final String TYPE_ID = "type_id";

    /**
     * Stays -1 only if the activity has no intent; otherwise initView replaces it, falling back to
     * PAY_MAG. The adapter and onItemClick both branch on it.
     */
    private int magInType = -1;//杂志类型type
    private long magTypeId;//杂志tag值
    private String magTypeTitle = "";
    /**
     * Oldest and newest timestamps of the last successful response. Both are 0 before the first
     * load and after a refresh or retry.
     */
    long ot;
    long nt;
    private ArrayList<TopicItem> mListData;
    private MagPayTypeAdapter mAdapter;
    private XListViewFooter mFooterView;
    private TextView mTvTitle;
    private XListView xListView;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private LinearLayout mConnectionFailedLayout;
    private RelativeLayout mProgressLayout;

    private TextView networkErrorFlushBtn;
    private ImageView networkErrorImage;
    private boolean isLoadingMore;
    private ImageView createVideo;
    private int lastVisibleIndex;

    @Override
    protected MagPayTypePresenter getPresenter() {
        return new MagPayTypePresenter(this);
    }

    /**
     * Packs the list type, tag id and title into the intent extras that initView reads back. A
     * missing type becomes PAY_MAG and a missing id becomes -1.
     */
    public static void invoke(Context context, int type, long magTypeId, String title) {
        Intent intent = new Intent(context, MagPayTypeListActivity.class);
        intent.putExtra(TYPE_IN, type);
        intent.putExtra(TYPE_ID, magTypeId);
        intent.putExtra(TYPE_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mag_pay_type_list_layout);
        initView();
        startLoading();
        mPresenter.initData(false);
    }

    private void initView() {
        Intent data = getIntent();
        if (data != null) {
            magInType = data.getIntExtra(TYPE_IN, PAY_MAG);
            magTypeId = data.getLongExtra(TYPE_ID, -1);
            magTypeTitle = data.getStringExtra(TYPE_TITLE);
        }
        findViewById(R.id.mag_iv_back).setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.mag_tv_title);
        xListView = (XListView) findViewById(R.id.m_mag_listview);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(this);
        // Footer loading is not started by pulling up. It starts from onScrollStateChanged when
        // the list stops at its end.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        // this channel also offers the create-live button
        if (magTypeId == 5374085L) {
            createVideo = (ImageView) findViewById(R.id.create_live_img);
            createVideo.setVisibility(View.VISIBLE);
            createVideo.setOnClickListener(this);
        }
        mProgressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
        mConnectionFailedLayout = (LinearLayout) findViewById(R.id.layout_connection_failed);
        networkErrorFlushBtn = (TextView) findViewById(R.id.discover_net_error_flush_text);
        networkErrorImage = (ImageView) findViewById(R.id.discover_net_error_image);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_empty);
        noDataText = (TextView) findViewById(R.id.no_data_text);
        noDataText.setText("暂时没有内容哦");
        networkErrorFlushBtn.setOnClickListener(this);
        networkErrorImage.setOnClickListener(this);

        // getStringExtra gives null when the title extra is absent, so an empty title is shown in
        // that case.
        String title = magTypeTitle == null ? "" : magTypeTitle;
        mTvTitle.setText(title);
        mFooterView = xListView.mFooterView;
        mListData = new ArrayList<>();
        // The adapter is given mListData itself. Later pages are added to that same list, followed
        // by notifyData.
        mAdapter = new MagPayTypeAdapter(this, mListData, magInType);
        xListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh(XListView view) {
        // Without a network, the current rows and timestamps are kept, and the header and footer
        // animations are stopped so they do not keep spinning.
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(this, R.string.network_disable);
            if (xListView != null) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
            return;
        }

        ot = 0;
        nt = 0;
        mPresenter.initData(false);

    }

    @Override
    public void onLoadMore(XListView view) {
        if (!NetworkUtil.isNetConnected(this)) {
            ToastUtils.instance().showTextToast(R.string.network_disable);
            return;
        }
        // Keeps ot, so the next page follows the oldest item already shown. isLoadingMore is
        // cleared before the request so further idle scroll events at the bottom do not send it
        // again.
        nt = 0;
        mFooterView.setLoadingMore();
        isLoadingMore = false;
        mPresenter.initData(true);
    }

    /**
     * Keeps both timestamps from every response, then shows the list. That choice is replaced by
     * the failed or empty layout if the data calls for it.
     */
    public void onSuccessData(TopicInfo topicInfo, boolean isLoadMore) {
        ot = topicInfo.getOldesttimestamp();
        nt = topicInfo.getNewsttimestamp();
        stopLoading();
        xListView.stopRefresh();
        showListData();
        ArrayList<TopicBlock> topicBlocks = topicInfo.getTopicBlockList();
        // Null blocks on a first load count as a failure. On a later page they only re-enable
        // paging, so the next scroll to the end tries again.
        if (null == topicBlocks) {
            if (!isLoadMore) {
                showNetFailedLayout();
            } else {
                isLoadingMore = true;
                mFooterView.setLoadMoreInit();
            }
            return;
        }
        ArrayList<TopicItem> topicItemBeans = resetData(topicBlocks);
        int topicItemLen = topicItemBeans.size();
        // An empty first page shows the empty layout. An empty later page falls through, so the
        // footer shows "all loaded" and nothing is added.
        if (topicItemLen <= 0 && !isLoadMore) {
            showNoDataLayout();
            return;
        }
        //加载更多
        if (topicItemLen >= LOAD_PAGES_NUMBER_FIRST) {
            isLoadingMore = true;
            mFooterView.setLoadMoreInit();
        } else {
            isLoadingMore = false;
            setFootViewStatus(true);
        }
        if (topicItemLen > 0) {
            // A first load or refresh replaces the rows, and a later page is appended below them.
            if (!isLoadMore) {
                mListData.clear();
            }
            mListData.addAll(topicItemBeans);
            notifyData();
        }

    }

    /**
     * A failed later page keeps the rows already shown and re-enables paging. A failed first load
     * swaps the list for the connection-failed layout.
     */
    public void onError(boolean isLoadMore) {
        if (isLoadMore) {
            isLoadingMore = true;
            ToastUtils.instance().showTextToast(R.string.magnotexsit);
            mFooterView.setLoadMoreInit();
        } else {
            xListView.stopRefresh();
            showNetFailedLayout();
        }
    }

    /**
     * Hides the list, empty and failed layouts behind the progress layout. stopLoading only hides
     * the progress layout, so the caller then has to show one of the others.
     */
    public void startLoading() {
        mProgressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        xListView.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.GONE);
    }

    public void stopLoading() {
        mProgressLayout.setVisibility(View.GONE);
    }

    public void showNoDataLayout() {
        noDataLayout.setVisibility(View.VISIBLE);
        xListView.setVisibility(View.GONE);
        mConnectionFailedLayout.setVisibility(View.GONE);
    }

    public void showNetFailedLayout() {
        mConnectionFailedLayout.setVisibility(View.VISIBLE);
        xListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
    }

    public void showListData() {
        mConnectionFailedLayout.setVisibility(View.GONE);
        xListView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 设置状态
     */
    public void setFootViewStatus(boolean currentItemExistData) {
        // Does nothing for false or when the list has no footer view.
        if (mFooterView != null && currentItemExistData) {
            mFooterView.setNoLoadMore();
            mFooterView.setFooterText(getResources().getString(R.string.disecover_load_all_content));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the adapter to redraw its rows each time the activity comes back to the front.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    public long getOt() {
        return ot;
    }

    public long getNt() {
        return nt;
    }

    public long getMagTypeId() {
        return magTypeId;
    }

    public int getMagInType() {
        return magInType;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.mag_iv_back) {
            finish();
        }else if (viewId == R.id.create_live_img){
            // The right-hand button of the dialog opens the verification screen with a create-live
            // request address. That address is the host path plus the public request parameters.
            RoundCornerDialog.newInstance().showView(getSupportFragmentManager(), 2, -1, null, new RoundCornerDialog.OnDialogRightButtonListener() {
                @Override
                public void onClickRightButton() {
                    LivePushPersonalVerifyActivity.forward(MagPayTypeListActivity.this,
                            HttpAddressUtil.instance().getHostUrl("live/createlive.json?", false) + DataUtil.buildPublicParams(MagPayTypeListActivity.this, null, false));
                }
            });
        } else if (viewId == R.id.discover_net_error_image || viewId == R.id.discover_net_error_flush_text) {
            startLoading();
            nt = 0;
            ot = 0;
            mPresenter.initData(false);
        }
    }

    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisibleIndex is compared with the adapter's own item count. Example: with 10 items
        // loaded, a stop at index 9 or later requests the next page, but only while isLoadingMore
        // is true.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex >= mAdapter.getCount() - 1) {
            if (isLoadingMore) {
                onLoadMore(null);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row. For example, first row 3 with 5 rows visible gives 7.
        lastVisibleIndex = (firstVisibleItem - 0) + visibleItemCount - 1;
    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is shifted by one because the list's header row occupies index 0; tapping the
        // header or the footer row gives no item and the tap is ignored.
        TopicItem topicItem = position < 1 || position > mListData.size() ? null : mListData.get(position - 1);
        if (topicItem == null) {
            return;
        }
        // A type with no matching branch ignores the tap. The video and editor-recommended types
        // differ only in the last argument passed to onFocusClick.
        if (magInType == PAY_MAG) {
            //付费杂志
            RecordInovkeBean recordInovkeBean = new RecordInovkeBean(topicItem.getUrl(), 2, false);
            RecordSetActivity.invoke(MagPayTypeListActivity.this, recordInovkeBean);

        } else if (magInType == TYPE_MAG) {
            //    杂志
            TemplateUtils.invoke(this, topicItem.getUid(), 2);
        } else if (magInType == TYPE_LIVE) {
            //    视频杂志
            TopicItemClickUtil.onFocusClick(topicItem, MagPayTypeListActivity.this, position, false, "-1");
        } else if (magInType == TYPE_EDITOR_RECOMMEND) {
            //    编辑推荐杂志
            TopicItemClickUtil.onFocusClick(topicItem, MagPayTypeListActivity.this, position, false, "");
        }
    }

    /**
     * 适配数据
     *
     * @param topicBlocks
     */
    private ArrayList<TopicItem> resetData(ArrayList<TopicBlock> topicBlocks) {
        // Flattens all blocks into one list of items, keeping their order. Null blocks, null item
        // lists and null items are skipped. The result is never null, so a response with nothing
        // usable gives size 0.
        ArrayList<TopicItem> topicItemBeans = new ArrayList<>();
        for (TopicBlock block : topicBlocks) {
            if (null == block) {
                continue;
            }
            ArrayList<TopicItem> mTopicItems = block.getTopicItems();
            if (mTopicItems == null) {
                continue;
            }
            int len = mTopicItems.size();
            for (int index = 0; index < len; index++) {
                TopicItem mTopicItem = mTopicItems.get(index);
                if (mTopicItem == null) {
                    continue;
                }
                topicItemBeans.add(mTopicItem);
            }
        }
        return topicItemBeans;
    }
}
