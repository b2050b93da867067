/*
 * Shows the system-notification message list. It loads the newest page through an AsyncTask, and
 * loads older pages on a plain thread when the user scrolls to the bottom. Both paths pass each
 * page through seTimeData, which appends it to messageLists with date header entries inserted.
 * Both paths also store oldTimestamp as the cursor for the next page. Paging results return to the
 * main thread as Handler messages 1 to 4, and handleMessage re-enables paging after each.
 * enableLoad, isFinish and isPullRefrsh together decide whether reaching the bottom may start
 * another page.
 */
package viva.reader.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import viva.reader.util.DateUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class MessageSystemFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,AbsListView.OnScrollListener,Handler.Callback{

	public MessageCommunityAdapter adapter;
	MessagesActivity messagesActivity;
	private Context mActivity;
	private Handler mHandler;
	private XListView xListView;

	private View mProgressView;
	private RelativeLayout failed_layout;
	private LinearLayout mDefaultView;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private int lastVisibleIndex;	// 最后一个可见项的索引 
	private int totcl;			// 数据源的总数量  
	/**
	 * Set when a pull refresh starts so the scroll callback does not also start paging;
	 * onScrollStateChanged clears it after each check.
	 */
	private boolean isPullRefrsh = false;

	private CircularProgress mProgressBar;
	/**
	 * Set once a page comes back short or empty. It blocks paging until the next full reload
	 * resets it in onPostExecute.
	 */
	private boolean isFinish = false;
	private View mFootView;
	/**
	 * False while a paging thread runs, so only one older-page request is in flight; handleMessage
	 * sets it back.
	 */
	private boolean enableLoad = true;
	private TextView mCommentLoad;
	/**
	 * Start time in milliseconds of the last accepted pull refresh, used for the one-minute
	 * throttle.
	 */
	private long loadTime = 0;	
	List<MessageBean> messageLists = new ArrayList<MessageBean>();
	/**
	 * Paging cursors from the last reply; oldTimestamp is sent with the next older-page request.
	 */
	private long oldTimestamp = 0, newTimestamp = 0;
	private int type = 3;//系统消息通知
	/**
	 * Date text of the last header inserted by seTimeData. It is kept across pages, so a day that
	 * continues onto the next page gets no second header.
	 */
	String date = "";
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_system, container , false);

		xListView = (XListView) view.findViewById(R.id.system_listview);
		mProgressView = view.findViewById(R.id.system_progressbar);
		mDefaultView = (LinearLayout)view.findViewById(R.id.system_null_view);
		failed_layout = (RelativeLayout)view.findViewById(R.id.system_failed);
		netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		xListView.setOnScrollListener(this);
		xListView.setXListViewListener(this);
		// 关闭下拉刷新 上拉加载功能
		xListView.setPullLoadEnable(false);
		xListView.setEnableLoadMore(false);
		xListView.setShowFooter(false);

		// Created on the thread running onCreateView, so messages posted from the paging thread
		// are handled on the main thread.
		mHandler = new Handler(this);

		// Inflated here, but only added to the list when the newest page holds 20 or more
		// messages.
		mFootView = LayoutInflater.from(mActivity).inflate(R.layout.comment_loading, null, false);
		mCommentLoad = (TextView)mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);

		//获取消息列表
		AppUtil.startTask(new MyHttpTask(false));
		//创建adapter
		adapter = new MessageCommunityAdapter(this,getActivity(),messageLists);
		xListView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so mActivity is ready when the footer is inflated.
		// The host must be a MessagesActivity or the cast below fails.
		this.mActivity = activity;
		messagesActivity=(MessagesActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh(XListView view) {
		// Marked before the throttle check, so the scroll callback skips paging even when the
		// refresh is refused.
		isPullRefrsh = true;
		long currentTime = System.currentTimeMillis();
		// Refreshes less than 60 000 ms apart only stop the list animations. For example, loadTime
		// 0 lets the first refresh through, while a second one 30 s later returns here.
		if(currentTime-loadTime<60*1000){
			xListView.stopLoadMore();
			xListView.stopRefresh();
			return;
		}
		loadTime = currentTime;
		// The footer comes off before reloading, and onPostExecute adds it back only for a full
		// page.
		if(mFootView!=null)
			xListView.removeFooterView(mFootView);
		// 重置首页 heart 状态
		if (TabHome.tabHomeInstance != null) {
			TabHome.tabHomeInstance.resetHeart();
		}
		AppUtil.startTask(new MyHttpTask(true));
	}

	@Override
	public void onLoadMore(XListView view) {
	}


	/**
	 * 判断是否加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops with the last row visible, with no end reached,
		// no pull refresh just begun and no request running. For example, firstVisibleItem 15 plus
		// 5 visible rows equals a total of 20.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl 
				&& !isFinish && !isPullRefrsh && enableLoad)
		{
			xListView.stopRefresh();
			xListView.stopLoadMore();
			if (NetworkUtil.isNetConnected(mActivity)) {
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				loadMore();
			} else {
				// Offline, no request is sent; after 100 ms the footer is reset and a toast is
				// shown.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mCommentLoad.setText(R.string.loadmoretext_comment);
						ToastUtils.instance().showTextToast(R.string.network_disable);
					}
				}, 100);
			}
		}
		// Cleared on every scroll state change, so a pull refresh suppresses paging for one check
		// only.
		isPullRefrsh = false;
	}

	private void loadMore(){
		// Cleared before the thread starts so further scroll events cannot launch a second
		// request; each handled message sets it back.
		enableLoad = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Paging asks for messages older than oldTimestamp. The refresh task in
				// doInBackground instead asks for the newest page.
				Result<MessageListModel> result = new HttpHelper().getMessageList(type, oldTimestamp, 0);

				// Replies map to message codes: 1 carries a non-empty page, 4 marks an empty page
				// as the end, 2 is a success code with no data, and 3 is any other failure,
				// including a null result.
				if(result!=null&&result.getData()!=null && result.getCode()==0){
					if(result.getData().getMessageList()!=null&&result.getData().getMessageList().size()>0){
						oldTimestamp = result.getData().getOldTimestamp();
						newTimestamp = result.getData().getNewTimestamp();
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// The page list is wrapped as the only element of an ArrayList to fit
						// putParcelableArrayList, and handleMessage unwraps it with get(0).
						ArrayList parcelableList = new ArrayList();
						parcelableList.add(result.getData().getMessageList());
						bundle.putParcelableArrayList("list", parcelableList);
						msg.setData(bundle);
						msg.what = 1;
						mHandler.sendMessage(msg);
					}else if(result.getData().getMessageList()!=null&&result.getData().getMessageList().size()<=0){
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}else if(result!=null && result.getCode()==0){
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
				if (NetworkUtil.isNetConnected(getActivity())) {
					failed_layout.setVisibility(View.GONE);
					mProgressView.setVisibility(View.VISIBLE);
					AppUtil.startTask(new MyHttpTask(true));
				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		date = null;
	}



	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread for the codes sent by loadMore, and for code 4 sent by
		// onPostExecute when the first page is short.
		switch (msg.what) {
			case 0:
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				ToastUtils.instance().showTextToast(R.string.magnotexsit);
				break;
			case 1:
				Bundle bundle = msg.getData();
				// Unwraps the single list that loadMore packed into the bundle, then appends it
				// with date headers.
				List<MessageBean> lists = (List<MessageBean>) bundle.getParcelableArrayList("list").get(0);
				seTimeData(lists);
				adapter.notifyDataSetChanged();
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				break;
			case 2:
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
				// Code 4 ends paging: isFinish blocks further loads and the footer row is removed.
				isFinish = true;
				xListView.removeFooterView(mFootView);
				break;
		}
		// Set back for every code, so paging resumes after success, an empty reply or a failure;
		// after code 4, isFinish still blocks loads.
		enableLoad = true;
		// Returning false lets the Handler's own handleMessage run too, which does nothing for a
		// plain Handler.
		return false;
	}

	//获取分页
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		totcl = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}


	/**
	 * 获取自定义数据时间
	 */
	private void seTimeData(List<MessageBean> list){
		// Appends the messages in order and puts a header bean before the first message of each
		// new date that is not today. Example: today, day A, day A, day B becomes today, header A,
		// A, A, header B, B.
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				MessageBean bean = list.get(i);
				 Long order_timer = bean.getCreateTime();
				if(!DateUtil.isToday(order_timer)){
					String order_time = DateUtil.parserTimeLongToMD(order_timer);
					// onDestroyView sets date to null, so it is reset to empty here before
					// comparing.
					if(date==null){
						date="";
					}
					if(!TextUtils.isEmpty(order_time)&& !date.equals(order_time)){
						date = order_time;
						// The header copies the message's time and type and carries status 111. It
						// goes into messageLists only, not into the page list passed in.
						MessageBean msgBean1 = new MessageBean();
						msgBean1.setCreateTime(order_timer);
						msgBean1.setType(bean.getType());
						msgBean1.setStatus(111);
						messageLists.add(msgBean1);
					}
				}
				messageLists.add(bean);
			}
		}
	}


	/**
	 * Loads the newest page and replaces the list with it. isPullLoading true, used for refresh
	 * and retry, skips the list's own loading indicator.
	 */
	class MyHttpTask extends AsyncTask<String, Void, Result<MessageListModel>> {

		boolean isPullLoading;
		public MyHttpTask(boolean isPullLoading){
			this.isPullLoading = isPullLoading;
		}

		@Override
		protected void onPreExecute() {
			if(xListView!=null&&!isPullLoading){
				xListView.startLoading();
			}
		}

		@Override
		protected Result<MessageListModel> doInBackground(String... params) {
			// Passes 0 for both bounds: the newest page, which replaces the list.
			return new HttpHelper().getMessageList(type, 0, 0);
		}

		@Override
		protected void onPostExecute(Result<MessageListModel> result) {
			// Returns without touching the views if no activity was attached.
			if(mActivity==null)
				return;
			// A full reload allows paging again until this page proves short.
			isFinish = false;
			if(result!=null&&result.getData()!=null && result.getCode()==0){
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// The reply sets the paging cursors and the unread count kept in config, then
				// setMsgNum is called on the host activity.
				oldTimestamp = result.getData().getOldTimestamp();
				newTimestamp = result.getData().getNewTimestamp();
				VivaApplication.config.setSysMsgCount(result.getData().getUnreadCount());
				messagesActivity.setMsgNum();
				// An empty newest page shows the empty view instead of the list.
				if(result.getData().getMessageList().size()<=0){
					mProgressView.setVisibility(View.GONE);
					mDefaultView.setVisibility(View.VISIBLE);
				}else{
					mDefaultView.setVisibility(View.GONE);
					mProgressView.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					// Cleared before seTimeData appends, because a reload replaces the list rather
					// than extending it.
					messageLists.clear();
					List<MessageBean> notifyList = result.getData().getMessageList();
					seTimeData(notifyList);
					adapter.notifyDataSetChanged();
					isPullRefrsh = false;
					if(result.getData().getMessageList().size()<20){//小于20条 
						// A page under 20 is treated as the last one and goes through
						// handleMessage code 4 to end paging; otherwise the footer is added with
						// its spinner hidden.
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}else{
						xListView.addFooterView(mFootView);
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}else{
				// On failure the retry layout is shown; tapping its image or text runs onClick,
				// which restarts this task with isPullLoading true.
				mDefaultView.setVisibility(View.GONE);
				xListView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				if(failed_layout!=null){
					failed_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
