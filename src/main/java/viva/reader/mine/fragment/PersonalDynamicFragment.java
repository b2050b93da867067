/*
 * Shows one user's activity feed as an always-expanded expandable list that pages backward by
 * timestamp. getData sends the uid and the `ot` cursor to the presenter. The public handlers
 * getDataSuccess and getDataFiale then update the list, the footer and the empty or network-error
 * views, guided by the `isRefresh`, `isLoadingMore` and `isEnableLoadMore` flags. Scrolling to the
 * bottom while idle starts the next page. EventBus events and parseResult edit items in place,
 * deleting entries or putting new comments at the front of an item's comment list.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableExpandableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.bean.ContactsInfo;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.meta.Login;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.adapter.PersonalDynamicAdapter;
import viva.reader.mine.bean.CommentBean;
import viva.reader.mine.bean.CommentInfo;
import viva.reader.mine.bean.PersonalDynamicItem;
import viva.reader.mine.bean.PersonalDynamicListBean;
import viva.reader.mine.interf.LoadHeaderListener;
import viva.reader.mine.presenter.PersonalDynamicPresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListViewFooter;

/**
 * 个人主页动态
 */
public class PersonalDynamicFragment extends NewBaseFragment<PersonalDynamicPresenter> implements View.OnClickListener{
    /**
     * Builds the presenter bound to this fragment; the base class keeps it as mFragmentPresenter,
     * which getData and notifyData use.
     */
    @Override
    protected PersonalDynamicPresenter getmFragmentPresenter() {
        return new PersonalDynamicPresenter(this);
    }
    private PersonalDynamicAdapter mAdapter;
    private List<PersonalDynamicItem> mList;
    /**
     * Total item count from the last onScroll call, footer included; the scroll listener compares
     * it with lastVisibleItem to detect the bottom.
     */
    private int totcl;
    private CircularProgress mProgressView;
    private ObservableExpandableListView mListView;
    /**
     * Paging cursor sent with every request; 0 asks for the first page, and succeed replaces it
     * with the response's old timestamp.
     */
    private long ot = 0;
    private long nt = 0;
    /**
     * Page size threshold: a refresh returning at least this many items turns on load-more, and
     * load-more also needs at least this many groups in the adapter.
     */
    private static final int REFESH_ITEM_NUM = 10;
    private int lastVisibleItem = 0;
    /**
     * A value of -1 makes getData return without a request.
     */
    private long mCommunityuid = 0;
    /**
     * Set while a load-more request is in flight so idle scroll events at the bottom don't start a
     * second one.
     */
    private boolean isLoadingMore = false;
    private boolean isEnableLoadMore = false;
    private XListViewFooter mFooterView;
    /**
     * True when the next response belongs to a first-page load; that path drives the spinner and
     * the empty or error views, and getDataSuccess clears it.
     */
    private boolean isRefresh = true;
    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from attach time and used for network checks, the adapter, the footer and
        // host-activity callbacks.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCommunityuid = bundle.getLong("uid");
        }
        // Registered here and unregistered in onDetach, so events reach this fragment only while
        // it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_personal_dynamic, container, false);
        Activity parentActivity = getActivity();
        mListView = (ObservableExpandableListView) view.findViewById(R.id.scroll);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The parent activity must contain R.id.container; touch handling between the list and
        // that container is delegated to it.
        mListView.setTouchInterceptionViewGroup(((ViewGroup) parentActivity.findViewById(R.id.container)));
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        // A new view starts with an empty list and cursor 0, so the first response is treated as a
        // refresh.
        mList = new ArrayList<PersonalDynamicItem>();
        ot = 0;
        isRefresh = true;
        initView(view);
        if (NetworkUtil.isNetConnected(mContext)) {
            getData();
        } else {
            showConnectionFailedView();
        }
        return view;
    }

    /**
     * Adds the footer once and keeps it hidden until a full page shows that more data may exist.
     */
    private void initFootView(){
        if (mFooterView == null) {
            mFooterView = new XListViewFooter(mContext);
            mListView.addFooterView(mFooterView);
            mFooterView.hide();
        }
    }

    public void initView(View view){
        mProgressView =  (CircularProgress) view.findViewById(R.id.personal_progressbar);
        mAdapter = new PersonalDynamicAdapter(mContext, mList, this);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        // Returning false keeps the default expand and collapse behaviour on group taps.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
                return false;
            }
        });
        noDataView = (LinearLayout) view.findViewById(R.id.no_data_view);
        noDateText = (TextView) view.findViewById(R.id.no_data_text);
        // Viewing your own profile swaps in a different empty-state text.
        if(mCommunityuid == Login.getLoginId(getActivity())){
            noDateText.setText(getResources().getString(R.string.personal_dynamic_no_data_1));
        }
        mConnectionFailedView = view.findViewById(R.id.discover_net_error_layout);
        mConnectionFailedView.setVisibility(View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.discover_net_error_network_text);
        textView.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netReflushText.setOnClickListener(this);
        initFootView();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads more only when idle and at the very end. Example: first visible 15 plus 6
                // visible gives 21, equal to a total of 21. The adapter must also hold at least 10
                // groups, with no load running and more data expected.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == totcl && mAdapter != null && mAdapter.getGroupCount() >= REFESH_ITEM_NUM && !isLoadingMore && isEnableLoadMore){
                    // The footer is switched to its loading state only if it is attached.
                    if (mListView.getFooterViewsCount() > 0) {
                        mFooterView.setLoadingMore();
                    }
                    isLoadingMore = true;
                    loadMoreMessage();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                totcl = totalItemCount;
            }
        });

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    private LinearLayout noDataView;
    private TextView noDateText;
    private View mConnectionFailedView;
    private ImageView netConnectionFailedImg;
    private TextView  netReflushText;
    
    
    /**
     * These three helpers choose between the empty view, the network-error view, or neither; the
     * list itself stays visible in every case.
     */
    private void showEmptyView(){
    	noDataView.setVisibility(View.VISIBLE);
    	mConnectionFailedView.setVisibility(View.GONE);
    }
    
    private void showConnectionFailedView(){
    	noDataView.setVisibility(View.GONE); 
    	mConnectionFailedView.setVisibility(View.VISIBLE);
    }
    
    private void loadingData(){
    	noDataView.setVisibility(View.GONE); 
    	mConnectionFailedView.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View view) {
        // The error image and the retry text both restart a first-page load. The host activity
        // reloads its header too if it implements LoadHeaderListener.
        switch (view.getId()){
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(mContext)) {
                    loadingData();
                    isRefresh = true;
                    getData();
                    if (mContext instanceof LoadHeaderListener) {
                        ((LoadHeaderListener) mContext).loadHeader();
                    }
                } else {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
                }
                break;
            default:break;
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        if(mCommunityuid == -1){
            return;
        }
        // The spinner appears only for first-page loads; load-more shows progress in the footer.
        if(isRefresh){
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.startSpinning();
        }
        mFragmentPresenter.getData(mCommunityuid, ot);
    }

    /**
     * A null bean on load-more with result 0 means there are no older items, so load-more is
     * turned off. Any other result counts as a failure that can be retried. A null bean on refresh
     * shows the empty view if nothing is listed, otherwise the error view.
     */
    public void getDataSuccess(PersonalDynamicListBean bean, int result) {
        if (isRefresh) {
            mProgressView.setVisibility(View.GONE);
            mProgressView.stopSpinning();
        }
        if (bean != null){//列表有数据，刷新加载正常
            succeed(bean);
        }else {// 网络请求有误,getData()返回为空
            if (isRefresh) {
                if (mList.isEmpty()) {
                        showEmptyView();
                } else {
                    showConnectionFailedView();
                }

            } else {
                if (result == 0) {// 加载更多没有数据
                    isEnableLoadMore = false;
                    mFooterView.hide();
                } else {// 网络加载更多出错
                    loadMoreFail();
                }
            }
        }
        // Reset after every response, so later requests are load-more unless a caller sets it
        // again.
        isRefresh = false;
    }

    /**
     * 网络请求失败/异常
     */
    public void getDataFiale() {

        // A failed first-page load shows the error view only when the list is empty; items already
        // shown stay.
        if (isRefresh) {
            isRefresh = false;
            mProgressView.setVisibility(View.GONE);
            mProgressView.stopSpinning();
            if (mList.isEmpty()) {
                showConnectionFailedView();
            }
        } else {// 网络加载更多出错
            loadMoreFail();
        }
    }
    /**
     * 网络请求成功(数据为空，可能正常）
     */
    private void succeed(PersonalDynamicListBean bean) {
        // The cursors are saved before the null-list check, so the next request pages from this
        // response even when it carried no feed list.
        ot = bean.getOldTimestamp();
        nt = bean.getNewTimestamp();
        List<PersonalDynamicItem> items = bean.getFeedlist();
        if(items == null){
            return;
        }
        int size = items.size();
        if (isRefresh) {
            // Example: 10 items turn on load-more and reset the footer; 7 items hide it; 0 items
            // also show the empty view.
            if (size >= REFESH_ITEM_NUM) {// 当前页加载了满页的item个数
                isEnableLoadMore = true;
                initFootView();
                mFooterView.setLoadMoreInit();
            } else if (size > 0 && size < REFESH_ITEM_NUM) { // 当前页加载的item 不为空 ，但不满页
                isEnableLoadMore = false;
                mFooterView.hide();
            } else {// 该页无数据，并且为刷新
                isEnableLoadMore = false;
                mFooterView.hide();
                showEmptyView();
            }
        }else {// 加载更多
            // On load-more, any non-empty page keeps paging on, even a partial one; paging stops
            // only when an empty page comes back.
            if (size > 0) {
                isEnableLoadMore = true;
                mFooterView.setLoadMoreInit();
            } else {
                isEnableLoadMore = false;
                mFooterView.hide();
            }
            isLoadingMore = false;
        }
        if (size > 0) {
            mList.addAll(items);
            mAdapter.notifyDataSetChanged();
            // Each group is expanded after new data so its child rows show.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }

    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the items on detach and stops event delivery; the adapter shares this same list
        // object.
        if(mList!=null){
            mList.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the footer to its idle state and re-enables load-more so the next scroll to the
     * bottom retries.
     */
    private void loadMoreFail() {
        isEnableLoadMore = true;
        isLoadingMore = false;
        mFooterView.setLoadMoreInit();
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
    }
    /**
     * 滑动到底部加载更多
     */
    public void loadMoreMessage() {
        if(NetworkUtil.isNetConnected(mContext)){
            isRefresh = false;
            getData();
        }else{
            // Offline load-more: after a 100 ms delay the toast shows and the flags and footer
            // reset, which lets the user retry.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    isRefresh = false;
                    isEnableLoadMore = true;
                    isLoadingMore = false;
                    mFooterView.setLoadMoreInit();
                }
            }, 100);
        }
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if(event == null){
            return;
        }
        switch (event.getEventId()){
            case VivaEventID.DELETE_DYNAMIC:// 删除item消息
                // The event data is an Integer index; intValue makes this call remove(int) by
                // position rather than remove(Object).
                mList.remove(((Integer)event.getData()).intValue());
                mAdapter.notifyDataSetChanged();
                // notifyDataSetChanged can leave groups collapsed, so every group is expanded
                // again.
                for(int i = 0; i < mAdapter.getGroupCount(); i++){
                    mListView.expandGroup(i);
                }
                break;
            case VivaEventID.DYNAMIC_REFRESH_COMMENT:
                // Only a CommentBean payload is handled. The guard chain keeps just items of
                // dynamic type 2 that have a message card with comment info. The new comment goes
                // first and the count goes up by one.
                if (event.getData() instanceof CommentBean) {
                    CommentBean commentInfo = (CommentBean) event.getData();
                    if (commentInfo != null) {
                        int groupPos = commentInfo.getGroupPosition();
                        if (groupPos != -1) {// -1 为无效位置
                            if (mList == null) {
                                return;
                            } else if (mList.get(groupPos) == null) {
                                return;
                            } else if (mList.get(groupPos).getDynamicType() != 2) {
                                return;
                            } else if (mList.get(groupPos).getCommunityMessageCardVo() == null) {
                                return;
                            } else if (mList.get(groupPos).getCommunityMessageCardVo()
                                    .getCommunityCommentInfo() == null) {
                                return;
                            }
                            final CommentInfo comInfo = mList.get(groupPos).getCommunityMessageCardVo()
                                    .getCommunityCommentInfo();
                            comInfo.getCommentList().add(0, commentInfo);
                            comInfo.setCommentCount(comInfo.getCommentCount() + 1);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.instance().showTextToast(R.string.commentfail);
                    }
                }
                break;
            default:break;
        }
    }




    /**
     * 评论结果的处理
     */
    public void parseResult(Result result, int groupPos, CommentBean commentInfo,
                            final List<ContactsInfo> listData) {

        // Code 0 adds the comment the same way as the DYNAMIC_REFRESH_COMMENT event. Codes -1605
        // and -1611 show the commentbanned and commentcannot toasts. Anything else, including a
        // null result, shows commentfail.
        if (result != null && result.getCode() == 0) {
            if (mList != null && mList.get(groupPos) != null && mList.get(groupPos).getDynamicType() == 2
                    && mList.get(groupPos).getCommunityMessageCardVo() != null
                    && mList.get(groupPos).getCommunityMessageCardVo().getCommunityCommentInfo() != null) {
                // On success and on both rejection codes, the host activity gets listData through
                // comStateData when it is a PersonalHomePageActivity.
                if(mContext instanceof PersonalHomePageActivity){
                    ((PersonalHomePageActivity)mContext).comStateData(listData);
                }
                final CommentInfo comInfo = mList.get(groupPos).getCommunityMessageCardVo()
                        .getCommunityCommentInfo();
                comInfo.getCommentList().add(0, commentInfo);
                comInfo.setCommentCount(comInfo.getCommentCount() + 1);
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.instance().showTextToast(R.string.commentfail);
            }

        } else if (result != null && result.getCode() == -1605) {
            if(mContext instanceof PersonalHomePageActivity){
                ((PersonalHomePageActivity)mContext).comStateData(listData);
            }
            ToastUtils.instance().showTextToast(R.string.commentbanned);
        } else if (result != null && result.getCode() == -1611){
            if(mContext instanceof PersonalHomePageActivity){
                ((PersonalHomePageActivity)mContext).comStateData(listData);
            }
            ToastUtils.instance().showTextToast(R.string.commentcannot);
        }else {
            ToastUtils.instance().showTextToast(R.string.commentfail);
        }
    }
    /**
     * Jumps to the top only when there are items and the list is not already at position 0.
     */
    public void scrollToFirstItem(){
        if(mList.size()>0&&mListView.getFirstVisiblePosition()>0){
            mListView.setSelection(0);
        }

    }

    /**
     * Switches the feed to another uid: it clears the presenter's data, resets the cursor and
     * refresh mode, hides the empty view during the change, then fetches. mList is not cleared
     * here.
     */
    public void notifyData(long uid){
        if (mFragmentPresenter != null) {
            mFragmentPresenter.clearData();
        }
        isRefresh = true;
        mCommunityuid = uid;
        ot = 0;
        noDataView.setVisibility(View.GONE); // 过度阶段隐藏nodata

        getData();
    }
    /**
     * Empties both the fragment's list and the adapter's data; the null checks let it run before
     * the view exists.
     */
    public void clearData(){
        if (mList != null && !mList.isEmpty()){
            mList.clear();
        }
        if (mAdapter != null){
            mAdapter.clearData();
        }
    }
}
