/*
 * Shows a pull-to-refresh list of messages fetched over HTTP, with paging driven by scrolling.
 * When the view is created, MyHttpTask loads the newest page and replaces the list contents.
 * Scrolling to the end while idle starts loadMore on a worker thread, which posts its outcome to
 * the Handler; handleMessage then appends items and resets the footer on the UI thread. The paths
 * share messageLists, the ot/nt timestamps and the isFinish, enableLoad and isPullRefrsh flags.
 * Pull refreshes are throttled to one per minute.
 */
package viva.reader.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MessagesActivity;
import viva.reader.adapter.MessageCommunityAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.MessageListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 *  消息专题fragment                
 */
public class MessageTopicsFragment  extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,AbsListView.OnScrollListener,Handler.Callback{

	

	/**
	 * 加载评论的View
	 */
	private View mFootView;

	/** 上下文 */
	private Context mAppContext;


	/** 刷新标识 */
	private boolean isPullRefrsh = false;

	/** 上次刷新时间 */
	private long loadTime = 0;

	/** 最后一项索引 */
	private int lastVisibleIndex;

	/** 总项数 */
	private int totcl;

	/** 是否最后一页 */
	private boolean isFinish = false;
	/**
	 * Set false while a loadMore request is in flight and back to true after handleMessage
	 * processes any message, so only one request runs at a time.
	 */
	private boolean enableLoad = true;

	
	/**
	 * This image and the text below both act as retry buttons (see onClick).
	 */
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;

	/**
	 * Footer spinner and label, shown while an older page is loading.
	 */
	private CircularProgress mProgressBar;
	private TextView mCommentLoad;

	/** Handler */
	private Handler mHandler;

	/**动态消息列表  */
    private XListView listView; 
    /** 加载失败页面 */
    private RelativeLayout failed_layout;
    /**
     * Shown during the first load; mDefaultView is shown instead when the server returns an empty
     * list.
     */
    private View mProgressView;
    private LinearLayout mDefaultView;
	/**动态消息列表数据  */
    List<MessageBean> messageLists = new ArrayList<MessageBean>();
    /**
     * Bound to messageLists; onPostExecute and handleMessage both change the list and then call
     * notifyDataSetChanged.
     */
    public MessageCommunityAdapter adapter;
    /**更多消息老时间  */
    private long ot = 0;
	/**更多消息最新时间  */
    private long nt = 0;
    
    /**
     * Receives setMsgNum after each successful load stores the unread count.
     */
    MessagesActivity messagesActivity;
    
	public MessageTopicsFragment(){
	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity;
		// The cast requires the host to be a MessagesActivity; any other host throws
		// ClassCastException.
		messagesActivity = (MessagesActivity) getActivity();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messagecommunity,container, false);
		
		listView = (XListView)view.findViewById(R.id.messagecommunity_listview);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		mDefaultView = (LinearLayout)view.findViewById(R.id.activity_messagecommunity_null_view);
        failed_layout=(RelativeLayout)view.findViewById(R.id.activity_messagecommunity_failed);
        
        netConnectionFailedImg = (ImageView) view
				.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view
				.findViewById(R.id.discover_net_error_flush_text);
         
        netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
        listView.setOnScrollListener(this);//设置listview滚动事件
		listView.setXListViewListener(this);//设置listview下拉刷新和加载更多监听器
		// The list's own load-more is turned off; paging goes through onScrollStateChanged and the
		// custom mFootView instead.
		listView.setPullLoadEnable(false);
		listView.setEnableLoadMore(false);
		listView.setShowFooter(false);
		// Created on the UI thread, so handleMessage runs there even when loadMore's worker thread
		// sends the message.
		mHandler = new Handler(this);
		// Inflated without a parent and added to the list only after a full page arrives.
		mFootView = LayoutInflater.from(mAppContext).inflate(
				R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView
				.findViewById(R.id.comment_footer_progress);
		// Passing false makes onPreExecute call startLoading. The adapter is set before
		// onPostExecute can run, because both run on the UI thread.
		AppUtil.startTask(new MyHttpTask(false));
        
		adapter = new MessageCommunityAdapter(this,getActivity(),messageLists);
        listView.setAdapter(adapter);
        
        
		return view;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// 刷新网络未打开的情况
			if (NetworkUtil.isNetConnected(getActivity())) {
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new MyHttpTask(true));
			} else {
				ToastUtils.instance().showTextToast(
						R.string.network_not_available);
			}
			break;
		default:
			break;
		}
	}



	@Override
    public void onDestroyView() {
		super.onDestroyView();
		
	}
	/**
	 * 网络请求
	 */
	class MyHttpTask extends AsyncTask<String, Void, Result<MessageListModel>> {

		boolean isPullLoading;

		public MyHttpTask(boolean isPullLoading) {
			this.isPullLoading = isPullLoading;
		}

		@Override
		protected void onPreExecute() {
			if (listView != null && !isPullLoading) {
				listView.startLoading();
			}

		}

		@Override
		protected Result<MessageListModel> doInBackground(String... data) {
			HttpHelper mHttpHelper = new HttpHelper();
			// The first page and refreshes ask for the newest page (nt 0), which replaces the list.
			Result<MessageListModel> result = mHttpHelper.getMessageList(4, 0,0);
			return result;
		}

		@Override
		protected void onPostExecute(Result<MessageListModel> result) {
			// Returns early when onAttach has not set the context.
			if (mAppContext == null) {
				return;
			}
			
			// Success requires a non-null result and data and code 0; anything else hides the list
			// and shows the failure layout.
			if (result != null && result.getData() != null && result.getCode() == 0) {
				
				listView.stopRefresh();

				listView.stopLoadMore();
				
				/**更多消息老时间  */
				ot = result.getData().getOldTimestamp();
				/**更多消息最新时间  */
			    nt = result.getData().getNewTimestamp();
			    
			    // Stored before the emptiness check, so the badge count updates even when no
			    // messages come back.
			    VivaApplication.config.setDynamicMessageCount(result.getData().getUnreadCount());
                messagesActivity.setMsgNum();
			    
				// On an empty page the default view appears, and messageLists keeps its earlier
				// contents.
				if (result.getData().getMessageList().size() <= 0) {
					mProgressView.setVisibility(View.GONE);
					mDefaultView.setVisibility(View.VISIBLE);
					return;
				}
				
				mDefaultView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Clear then addAll, so a refresh replaces the list rather than appending to it.
				messageLists.clear();
				messageLists.addAll(result.getData().getMessageList());//填充消息数据
				adapter.notifyDataSetChanged();//通知数据显示
				
				if (isPullRefrsh) {
					isPullRefrsh = false;
					
				}
				// A page of fewer than 20 items counts as the last one. For example, 12 items send
				// message 4, which sets isFinish and removes the footer, so scrolling stops
				// loading. A full page re-adds the footer with the spinner hidden.
				if (result.getData().getMessageList().size() < 20) {
					Message message = new Message();
					message.what = 4;
					mHandler.sendMessage(message);
				} else {
					isFinish = false;
					listView.addFooterView(mFootView);
					mProgressBar.stopSpinning();
					mProgressBar.setVisibility(View.GONE);
				}
				
				
			} else {
				mDefaultView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				if (failed_layout != null) {
					failed_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	
	
	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Reset in handleMessage once a message arrives.
		enableLoad = false;// 防止多次访问网络

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpHelper mHttpHelper = new HttpHelper();
				// Requests the page older than ot, the oldest timestamp from the previous
				// response.
				Result<MessageListModel> result = mHttpHelper.getMessageList(4,ot , 0);
				
				if (result != null && result.getData() != null  && result.getCode() == 0) {
					
					if (result.getData().getMessageList() != null && result.getData().getMessageList().size() > 0) {
						/**更多消息老时间  */
						ot = result.getData().getOldTimestamp();
						/**更多消息最新时间  */
					    nt = result.getData().getNewTimestamp();
					    
						Message message = new Message();
						Bundle data = new Bundle();
						// The page is wrapped as the single element of an ArrayList to fit
						// putParcelableArrayList; handleMessage unwraps element 0.
						ArrayList list = new ArrayList();
						list.add(result.getData().getMessageList());
						data.putParcelableArrayList("list", list);
						message.setData(data);
						message.what = 1;
						mHandler.sendMessage(message);
					} else if (result.getData().getMessageList() != null && result.getData().getMessageList().size() <= 0) {
						Message message = new Message();
						message.what = 4;
						mHandler.sendMessage(message);
					}
				} else if (result != null && result.getCode() == 0) {
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                } else {
					Message message = new Message();
					message.what = 3;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);

			ToastUtils.instance().showTextToast(R.string.magnotexsit);
			break;
		case 1:
			Bundle data = msg.getData();
			ArrayList list = data
					.getParcelableArrayList("list");
			// Casts element 0 back to the page list that loadMore packed.
			List<MessageBean> lastnews = (List<MessageBean>) list.get(0);
			messageLists.addAll(lastnews);
			// 通知列表数据源变动
			adapter.notifyDataSetChanged();

			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;

		case 2:
			// 加载时无数据
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;

		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.network_disable);
			break;
		case 4:
			isFinish = true;
			listView.removeFooterView(mFootView);
			break;
		}
		enableLoad = true;
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling stops with the last row visible and no finish, refresh or
		// pending load. For example, firstVisibleItem 5 plus 7 visible gives 12, which loads only
		// if totalItemCount is 12.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (lastVisibleIndex == totcl && !isFinish && !isPullRefrsh
					&& enableLoad) {// 滚动到最后一项才开始加载更多
				listView.stopRefresh();
				listView.stopLoadMore();
				if (NetworkUtil.isNetConnected(mAppContext)) {

					mCommentLoad.setText(R.string.dataloading);
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.startSpinning();
					loadMore();
				} else {//网络错误提示
					// When offline, the footer is reset and a toast is shown 100 ms later through
					// the Handler.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mProgressBar.stopSpinning();
							mProgressBar.setVisibility(View.GONE);
							mCommentLoad
									.setText(R.string.loadmoretext_comment);
							ToastUtils.instance().showTextToast(
									R.string.network_disable);
						}

					}, 100);

				}
			}
		}
		// Cleared on every scroll-state change, so a pending pull refresh blocks paging only until
		// the next change.
		isPullRefrsh = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		/**listview滚动要先记录总项数 */
		this.totcl = totalItemCount;
		/** 加载更多流程 ：最后一项可见索引=firstVisibleItem + visibleItemCount;
		 *if 最后一项可见索引等于总项数则加载更多，开始加载;
		 *但是这个只在第一次运行规则满足，当一个列表界面要显示两屏以上的数据规则就不满足了，所以需要判断滚动情况为滚动正在停滞 才判断能否加载
		 */
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		
	}


	@Override
	public void onRefresh(XListView view) {
		isPullRefrsh = true;
		long currentTime = System.currentTimeMillis();
		// Skips a refresh within 60000 ms of the last one. For example, a pull 30 s after the
		// previous refresh only stops the indicators. Because loadTime starts at 0, the first pull
		// always loads.
		if (currentTime - loadTime < 1 * 60 * 1000) {
			listView.stopLoadMore();
			listView.stopRefresh();
			return;
		}
		loadTime = currentTime;
		// Removed before refetching; onPostExecute adds it again only when a full page returns.
		if (mFootView != null) {
            listView.removeFooterView(mFootView);
        }
		// Calls resetHeart on the shared TabHome instance when one exists.
		if(TabHome.tabHomeInstance!=null){
			TabHome.tabHomeInstance.resetHeart();
		}
		AppUtil.startTask(new MyHttpTask(true));
	}


	/**
	 * Left empty because setPullLoadEnable(false) turns off the list's own load-more.
	 */
	@Override
	public void onLoadMore(XListView view) {
		
	}



}
