/*
 * Shows the community message list, loading a first page and then older pages as the user scrolls.
 * `MyHttpTask` fetches the first page and replaces the list; `loadMore` fetches the page before
 * the `ot` timestamp on a plain thread. The thread reports back through `mHandler` with a `what`
 * code, and `handleMessage` updates the list and footer on the main thread. The flags
 * `enableLoad`, `isFinish` and `isPullRefrsh` are shared between the scroll listener, the task and
 * the handler. Together they keep at most one page load running and stop paging once a short or
 * empty page arrives.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MessagesActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.MessageCommunityAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.MessageListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class MessageCommunityFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,AbsListView.OnScrollListener,Handler.Callback{
	/**
	 * Set by a pull-to-refresh and cleared at the end of the next scroll-state change, so the
	 * scroll event that ends a pull gesture does not also trigger a page load.
	 */
	private boolean isPullRefrsh = false;

	public MessageCommunityAdapter adapter;
	private View mProgressView;
	private XListView listView;
	private Context mAppContext;
	private LinearLayout mDefaultView;
	private ImageView netConnectionFailedImg;
    private TextView netReflushText;
	private RelativeLayout failed_layout; 
	private View mFootView;
	/**
	 * Becomes true after an empty page or a first page of fewer than 20 items, which stops further
	 * page loads until a full first page is loaded again.
	 */
	private boolean isFinish = false;
	/**
	 * Cleared while a `loadMore` thread runs and set again by `handleMessage` for every message,
	 * so a second page request cannot start before the first reports back.
	 */
	private boolean enableLoad = true;
    private Handler mHandler;
    private CircularProgress mProgressBar;
	private TextView mCommentLoad;
	
	/**
	 * Filled by `onScroll` as first visible index plus visible count; equal to `totcl` when the
	 * last item is on screen.
	 */
	private int lastVisibleIndex;
	private int totcl;
	MessagesActivity messagesActivity;
	private long loadTime = 0;
	List<MessageBean> messageLists = new ArrayList<MessageBean>();
	/**
	 * ot is the oldest timestamp loaded, used to page further back; nt is the newest loaded.
	 */
	private long ot = 0;
	private long nt = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messagecommunity, container, false);
		listView = (XListView) view.findViewById(R.id.messagecommunity_listview);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		mDefaultView = (LinearLayout)view.findViewById(R.id.activity_messagecommunity_null_view);
		failed_layout = (RelativeLayout) view.findViewById(R.id.activity_messagecommunity_failed);
		netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		// The list's own load-more footer is turned off because paging is driven by the scroll
		// listener and `mFootView`.
		listView.setPullLoadEnable(false);
		listView.setEnableLoadMore(false);
		listView.setShowFooter(false);
		mHandler=new Handler(this);
		// `mAppContext` is already set because `onAttach` runs before `onCreateView`.
		mFootView = LayoutInflater.from(mAppContext).inflate(R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		// The adapter is assigned just after, which is enough because the task's `onPostExecute`
		// is delivered on the main thread after this method returns.
		AppUtil.startTask(new MyHttpTask(false), new String[0]);
		adapter = new MessageCommunityAdapter(this, getActivity(), messageLists);
		listView.setAdapter(adapter);
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity;
		messagesActivity = ((MessagesActivity)getActivity());
	}
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onRefresh(XListView listview) {
		isPullRefrsh = true;
		long curTime = System.currentTimeMillis();
		// pull-to-refresh reloads at most once per minute
		long time = 1*60*1000;
		// Example: a pull 30 000 ms after the last accepted one is under the 60 000 ms limit, so
		// it only closes the refresh and load indicators without a request.
		if((curTime - loadTime) < time){
			listView.stopLoadMore();
			listView.stopRefresh();
		}else{
			loadTime = curTime;
			
			if(mFootView != null){
				// The footer is removed so a full first page can add it back in `onPostExecute`
				// without a duplicate.
				listView.removeFooterView(mFootView);
			}
			if(TabHome.tabHomeInstance != null){
				TabHome.tabHomeInstance.resetHeart();
			}
			AppUtil.startTask(new MyHttpTask(true), new String[0]);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops with the last item visible, paging has not
		// finished, no pull just happened and no load is running. Example: first visible 5 plus 6
		// visible equals a total of 11.
		if(scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totcl && !isFinish && !isPullRefrsh && enableLoad ){
			listView.stopRefresh();
			listView.stopLoadMore();
			boolean isNetConnected = NetworkUtil.isNetConnected(mAppContext);
			if (isNetConnected) {
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				loadMore();
			}else{
	            // Offline, the footer is reset and a toast shown after a 100 ms delay instead of
	            // starting a request.
	            mHandler.postDelayed(new Runnable(){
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
		isPullRefrsh = false;
		
	}
	@Override
	public void onLoadMore(XListView listview) {
	}

	private void loadMore() {
		enableLoad = false;
		new Thread(new Runnable() {
            @Override
            public void run() {

                // Pages backwards from the oldest timestamp loaded so far, unlike `MyHttpTask`,
                // which always asks from 0.
                Result<MessageListModel> result = new HttpHelper().getMessageList(2,ot,0);
                if(result != null && result.getData() != null && result.getCode() == 0){
                	if(result.getData().getMessageList() != null && result.getData().getMessageList().size() > 0){
                		ot = result.getData().getOldTimestamp();
                		nt = result.getData().getNewTimestamp();
                    	Message mess = new Message();
                    	Bundle b = new Bundle();
                    	// The whole message list is stored as the single element of this list,
                    	// which `handleMessage` reads back with `get(0)`.
                    	ArrayList list = new ArrayList();
                    	list.add(result.getData().getMessageList());
                    	b.putParcelableArrayList("list", list);
                    	mess.setData(b);
                    	mess.what = 1;
                    	mHandler.sendMessage(mess);
                	}else if(result.getData().getMessageList() != null && result.getData().getMessageList().size() <= 0){
                		Message mess = new Message();
                		mess.what = 4;
                		mHandler.sendMessage(mess);
                	}

                }else if(result != null && result.getCode() == 0){
                	Message mess = new Message();
                	mess.what = 2;
                	mHandler.sendMessage(mess);
                }else{
                	Message mess = new Message();
                	mess.what = 3;
                	mHandler.sendMessage(mess);
                }
            }
        }).start();

	}
	class MyHttpTask extends AsyncTask<String, Void, Result<MessageListModel>>{

		/**
		 * True for pull-to-refresh and the retry button, which already show their own progress, so
		 * the list's loading state is not started.
		 */
		boolean isPullLoading;
		public MyHttpTask(boolean isPullLoading){
			this.isPullLoading = isPullLoading;
		}
			@Override
			protected void onPreExecute() {
				if(listView != null && !isPullLoading)
					listView.startLoading();
			}
		@Override
		protected Result<MessageListModel> doInBackground(String... params) {
			return new HttpHelper().getMessageList(2,0,0);
		}


			@Override
			protected void onPostExecute(Result<MessageListModel> result) {

				// `mAppContext` is set in `onAttach`, so this skips UI updates when the fragment
				// was never attached.
				if(mAppContext != null){
					if(result != null && result.getData() != null && result.getCode() == 0){
						listView.stopRefresh();
						listView.stopLoadMore();
						ot = result.getData().getOldTimestamp();
						nt = result.getData().getNewTimestamp();
						// Saves the unread count in config and asks the host activity to refresh
						// its badge.
						VivaApplication.config.setCommunityMsgCount(result.getData().getUnreadCount());
						messagesActivity.setMsgNum();
						if(result.getData().getMessageList().size() <= 0){
			        	   mProgressView.setVisibility(View.GONE);
					       mDefaultView.setVisibility(View.VISIBLE);
						}else{
							mDefaultView.setVisibility(View.GONE);
							mProgressView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
				        	// A successful first-page load replaces the whole list rather than
				        	// appending, so a refresh drops previously paged items.
				        	messageLists.clear();
				        	messageLists.addAll(result.getData().getMessageList());
				        	adapter.notifyDataSetChanged();
				        	isPullRefrsh = false;
				        	// A first page under 20 items is taken as everything available and
				        	// goes through `what` 4 to end paging; a full page re-adds the footer
				        	// and re-enables paging.
				        	if(result.getData().getMessageList().size() < 20){
				        		Message mess = new Message();
				        		mess.what = 4;
				        		mHandler.sendMessage(mess);
				        	}else{
				        		isFinish = false;
				        		listView.addFooterView(mFootView);
				        		mProgressBar.stopSpinning();
				        		mProgressBar.setVisibility(View.GONE);
				        	}
						}
					}else{
						// Any failure hides the list and shows the retry layout, whose image and
						// text both lead to `onClick`.
						mDefaultView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						mProgressView.setVisibility(View.GONE);
						if (failed_layout != null) {
							failed_layout.setVisibility(View.VISIBLE);
						}
					}
				}
				
			}
			
	}

	@Override
	public void onClick(View arg0) {
		int resId = arg0.getId();
        switch (resId) {
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(getActivity())) {
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				// Retries with `isPullLoading` true because `mProgressView` was just made visible
				// here.
				AppUtil.startTask(new MyHttpTask(true), new String[0]);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
        }
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean handleMessage(Message arg0) {
		// Runs on the main thread for the codes sent by `loadMore` and `onPostExecute`: 1 appends
		// a page, 2 and 3 reset the footer (3 also toasts), and 4 ends paging and removes the
		// footer.
		switch(arg0.what){
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.magnotexsit);
			break;
		case 1:
			List<MessageBean> mlists = (List) arg0.getData().getParcelableArrayList("list").get(0);
			messageLists.addAll(mlists);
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
		case 4://没有更多数据
			isFinish = true;
			listView.removeFooterView(mFootView);
			break;
			
		}
		// Re-enabled after every code, so a failed or empty load also allows the next scroll to
		// try again.
		enableLoad = true;
		// Returning false passes the message on to the Handler's own `handleMessage`, which a
		// plain `Handler` leaves empty.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
		
	}

}
