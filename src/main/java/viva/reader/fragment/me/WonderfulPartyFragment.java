/*
 * Shows a pull-to-refresh list of topic blocks and reveals them 20 at a time. Every list action
 * runs through WonderfulPartyTask: a refresh, or a fetch with any other non-load-more type, calls
 * HttpHelper on a background thread, while a load-more makes no request and only returns a code-1
 * result. handleResult sends code 0 to a refresh, where fillBlocks splits the blocks into
 * displayBlocks (the first 20) and pendingBlocks (the rest), and sends code 1 to
 * appendPendingBlocks, which moves up to 20 more pending blocks onto the screen. A separate
 * runnable, started with the view, clears the user's stored popularize text.
 */
package viva.reader.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.XListView;
import android.content.Context;
import android.text.TextUtils;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;

public class WonderfulPartyFragment extends BaseFragment implements
		XListView.IXListViewListener, XListView.OnXScrollListener {

	private XListView listView;
	/**
	 * Points at the list from the last refreshed result; fillBlocks removes every entry through
	 * its iterator, so the list is left empty after each non-null refresh.
	 */
	private ArrayList<TopicBlock> blockList = new ArrayList<TopicBlock>();
	/**
	 * Holds blocks beyond the first 20 of a refresh; emptied on each refresh and then filled with
	 * the blocks of that refresh beyond the first 20.
	 */
	private ArrayList<TopicBlock> pendingBlocks = new ArrayList<TopicBlock>();
	/**
	 * Blocks given to the adapter; rebuilt on each refresh and extended at its end by each
	 * load-more.
	 */
	private ArrayList<TopicBlock> displayBlocks = new ArrayList<TopicBlock>();
	private TopicInfoListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title button belongs to the host activity, so getActivity() must be non-null here,
		// which holds while the view is being created.
		setTitle();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_me_wonderful_party, null);
		listView = (XListView) view.findViewById(R.id.wonderful_party_listview);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// When connected, the first fetch is a refresh; when offline, an empty type still reaches
		// HttpHelper, but with isRefresh false.
		if (NetworkUtil.isNetConnected(getActivity())) {
			AppUtil.startTask(new WonderfulPartyTask(), "refresh");
		} else {
			AppUtil.startTask(new WonderfulPartyTask(), "");
		}
		// Runs apart from the list task and only touches the stored user record.
		AppUtil.startUnImportTask(new WonderfulPartyUnImportTask(this));
		return view;
	}

	@Override
	public void onRefresh(XListView view) {
		AppUtil.startTask(new WonderfulPartyTask(), "refresh");
	}

	@Override
	public void onLoadMore(XListView view) {
		AppUtil.startTask(new WonderfulPartyTask(), "loadmore");
	}

	private void setTitle() {
		Button btn = (Button) getActivity().findViewById(R.id.me_title);
		btn.setBackgroundResource(R.drawable.my_activity_left_btn);
		btn.setText(R.string.me_wonderful_party);
		btn.setVisibility(View.VISIBLE);
	}

	class WonderfulPartyTask extends
			AsyncTask<String, Integer, Result<TopicInfo>> {

		@Override
		protected Result<TopicInfo> doInBackground(String... params) {
			return fetchList(params);
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			handleResult(result);
		}

		protected Result<TopicInfo> fetchList(String... params) {

			boolean isRefresh = true;
			String type = params[0];
			Result<TopicInfo> ret;
			// A load-more needs no network call because its blocks are already held in
			// pendingBlocks, so code 1 alone tells handleResult to append them.
			if ("loadmore".equals(type)) {
				ret = new Result<TopicInfo>();
				ret.setCode(1);
				return ret;
			} else {
				// Any type other than "refresh", such as the empty type used offline, leaves
				// isRefresh false.
				if ("refresh".equals(type)) {
					isRefresh = true;
				} else {
					isRefresh = false;
				}
				ret = new HttpHelper().getWonderfulPartyList(isRefresh);
				return ret;
			}
		}

		protected void handleResult(Result<TopicInfo> result) {
			// Codes other than 0 and 1 go to fail, whose body is empty.
			if (result.getCode() == 0) {
				success(result, true);
			} else if (result.getCode() == 1) {
				success(result, false);
			} else {
				fail(result);
			}
		}

	}

	public void success(Result<TopicInfo> result, boolean refresh) {
		// Called for both kinds of result; a load-more also stops its footer in
		// appendPendingBlocks.
		listView.stopRefresh();
		if (refresh) {
			// fillBlocks empties the list it is given, so the result's own list is consumed here.
			blockList = result.getData().getTopicBlockList();
			fillBlocks(blockList);
			// A new adapter over displayBlocks is created on every refresh; appendPendingBlocks
			// depends on it existing.
			adapter = new TopicInfoListAdapter(getActivity(), displayBlocks,
					"", null);
			listView.setAdapter(adapter);
			// Pull-to-load stays on only while blocks are waiting: with 45 blocks, 25 are pending
			// so it is enabled; with 12, none are, so it is turned off.
			if (pendingBlocks.isEmpty()) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		} else {
			appendPendingBlocks();
		}

	}

	/**
	 * Moves the first min(20, pending) blocks from pendingBlocks onto displayBlocks and passes the
	 * same batch to the adapter. With 25 pending, one call moves 20 and leaves 5, and the next
	 * moves 5 and leaves 0. It needs the adapter created by an earlier refresh.
	 */
	private void appendPendingBlocks() {
		int pendingSize = pendingBlocks.size();
		int roundSize = Math.min(20, pendingSize);
		Iterator<TopicBlock> iterator = pendingBlocks.iterator();
		ArrayList<TopicBlock> addedBlocks = new ArrayList<TopicBlock>();
		for (int i = 0; i < roundSize && iterator.hasNext(); i++) {
			TopicBlock nextBlock = iterator.next();
			// Each block is appended at the end, in the order taken from pendingBlocks.
			displayBlocks.add(nextBlock);
			addedBlocks.add(nextBlock);
			// Removing through the iterator keeps it valid and drops each moved block from
			// pendingBlocks, so the next call starts after it.
			iterator.remove();
		}
		adapter.appendData(addedBlocks, false);
		adapter.notifyDataSetChanged();
		listView.stopLoadMore();
	}

	// At most 20 blocks are shown at first; the rest wait for load-more.
	private void fillBlocks(ArrayList<TopicBlock> blockList) {
		// A null list leaves displayBlocks and pendingBlocks with their previous contents, which
		// the new adapter then shows.
		if (blockList != null) {
			if (displayBlocks.size() > 0) {
				displayBlocks.clear();
			}
			pendingBlocks.clear();
			Iterator<TopicBlock> iterator = blockList.iterator();
			// Example with 45 blocks: the loop moves 20 into displayBlocks and removes them from
			// blockList, leaving 25 for the pending step below.
			if (blockList.size() > 20) {
				int limitSize = 20;
				for (int i = 0; i < limitSize; i++) {
					if (iterator.hasNext()) {
						// displayBlocks was just cleared, so index i equals its size and each
						// insert is an append.
						displayBlocks.add(i, iterator.next());
						iterator.remove();
					} else {
						break;
					}
				}
			} else {
				while (iterator.hasNext()) {
					displayBlocks.add(iterator.next());
					iterator.remove();
				}
			}

			// True only when more than 20 came in, because the other branch leaves blockList
			// empty; the same iterator then resumes after the 20th block and moves the rest into
			// pendingBlocks. pendingBlocks was cleared above, so its size check always passes.
			if (blockList.size() > 0 && pendingBlocks.size() <= 0) {
				while (iterator.hasNext()) {
					pendingBlocks.add(iterator.next());
					iterator.remove();
				}
			}
		}
	}

	public void fail(Result<TopicInfo> result) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/** Clears the stored promotion note of the user, seen now that the page was opened, off the UI thread. */
	static class WonderfulPartyUnImportTask implements Runnable {
		/**
		 * Only the application context is kept, taken in the constructor while the fragment is
		 * attached, so the runnable holds no reference to the fragment or its activity.
		 */
		private final Context context;

		WonderfulPartyUnImportTask(WonderfulPartyFragment fragment) {
			this.context = fragment.getActivity().getApplicationContext();
		}

		@Override
		public void run() {
			UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
			// Writes back only when there is a non-empty value to clear, so an already cleared
			// record is left as it is.
			if (user != null && !TextUtils.isEmpty(user.getPopularize())) {
				user.setPopularize("");
				DAOFactory.getUserDAO().addOrUpdateUser(user);
			}
		}
	}
}
