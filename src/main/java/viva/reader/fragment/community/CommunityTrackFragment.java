/*
 * Shows a user's activity tracks below a fixed list header and reports scrolling to a
 * ScrollTabHolder. Pages are fetched with RxJava on the io scheduler and applied on the main
 * thread. onCreateView compares the viewed uid with the logged-in uid. When they match and
 * LoginUtil reports no authorized record, it builds only the header and the bigV footer. Otherwise
 * it loads data, or shows a network-error footer when offline. applyFirstPage replaces tracks and
 * appendPage adds later ones; both keep the getOt cursor in lastOffset. The error, empty and bigV
 * footers get bottom padding sized from the screen height.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.CommunityTrackAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommunityTrack;
import viva.reader.meta.community.CommunityTrackListData;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.LoginUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

/**
 * Acts as its own click and scroll listener and as a ScrollTabHolder, so the host can call
 * adjustScroll.
 */
public class CommunityTrackFragment extends BaseFragment implements
        View.OnClickListener,AbsListView.OnScrollListener,ScrollTabHolder {
	private ScrollTabHolder scrollTabHolder;
	private int position;

	private ListView listView;
	View progressBar;
	private View footerLoading;
	TextView footerText;
	CircularProgress footerProgress;
	private View emptyView;
	private View netErrorView;
	private View bigVView;
	private CommunityTrackAdapter adapter;
	private List<CommunityTrack> tracks = new ArrayList<CommunityTrack>();
	private int lastVisibleIndex;
	/**
	 * Only meaningful when viewing one's own tracks (loginId == userId). While false,
	 * onScrollStateChanged never loads more.
	 */
	private boolean authorized = false; // 自己看自己的动态时是否已授权
	/**
	 * Set true only when at least 10 rows are held, or by showNoMore. It is cleared by
	 * showNetError, showEmpty and hideFooterLoading, and for short pages.
	 */
	boolean canLoadMore;
	/**
	 * lastOffset holds the paging cursor taken from each page's getOt value.
	 */
	String lastOffset = "0", initialOffset = "0";
	/**
	 * Stays 0 when no arguments are given.
	 */
	int userId = 0; // 他人的uid
	int loginId; // 自己的uid
	Context context;
	private TextView netErrorText;
	private int netErrorOffset,emptyOffset,bigVOffset;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here, then compared with userId in onCreateView and onScrollStateChanged.
		loginId = Login.getLoginId(context);
		Bundle arguments = getArguments();
		if (arguments != null) {
			userId = arguments.getInt("uid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.community_track, container,
				false);
		if (loginId == userId) {
			if (LoginUtil.isAuthorizedRecordSet(this.context)){
				authorized = true;
				initViews(view);
				if (NetworkUtil.isNetConnected(context)) {
					getData();
				} else { // 网络不可用
					showNetError();
				}
			} else { //只显示行动圈列表头部UI
				// This path creates neither footerLoading nor progressBar, so footerText and
				// footerProgress stay null. The early return in onScrollStateChanged keeps this
				// path from reaching them.
				initListOnly(view);
				showBigV();
			}
		} else {
			initViews(view);
			if (NetworkUtil.isNetConnected(context)) {
				getData();
			} else { // 网络不可用
				showNetError();
			}

		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// A pingback is sent every time the tab becomes visible, not only the first time.
			PingBackBean pingBackBean = new PingBackBean("10022001", "",
					"01205","");
			if (pingBackBean != null) {
				PingBackUtil.JsonToString(pingBackBean, context);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initViews(View view) {
		progressBar = view.findViewById(R.id.sign_progressbar);
		footerLoading = LayoutInflater.from(context).inflate(
				R.layout.comment_loading, null, false);
        footerText = (TextView) footerLoading.findViewById(R.id.comment_footer_text);
        footerProgress = (CircularProgress) footerLoading.findViewById(R.id.comment_footer_progress);
		listView = (ListView) view.findViewById(R.id.community_composition_listview);

		// The header is added before setAdapter and occupies list position 0, so list positions
		// run one ahead of the tracks list.
		listView.addHeaderView(createHeaderView());
		listView.setOnScrollListener(this);

		adapter = new CommunityTrackAdapter(this.context, tracks);
		listView.setAdapter(adapter);
	}

	private void initListOnly(View view) {
		listView = (ListView) view.findViewById(R.id.community_composition_listview);

		listView.addHeaderView(createHeaderView());
		listView.setOnScrollListener(this);

		adapter = new CommunityTrackAdapter(this.context, tracks);
		listView.setAdapter(adapter);

	}

	private View createHeaderView() {
		final LayoutInflater vi = LayoutInflater.from(context);
		final View header = vi.inflate(R.layout.vcomm_list_header, listView, false);
		VivaApplication.config.setNullLayoutHeight(header);
		return header;
	}

	public void setListener(ScrollTabHolder listener) {
		this.scrollTabHolder = listener;
	}

	public void setPosition(int position) {
		this.position = position;

	}

	public void toUp() {
		listView.setSelection(0);
	}


	/**
	 * Returns the screen height left under the track rows, or 0 if the fragment is not added. The
	 * loop adds one itemHeight for each adapter item after the first, that is count - 1 times.
	 * Example: dimension 40 and density 2 give itemHeight 40+40+26+2 = 108. Three items then give
	 * 216, and a 1280 px screen minus 216, a min header of 100 and 40 leaves 924.
	 */
	private int computeHeaderHeight() {
		if (isAdded()) {
			int adapterItemNumber = adapter.getCount();
			int itemHeight = (int) (getResources().getDimension(
					R.dimen.my_master_id_up_hight)
					+ getResources().getDimension(
							R.dimen.my_master_id_up_hight)
					+ VivaApplication.config.getDensity() * 13 + 2);

			int allItemHeight = 0;
			// 1表示第一个是头部，itemnumber记录了有头部
			for (int pos = 1; pos < adapterItemNumber; pos++) {
				allItemHeight += itemHeight;
			}
			int t = (int) (VivaApplication.config.getHeight()
					- allItemHeight
					- getResources().getDimension(R.dimen.min_header_height)
					- 20 * VivaApplication.config.getDensity());
			return t;
		}
		return 0;
	}

	/**
	 * Works like the master list's version but pins row 1. It also returns early when the list has
	 * no children, so nothing moves before data arrives.
	 */
	@Override
	public void adjustScroll(int scrollHeight, boolean isInit) {
		// 头部完全下拉时
		if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
			return;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		View firstVisibleItemView = listView.getChildAt(0);
		int itemTop = 0;
		if (firstVisibleItemView != null) {
			itemTop = firstVisibleItemView.getTop();
		} else { // 日志部分列表还没有数据时的处理
			return;
		}

		int setpos = 1;// 从第二行置顶
		listView.setSelectionFromTop(setpos, scrollHeight);

		if (isInit) { // 超过2行初始化时
			if (firstVisiblePosition > setpos) {
				listView.setSelectionFromTop(firstVisiblePosition, itemTop);
				return;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (loginId == userId && !authorized) { // 自己的动态未授权时不加载更多
			return;
		}
		// Example: first 5 and visible 6 give lastVisibleIndex 10. With an adapter count of 11, 10
		// >= 10 is true, so loadMore runs. Loading is also skipped while VivaApplication.isFinish
		// is true.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex >= adapter.getCount() - 1
				&& !VivaApplication.isFinish && canLoadMore) {
			if (NetworkUtil.isNetConnected(context)) {
				loadMore();
			} else { // 无网络时的处理
                footerProgress.stopSpinning();
                footerProgress.setVisibility(View.GONE);
                footerText.setText(R.string.loadmoretext_comment);
				ToastUtils.instance().showTextToast(R.string.network_disable);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollTabHolder != null) {
			scrollTabHolder
					.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,position);
		}
		// Index of the last visible list position, header included.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int position) {

	}

	@Override
	public void hideHeader() {
	}

	/**
	 * Replaces all rows with the first page, then lets updateFooter decide between the loading
	 * footer and filler height.
	 */
	private void applyFirstPage(CommunityTrackListData dynamicList) {
		lastOffset = dynamicList.getOt();
		if (tracks.size() > 0) {
			tracks.clear();
		}
		tracks.addAll(dynamicList.getList());
		updateFooter();
	}

	//网络不可用
	final void showNetError() {
		// Turning off load-more first stops scroll events from fetching while the error footer is
		// shown.
		canLoadMore = false;
		removeFooters();
		if (netErrorView == null) {
			netErrorView = LayoutInflater.from(context).inflate(R.layout.net_connection_failed, null, false);
			// measure(0, 0) measures the view unconstrained, so its natural height can be used.
			// The padding then pushes the footer to fill the screen. Example: 1280 - 300 - 100 -
			// 40 gives 840 px of padding.
			netErrorView.measure(0, 0);
			netErrorOffset = (int) (VivaApplication.config.getHeight()
					- netErrorView.getMeasuredHeight()
					- getResources().getDimension(R.dimen.min_header_height)
					- 20 * VivaApplication.config.getDensity());

			netErrorText = (TextView) netErrorView
					.findViewById(R.id.discover_net_error_flush_text);
			netErrorText.setOnClickListener(this);
		}
		// Padding is set again on each call. removeFooters above detaches any earlier copy before
		// this one is added.
		netErrorView.setPadding(0, 0, 0, netErrorOffset);
		listView.addFooterView(netErrorView);
	}

	private void showBigV() {
		if (bigVView == null) {
			bigVView = LayoutInflater.from(context).inflate(R.layout.layout_big_v, null, false);
			bigVView.findViewById(R.id.viva_img).setOnClickListener(new EmptyImageClickListener(this));
			bigVView.measure(0, 0);
			bigVOffset = (int) (VivaApplication.config.getHeight()
					- bigVView.getMeasuredHeight()
					- getResources().getDimension(R.dimen.min_header_height)
					- 20 * VivaApplication.config.getDensity());
		}
		bigVView.setPadding(0, 0, 0, bigVOffset);
		// removeFooters does not detach this footer.
		listView.addFooterView(bigVView);
	}

	final void showEmpty() {
		canLoadMore = false;
		if (emptyView == null) {
			emptyView = LayoutInflater.from(context).inflate(
					R.layout.empty_content_for_dynamic, null, false);
			emptyView.measure(0, 0);
			emptyOffset = (int) (VivaApplication.config.getHeight()
					- emptyView.getMeasuredHeight()
					- getResources().getDimension(R.dimen.min_header_height)
					- 20 * VivaApplication.config.getDensity());
		}
		// Any error or earlier empty footer is removed before this one is added, so only one of
		// them shows.
		removeFooters();
		emptyView.setPadding(0, 0, 0, emptyOffset);
		listView.addFooterView(emptyView);
	}

	private void removeFooters() {
		if (netErrorView != null) {
			listView.removeFooterView(netErrorView);
		}
		if (emptyView != null) {
			listView.removeFooterView(emptyView);
		}
	}

	private void updateFooter() { // 我的我的动态也是动态每页10条
		removeFooters();
		// A page of 1 to 9 rows ends paging. When screen space remains, an extra row with uid
		// -12138 is appended and the adapter gets the computed height. An empty list changes
		// neither canLoadMore nor the footers added here.
		if (tracks.size() < 10 && tracks.size() > 0) {
			canLoadMore = false;
			int noDataItemCount = computeHeaderHeight();
			if (noDataItemCount > 0) {
				CommunityTrack communityTrack = new CommunityTrack();
				communityTrack.setUid(-12138);
				tracks.add(communityTrack);
				adapter.setHight(computeHeaderHeight());
				adapter.notifyDataSetChanged();
			}
			adapter.notifyDataSetChanged();
		} else if (tracks.size() >= 10) {
			canLoadMore = true;
			// A full page adds footerLoading so the user can scroll onto it to trigger loadMore.
			listView.addFooterView(footerLoading);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(context)) {
				getData();
			} else {
				ToastUtils.instance().showTextToast(getResources().getString(R.string.me_no_network));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a dummy item through TrackListFetchFunction on an io thread and delivers the result to
	 * TrackListConsumer on the main thread.
	 */
	public void getData() { // rxjava版本
		Observable
				.just("")
				.map(new TrackListFetchFunction(CommunityTrackFragment.this))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new TrackListConsumer(CommunityTrackFragment.this));
	}

	/**
	 * Same pipeline as getData, using the load-more function and consumer.
	 */
	private void loadMore() { // rxjava版本
		Observable
				.just("")
				.map(new LoadMoreFetchFunction(CommunityTrackFragment.this))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoadMoreConsumer(CommunityTrackFragment.this));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The list object is cleared, not replaced, because the adapter still refers to it.
		if (tracks != null) {
			tracks.clear();
		}
	}

	final void hideFooterLoading() {
		canLoadMore = false;
		if (footerLoading != null) {
			listView.removeFooterView(footerLoading);
		}
	}

	final void showNoMore() {
		// canLoadMore stays true, so a later idle scroll at the end tries again.
		canLoadMore = true;
        footerProgress.stopSpinning();
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.loadmoretext_comment);
        ToastUtils.instance().showTextToast(R.string.magnotexsit);
	}

	/**
	 * Appends a later page and moves lastOffset forward. If the total is still under 10, paging
	 * stops and the loading footer is removed.
	 */
	private void appendPage(CommunityTrackListData dynamicList) {
		lastOffset = dynamicList.getOt();
		tracks.addAll(dynamicList.getList());
		removeFooters();
		if (tracks.size() < 10 && tracks.size() > 0) {
			canLoadMore = false;
			if (footerLoading != null) {
				listView.removeFooterView(footerLoading);
			}
			adapter.notifyDataSetChanged();
		} else if (tracks.size() >= 10) {
			canLoadMore = true;
			adapter.notifyDataSetChanged();
		}
		adapter.notifyDataSetChanged();
	}
}
