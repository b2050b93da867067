/*
 * Shows hot articles in an expandable list whose groups stay expanded. When connected, the
 * articles come from the network; otherwise they come from a serialized local cache. onCreate
 * picks the source; HttpTask fetches on a background thread, and its onPostExecute routes to
 * success or fail on the UI thread. success merges the returned topic blocks into mDataList,
 * caches the whole list and hands it to the adapter. The two timestamp fields, shared by
 * onRefresh, HttpTask and success, pick the request: both zero means a full reload that replaces
 * the list, otherwise an older page that is appended; isLoading keeps a second refresh or
 * load-more from starting while a task runs.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.HotArticlePushAdapter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XExpandableListView;

public class HotArticlePushActivity extends BaseFragmentActivity implements
		View.OnClickListener, XExpandableListView.IXListViewListener, AbsListView.OnScrollListener 
{

	private XExpandableListView mListView;
	private HotArticlePushAdapter mAdapter;
	private ArrayList<TopicItem> mDataList;
	/**
	 * Both zero marks a first load or a refresh; success sets them from each non-empty response.
	 */
	private long newestTimestamp, oldestTimestamp;
	private ViewGroup mProgressBarContainer;
	private boolean isLoading;
	private RelativeLayout mEmptyDataView;
	/**
	 * Written by onScroll and compared in onScrollStateChanged to tell when the last row is on
	 * screen.
	 */
	private int lastVisibleIndex, totalItemCount;
	/**
	 * Set by success to true only when a response holds exactly 20 blocks; it gates loadMore.
	 */
	private boolean isLoadMoreEnabled;
	private Button mBack;
	/**
	 * Key under which FileUtil stores and reads the serialized article list.
	 */
	private String cacheFileId = "activity_hot_article_cache";
	/**
	 * Passed to every adapter this screen creates to mark where its items come from.
	 */
	public static final int FROM_HOT_ARTICLE = -10000;

	/* 网络错误 */
	private TextView reFreshTv;
	private View viewFailed;
	private ImageView netConnectionFailedImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_article_push);
		initView();
		// An offline start shows only the cache; an online start skips the cache and fetches
		// instead.
		if(!NetworkUtil.isNetConnected(this))
			initLocalArticleCache();
		else
			AppUtil.startTask(new HttpTask());
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
			// Re-expands every group after the data changes, since rows are only shown while their
			// group is expanded.
			for(int i=0;i<mAdapter.getGroupCount();i++)
				mListView.expandGroup(i);
		}
	}

	private void initView() 
	{
		mDataList = new ArrayList<TopicItem>();
		mListView = (XExpandableListView) findViewById(R.id.activity_hot_article_ListView);
		mListView.setIsCommunity(false);
		mListView.setGroupIndicator(null);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id)
			{
				// Returning true consumes the group click, so the user can never collapse a group.
				return true;
			}
		});
		mListView.setOnScrollListener(this);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);//没有分页加载
		mListView.setEnableLoadMore(false);
		mListView.setShowFooter(false);//不添加footview视图
		mListView.noToast(true);
		
		viewFailed = findViewById(R.id.view_connection_failed);
		reFreshTv = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
		// The progress, empty and failure views start hidden; HttpTask, success and fail toggle
		// them later.
		mProgressBarContainer.setVisibility(View.GONE);
		mEmptyDataView = (RelativeLayout) findViewById(R.id.no_data_view);
		mEmptyDataView.setVisibility(View.GONE);
		mBack = (Button) findViewById(R.id.back);

		netConnectionFailedImg.setOnClickListener(this);
		reFreshTv.setOnClickListener(this);
		viewFailed.setVisibility(View.GONE);
		mBack.setOnClickListener(this);
	}

	private void initLocalArticleCache() 
	{
		List<TopicItem> cacheArticles = readHotArticlesFile();
		// A null or empty cache, from a missing file or a failed read, shows the empty view
		// instead of the list.
		if(cacheArticles != null && cacheArticles.size() != 0)
		{
			mDataList.addAll(cacheArticles);
			if(mAdapter == null)
			{
				mAdapter = new HotArticlePushAdapter(HotArticlePushActivity.this,FROM_HOT_ARTICLE);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.appendGroup(mDataList);
			mAdapter.notifyDataSetChanged();
			for(int i=0;i<mAdapter.getGroupCount();i++)
				mListView.expandGroup(i);
		}
		else
		{
			mEmptyDataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	public static void invoke(Context context)
	{
		Intent intent = new Intent(context, HotArticlePushActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.back:
				finish();
				break;
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
				// Retry hides the failure view and fetches only when connected; otherwise a toast
				// shows and the view stays.
				if (NetworkUtil.isNetConnected(this)) 
				{
					viewFailed.setVisibility(View.GONE);
					new HttpTask().execute();
				} 
				else
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoadMore(XExpandableListView view) 
	{
	}

	@Override
	public void onRefresh(XExpandableListView view) 
	{
		// Skipping while a task runs keeps two tasks from using the same timestamps at once.
		if(isLoading)
			return;
		
		// Zeroing both timestamps makes the next task a full reload, which clears mDataList in
		// success.
		oldestTimestamp = 0;
		newestTimestamp = 0;
		AppUtil.startTask(new HttpTask());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Example: with firstVisibleItem 5 and 10 visible rows out of 15, lastVisibleIndex is 15,
		// equal to totalItemCount, so the list rests at its end.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == totalItemCount) 
		{
			if (isLoadMoreEnabled)
			{
				if (!isLoading) 
				{
					if (NetworkUtil.isNetConnected(this))
						loadMore();
					else
						ToastUtils.instance().showTextToast(R.string.network_disable);
				}
			}
		}

	}
	
	private void loadMore() 
	{
		// The non-zero timestamps left by success make this task request the older page with the
		// ot parameter.
		AppUtil.startTask(new HttpTask());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		this.totalItemCount = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			isLoading = true;
			// For a reload while data is already shown, the list's own loading header is used
			// instead of the full-screen progress.
			if (oldestTimestamp == 0 && newestTimestamp == 0) 
			{
				if(mDataList != null && mDataList.size() > 0)
				{
					mListView.startLoading();
					mProgressBarContainer.setVisibility(View.GONE);
				}
				else
				{
					mProgressBarContainer.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				mProgressBarContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Result<TopicInfo> doInBackground(String... arg0) 
		{
			Result<TopicInfo> result = null;
			// A reload sends nt as zero, a later page sends ot with the oldest timestamp, and each
			// request adds the current time in milliseconds as t.
			if (oldestTimestamp == 0 && newestTimestamp == 0)
				result = new HttpHelper().getHotArticle(null, "&nt=" + newestTimestamp +"&t=" + System.currentTimeMillis());
			else
				result = new HttpHelper().getHotArticle(null, "&ot=" + oldestTimestamp + "&t=" +System.currentTimeMillis());
			
			// Any non-zero code becomes null, which onPostExecute treats as a failure.
			if (result.getCode() == 0) 
				return result;
			else
				return null;
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result)
		{
			isLoading = false;
			// Both list indicators and the progress view are stopped on every outcome.
			mListView.stopLoadMore();
			mListView.stopRefresh();
			mProgressBarContainer.setVisibility(View.GONE);
			if (result != null)
				success(result);
			else
				fail();
		}
	}

	private void fail() 
	{
		// A failure keeps existing data on screen; the failure view appears only when nothing is
		// loaded.
		if(mDataList != null && mDataList.size() > 0)
			return;
		mListView.setVisibility(View.GONE);
		mEmptyDataView.setVisibility(View.GONE);
		viewFailed.setVisibility(View.VISIBLE);
	}

	private void success(Result<TopicInfo> result) 
	{
		// A reload, with both timestamps zero, drops the old items before the new ones are added,
		// while a page request keeps them.
		if (mDataList == null)
			mDataList = new ArrayList<TopicItem>();
		else if (oldestTimestamp == 0 && newestTimestamp == 0 && mDataList.size() > 0)
			mDataList.clear();

		// An empty block list ends here and leaves both timestamps unchanged. A null data object
		// or block list is treated the same way.
		if (result.getData() == null	|| result.getData().getTopicBlockList() == null || result.getData().getTopicBlockList().size() == 0)//空白数据 
		{
			if (mDataList.size() == 0) 
			{// 没有数据时 显示暂无数据
				mEmptyDataView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} 
			else 
			{
				mEmptyDataView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			return;
		}
		mListView.setVisibility(View.VISIBLE);
		mEmptyDataView.setVisibility(View.GONE);
		newestTimestamp = result.getData().getNewsttimestamp();
		oldestTimestamp = result.getData().getOldesttimestamp();
		
		for(int i=0;i<result.getData().getTopicBlockList().size();i++)
		{
			// Each block's items are flattened into mDataList in block order.
			ArrayList<TopicItem> list = ((TopicBlock) result.getData().getTopicBlockList().get(i)).getTopicItems();
			mDataList.addAll(list);
		}
		// The whole merged list is cached, not just this page, so an offline start shows
		// everything loaded so far.
		writeHotArticlesFile(mDataList);
		isLoadMoreEnabled = result.getData().getTopicBlockList().size() == 20 ? true : false;
		
		if(mAdapter == null)
		{
			mAdapter = new HotArticlePushAdapter(HotArticlePushActivity.this,FROM_HOT_ARTICLE);
			mListView.setAdapter(mAdapter);
		}
		// The adapter receives the full list each time, not only the newly added items.
		mAdapter.appendGroup(mDataList);
		mAdapter.notifyDataSetChanged();
		for(int i=0;i<mAdapter.getGroupCount();i++)
			mListView.expandGroup(i);
	}

	private void writeHotArticlesFile(List<TopicItem> result)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayOutputStream ops = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			ObjectOutputStream osp = new ObjectOutputStream(ops);
			// The list goes through Java serialization into bos, whose bytes are then saved under
			// cacheFileId.
			oos.writeObject(result);
			oos.flush();
			oos.close();
			osp.flush();
			oos.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		FileUtil.instance().saveXml(cacheFileId, bos.toByteArray());
	}
	
	private List<TopicItem> readHotArticlesFile()
	{
		List<TopicItem> hotArticles = null;
		// With no cached bytes this returns null right away.
		byte[] datas = FileUtil.instance().getXml(cacheFileId);
		if(datas == null)
			return null;
		ByteArrayInputStream bais = new ByteArrayInputStream(datas);
		ObjectInputStream ois;
		try 
		{
			ois = new ObjectInputStream(bais);
			// The cast is unchecked; IO and class errors are logged and leave the result null,
			// which initLocalArticleCache treats as an empty cache.
			hotArticles = (List<TopicItem>)ois.readObject();
			ois.close();
		} 
		catch (IOException e)
		{
			VivaLog.w("IOException", e.toString());
		} 
		catch (ClassNotFoundException e) 
		{
			VivaLog.w("ClassNotFoundException", e.toString());
		}
		return hotArticles;
	}
	
	@SuppressWarnings("unused")
	private synchronized void filterSameItem() 
	{
		if (mDataList == null || mDataList.size() < 1) 
			return;
		List<TopicItem> removePostList = new ArrayList<TopicItem>();
		for (int i = 0; i < mDataList.size(); i++) 
		{
			TopicItem feed = mDataList.get(i);
			for (int j = i + 1; j < mDataList.size(); j++) 
			{
				TopicItem next = mDataList.get(j);
				if (feed.getUrl().equals(next.getUrl()))
					removePostList.add(feed);
			}
		}
		mDataList.removeAll(removePostList);
		removePostList.clear();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// On destroy the adapter recycles its resources, and both the adapter and the list
		// references are dropped.
		if(mAdapter != null)
		{
			mAdapter.recycleObject();
			mAdapter = null;
		}
		if (mDataList != null) 
		{
			mDataList.clear();
			mDataList = null;
		}
	}
}
