/*
 * Shows a topic article page in a WebView above a comment list that is fetched from the server in
 * pages, all inside a CustomScrollView. onCreateView binds the views, reads topicId from the
 * arguments, loads the page, requests the first comments page and adds the comment bar.
 * HttpDataTask fetches a page off the main thread; its onPostExecute replaces or extends dataList
 * and hands the shared adapter to the list layout. Reaching the bottom of the scroll view advances
 * start by end and schedules a load-more, while the two sort labels reset paging and reload.
 * start, end, isLoading, mCommentType and dataList are shared by the click handlers, the scroll
 * callbacks and the task's result callback.
 */
package viva.reader.fragment.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CustomScrollView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.topic.TopicLineLayoutForListView;

/**
 * @desc 专题文章封面
 */
public class TopicArticleFragement extends BaseFragment implements View.OnClickListener, CustomScrollView.OnScrollChangedListener {

	private TopicLineLayoutForListView fragment_topic_article_xlistview;// 自定义listview
	private LinearLayout fragment_topic_article_layout;
	private FrameLayout fragment_topic_article_commentbar;// 子评论栏
	private FrameLayout fragment_topic_article_content;//内容
	private TextView fragment_topic_article_text, fragment_topic_article_hint_text, fragment_topic_article_new_text,
			fragment_topic_article_hot_text;
	private LinearLayout fragment_topic_article_footer;

	private WebView mWebView;
	private WebSettings setting;
	/**
	 * Bound to the looper of the thread that constructs the fragment; handleMessage adds nothing,
	 * and the handler is only used to post the delayed load-more and the delayed hiding of the
	 * progress container.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private CustomScrollView fragment_topic_article_scrollview;

	ListViewAdapter adapter;
	/**
	 * The one list the adapter reads; a refresh clears and refills it and a load-more appends to
	 * it, but the object itself is never replaced, so the adapter always sees the current items.
	 */
	private List<CommentListNewModel.CommentListNewModelItem> dataList = new ArrayList<CommentListNewModel.CommentListNewModelItem>();

	/**
	 * start is the offset sent with each request and end serves as the page size: each bottom hit
	 * does start += end, so with end 20 the requests ask for offsets 0, 20, 40 and so on.
	 */
	private Integer start = 0;// 分页开始
	private Integer end = 20;// 分页结束
	
	/**
	 * Set when a load-more is scheduled and cleared only when a load-more result arrives, whether
	 * or not it holds items.
	 */
	boolean isLoading = false;
	private ArticleCommentBar mArticleCommentBar;
	private ViewGroup mProgressBarContainer;

	// 4: 按时间排序, 5: 按热度排序
	private int mCommentType = 4;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	@Override
	public void onDestroyView() {
		// Detaches the list rows, scroll content, WebView and comment bar from their containers
		// before the base class tears down the view.
		fragment_topic_article_xlistview.removeAllViews();
		fragment_topic_article_scrollview.removeAllViews();
		fragment_topic_article_content.removeAllViews();
		fragment_topic_article_commentbar.removeAllViews();

		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Every other method reads the fields set here, so this must run first; onCreateView calls it
	 * right after inflating.
	 */
	public void autoLoad_fragment_topic_article(View v) {
		fragment_topic_article_scrollview = (CustomScrollView) v.findViewById(R.id.fragment_topic_article_scrollview);
		fragment_topic_article_layout = (LinearLayout) v.findViewById(R.id.fragment_topic_article_layout);
		fragment_topic_article_content = (FrameLayout) v.findViewById(R.id.fragment_topic_article_content_webview);
		fragment_topic_article_xlistview = (TopicLineLayoutForListView) v.findViewById(R.id.fragment_topic_article_xlistview);
		fragment_topic_article_commentbar = (FrameLayout) v.findViewById(R.id.fragment_topic_article_commentbar);

		fragment_topic_article_text = (TextView) v.findViewById(R.id.fragment_topic_article_text);
		fragment_topic_article_hint_text = (TextView) v.findViewById(R.id.fragment_topic_article_hint_text);
		fragment_topic_article_new_text = (TextView) v.findViewById(R.id.fragment_topic_article_new_text);
		fragment_topic_article_hot_text = (TextView) v.findViewById(R.id.fragment_topic_article_hot_text);

		fragment_topic_article_footer = (LinearLayout) v.findViewById(R.id.fragment_topic_article_footer);
		mProgressBarContainer = (ViewGroup)v.findViewById(R.id.progress_container);
		// 绑定监听
		v.findViewById(R.id.back).setOnClickListener(this);
		v.findViewById(R.id.share).setOnClickListener(this);
		v.findViewById(R.id.pop_window).setOnClickListener(this);

		fragment_topic_article_new_text.setTextColor(Color.RED);
		fragment_topic_article_hot_text.setTextColor(Color.RED);
		fragment_topic_article_new_text.setOnClickListener(this);
		fragment_topic_article_hot_text.setOnClickListener(this);
		
		fragment_topic_article_scrollview.setOnScrollChangedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic_article, null, false);

		autoLoad_fragment_topic_article(v);
		adapter = new ListViewAdapter();

		// Without arguments topicId stays -1; with arguments but no "topicId" key, Bundle.getInt
		// yields 0.
		Bundle b = getArguments();
		if (b != null) {
			topicId = b.getInt("topicId");
		}

		// initWebView must run before addWebView, which adds and loads the mWebView it creates.
		initWebView();
		addWebView();
		getData(false, true, mCommentType, topicId);
		addCommentBar(fragment_topic_article_commentbar);
		return v;
	}

	int topicId = -1;

	private void getData(boolean isLoadMore, boolean isRefresh, int type, int topicId) {
		
		// start and end are copied into the task's parameters now, so later changes to them do not
		// affect this request.
		HttpDataTask task = new HttpDataTask(isLoadMore, isRefresh, type, topicId);
		AppUtil.startTask(task, new Integer[]{start, end});
	}

	/**
	 * Fetches one comments page; every caller sets exactly one of isRefresh and isLoadMore, and
	 * type is the sort order in mCommentType.
	 */
	private class HttpDataTask extends AsyncTask<Integer, Integer, Result<CommentListNewModel>> {

		private boolean isLoadMore = false;
		private boolean isRefresh = false;
		private int type = -1;
		private int topicId = -1;

		public HttpDataTask(boolean isLoadMore, boolean isRefresh, int type, int topicId) {
			this.isLoadMore = isLoadMore;
			this.isRefresh = isRefresh;
			this.type = type;
			this.topicId = topicId;
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Integer... map) {
			// All values are sent as strings, with an empty second argument; map[0] is the offset
			// and map[1] the page size.
			return new HttpHelper().getCommentList(topicId + "", "", map[0] + "", map[1] + "", type);
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			super.onPostExecute(result);

			// Nothing is updated when the result, its data or its item list is null. In that case
			// a load-more steps start back, clears isLoading and hides the footer.
			if (result != null && result.getData() != null && result.getData().getListNewModelItems() != null) {
				// A refresh swaps the whole list, e.g. after a sort tap the first 20 items of the
				// new order replace the old ones.
				if (isRefresh) {
					dataList.clear();
					dataList.addAll(result.getData().getListNewModelItems());
					fragment_topic_article_xlistview.setRefershAdapter(adapter);
				}

				if (isLoadMore) {
					dataList.addAll(result.getData().getListNewModelItems());
					isLoading = false;
					fragment_topic_article_footer.setVisibility(View.GONE);
					fragment_topic_article_xlistview.setLoadMoerAdapter(adapter);
				}
				// The header reads "all comments" with the server's total comment count in
				// full-width parentheses, updated on both refresh and load-more.
				fragment_topic_article_text.setText("全部评论");
				fragment_topic_article_hint_text.setText("（" + result.getData().getCommentCount() + "条评论）");

			} else if (isLoadMore) {
				// Undoes the advance made at the bottom hit so the same page is asked for next
				// time; e.g. start 40, end 20 gives 20, and max keeps it from going below 0.
				start = Math.max(0, start - end);
				isLoading = false;
				fragment_topic_article_footer.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// The WebView is built in code with the activity as context rather than taken from the
		// layout.
		mWebView = new WebView(getActivity());

		setting = mWebView.getSettings();
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TopicCustomWebClient());
		mWebView.setWebChromeClient(new TopicCustomWebChromeClient());

		setting.setJavaScriptEnabled(true); // 支持js
		setting.setAppCacheEnabled(true);

		// Online, the normal cache rules apply; offline, cached copies are used even if stale,
		// falling back to the network only when none exists.
		if (NetworkUtil.isNetConnected(getActivity())) {// 判断是否有网络
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDomStorageEnabled(true);
		// Database storage and the app cache share one directory, "webcache" under the app's
		// private files directory.
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/webcache";
		setting.setDatabasePath(cacheDirPath);
		setting.setAppCachePath(cacheDirPath);
		setting.setAllowFileAccess(true);
		// Images stay blocked until onPageFinished lifts the block, so the page text renders
		// first.
		setting.setBlockNetworkImage(true); // 是否显示图片

	}

	private void addWebView() {
		// Clearing first keeps the container at a single WebView even if this is called again.
		fragment_topic_article_content.removeAllViews();
		fragment_topic_article_content.addView(mWebView);
		mWebView.loadUrl("http://www.baidu.com");
	}
	
	private void addHeader(){
		
	}

	private void addCommentBar(FrameLayout fl) {
		// The bar is inflated without a parent and kept in mArticleCommentBar so row clicks can
		// hide its input.
		fragment_topic_article_commentbar.removeAllViews();
		mArticleCommentBar = (ArticleCommentBar) LayoutInflater.from(getActivity()).inflate(R.layout.article_comment_menu, null, false);
		fragment_topic_article_commentbar.addView(mArticleCommentBar);
	}

	@Override
	public void onClick(View v) {
		// Both sort labels reset paging to offset 0 with page size 20, store the sort type and
		// request a refresh that replaces dataList.
		switch (v.getId()) {
		case R.id.fragment_topic_article_new_text:
			start = 0;
			end = 20;
			mCommentType = 4;
			getData(false, true, mCommentType, topicId);
			break;

		case R.id.fragment_topic_article_hot_text:
			start = 0;
			end = 20;
			mCommentType = 5;
			getData(false, true, mCommentType, topicId);
			break;
		}
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Bottom test: scrollY plus the view height reaching the first child's measured height;
		// e.g. content 1500, view 800, scrollY 700 gives 1500 >= 1500 and triggers a load-more.
		if(fragment_topic_article_scrollview != null){
			int contentHeight = fragment_topic_article_scrollview.getChildAt(0).getMeasuredHeight(); 
			 if (fragment_topic_article_scrollview.getScrollY() + fragment_topic_article_scrollview.getHeight() >= contentHeight ){ 
				 if(!isLoading){
					isLoading = true;
					fragment_topic_article_footer.setVisibility(View.VISIBLE);
					 
					ToastUtils.instance().showTextToast(fragment_topic_article_footer.getHeight()+" "+fragment_topic_article_footer.getMeasuredHeight());
					 
					start = start + end;
					// The load-more request runs 2000 ms after the footer is shown. isLoading
					// stays true until the load-more result arrives, so further bottom hits in
					// between start no new request.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getData(true, false, mCommentType, topicId);
						}
					}, 2000);
				 }
			 }
		}
	}


	@Override
	public void onTouchScrollChanged(int l, int t, int oldl, int oldt) {
		// Same logic as onScrollChanged; whichever of the two reports the bottom first sets
		// isLoading, so the other starts nothing.
		if(fragment_topic_article_scrollview != null){
			int contentHeight = fragment_topic_article_scrollview.getChildAt(0).getMeasuredHeight(); 
			 if (fragment_topic_article_scrollview.getScrollY() + fragment_topic_article_scrollview.getHeight() >= contentHeight ){ 
				 if(!isLoading){
					isLoading = true;
					fragment_topic_article_footer.setVisibility(View.VISIBLE);
					 
					ToastUtils.instance().showTextToast(fragment_topic_article_footer.getHeight()+" "+fragment_topic_article_footer.getMeasuredHeight());
					 
					start = start + end;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getData(true, false, mCommentType, topicId);
						}
					}, 2000);
				 }
			 }
		}
	}

	
	/**
	 * Only delegates to WebChromeClient; progress is not shown from here.
	 */
	private class TopicCustomWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Only onPageFinished adds behaviour; the other overrides delegate to WebViewClient.
	 */
	private class TopicCustomWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The progress container is hidden 800 ms after the page finishes, and lifting the
			// image block lets the page's images load.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBarContainer.setVisibility(View.GONE);
				}
			}, 800);
			setting.setBlockNetworkImage(false);

			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Rows are built from a single comment layout, and getCount follows dataList's size.
	 */
	private class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (dataList == null) {
				return 0;
			}
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// position + 1 > size is the same as position >= size; e.g. with 3 items, position 3
			// returns null.
			if (dataList == null || position + 1 > dataList.size()) {
				return null;
			}
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When the fragment is no longer attached there is no context to inflate with, so no
			// row is built.
			if(getActivity() == null){
				return null;
			}

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic_article_comment, null, false);

			}
			
			// Set on every call, reused views included, replacing any earlier listener; tapping a
			// row hides the comment bar's input.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mArticleCommentBar != null){
						mArticleCommentBar.HideInputManager();
					}
				}
			});
			return convertView;
		}
	}
}
