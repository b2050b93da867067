/*
 * Backs a two-group expandable list of tasks: group 0 reads data.everydayTaskList and group 1
 * reads data.rewardTaskList. A finished task whose award is unclaimed gets a click listener that,
 * when the network is up, sends SHOW_PROGRESS to the handler, requests taskaward.json inside a
 * Runnable handed to AppUtil.startUnImportTask and reports the result back only as handler
 * messages. A success message carries the group in arg1, the child index in arg2 and a
 * TaskChangeInfo in obj. The adapter never changes its own task data after a claim; the handler's
 * owner must pass fresh data through setData.
 */
package viva.reader.adapter.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.fragment.me.data.TaskChangeInfo;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.TaskDetailProgress;
import viva.reader.widget.ToastUtils;

public class TaskAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<String> mGroupArray;
	private Handler handler;
	/**
	 * Must be non-null with non-null lists, since getChildrenCount and getChild read them without
	 * checks.
	 */
	private TaskBean data;

	public TaskAdapter(Context mContext, TaskBean data, Handler handler) {
		this.mContext = mContext;
		this.handler = handler;
		mGroupArray = new ArrayList<String>();
		mGroupArray.add(this.mContext.getResources().getString(R.string.task_everyday_task));
		mGroupArray.add(this.mContext.getResources().getString(R.string.task_reward_task));
		this.data = data;
	}

	/**
	 * A null argument is ignored and the previous data stays shown.
	 */
	public void setData(TaskBean data){
		if(data != null){
			this.data = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getGroupCount() {
		return mGroupArray.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupArray.get(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Any position other than 0 maps to the reward list, matching the two fixed group titles.
		if (groupPosition == 0) {
			return data.everydayTaskList.size();
		} else {
			return data.rewardTaskList.size();

		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return data.everydayTaskList.get(childPosition);
		} else {
			return data.rewardTaskList.get(childPosition);
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TaskGroupHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new TaskGroupHolder();
			convertView = LayoutInflater.from (mContext).inflate(R.layout.task_list_item_property,null);


			groupHolder.mGroupName = (TextView) convertView.findViewById(R.id.task_property_group_name);
			groupHolder.mGroupName_prompt = (TextView) convertView.findViewById(R.id.task_property_group_name_prompt);
			// The background color is set only on inflation, since reused views already carry it.
			convertView.setBackgroundColor(Color.parseColor("#dddddd"));
			convertView.setTag(groupHolder);

		} else {
			groupHolder = (TaskGroupHolder) convertView.getTag();
		}
		groupHolder.mGroupName.setText(mGroupArray.get(groupPosition));
		groupHolder.mGroupName_prompt.setTextColor(Color.parseColor("#9B9B9B"));
		if (groupPosition == 0) {
			groupHolder.mGroupName_prompt.setText(R.string.task_everyday_task_prompt);
		} else if (groupPosition == 1) {
			groupHolder.mGroupName_prompt.setText(R.string.task_reward_task_prompt);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so a claim listener
		// from another task can never stay attached to this row.
		View headerHeight = LayoutInflater.from(mContext).inflate(R.layout.task_list_layout_show_item_detail, null);
		TextView dataText = (TextView) headerHeight.findViewById(R.id.task_list_layout_show_item_detail_name);
		final TaskDetailProgress progressBar = (TaskDetailProgress) headerHeight.findViewById(R.id.task_list_layout_show_item_detail_progress);
		if (groupPosition == 0) {
			final TaskBean.EveryDayTask t = data.everydayTaskList.get(childPosition);
			if (!TextUtils.isEmpty(t.title)) {
				dataText.setText(t.title);
			}
			progressBar.setData(t);

			// Finished tasks whose award is not yet claimed can be claimed by a tap
			if (t.status == 1 && t.awardStatus == 0) {
				progressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetworkUtil.isNetConnected(mContext)) {
							// The handler gets SHOW_PROGRESS before the request starts, then 200,
							// -7203, -7204 or 404 once it ends.
							postShowProgressTomain();
							// The request runs inside this Runnable; the only link back to the
							// list is the handler passed to the constructor.
							AppUtil.startUnImportTask(new Runnable() {
								@Override
								public void run() {
									StringBuilder sb = new StringBuilder();
									// The final URL is the host URL for "taskaward.json?" followed
									// by the parameters DataUtil.addTaskParams builds from the
									// task id and category.
									final String url = HttpAddressUtil.instance().getHostUrl(
											"taskaward.json?", false);

									sb.append(url);
									sb.append(DataUtil.addTaskParams(mContext, t.id,
											t.category));
									JSONObject obj = HttpUtil.getGetData1(
											VivaApplication.getAppContext(),
											sb.toString(), null, false);
									if (obj != null) {
										// optInt returns 0 when "code" is missing, so a response
										// without a code counts as success.
										int code = obj.optInt("code");
										if (code == 0) {
											TaskChangeInfo info = new TaskChangeInfo();
											// A missing or non-object "data" still sends a 200
											// message, with currency and awardCount left unset on
											// info.
											if(obj.has("data")){
												JSONObject data = obj.optJSONObject("data");
												if(data != null){
													info.currency = data.optInt("currency");
													info.awardCount = data.optInt("awardCount");
												}
											}

											final Message msg = handler.obtainMessage();
											msg.what = 200;
											// arg1 = 0 tells the handler the claimed task is in
											// the daily list; arg2 is its index there.
											msg.arg1 = 0;
											msg.arg2 = childPosition;
											msg.obj = info;
											handler.sendMessage(msg);
										} else if (code == -7203) {
											handler.sendEmptyMessage(-7203);
										} else if (code == -7204) {
											handler.sendEmptyMessage(-7204);
										} else {
											post404ToMainThread();
										}
										sb.setLength(0);
									} else {
										post404ToMainThread();
									}
								}
							});
						} else {
							ToastUtils.instance().showTextToast(mContext,
									R.string.me_no_network);
						}

					}
				});
			}
		} else if (groupPosition == 1) {
			// Reward tasks follow the same claim flow as daily tasks, only arg1 differs.
			final TaskBean.RewardTask t = data.rewardTaskList.get(childPosition);
			if (!TextUtils.isEmpty(t.title)) {
				dataText.setText(t.title);
			}
			progressBar.setData(t);

			if (t.status == 1 && t.awardStatus == 0) {
				progressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetworkUtil.isNetConnected(mContext)) {
							postShowProgressTomain();
							AppUtil.startUnImportTask(new Runnable() {
								@Override
								public void run() {
									StringBuilder sb = new StringBuilder();
									final String url = HttpAddressUtil.instance().getHostUrl(
											"taskaward.json?", false);

									sb.append(url);
									sb.append(DataUtil.addTaskParams(mContext, t.id,
											t.category));
									JSONObject obj = HttpUtil.getGetData1(
											VivaApplication.getAppContext(),
											sb.toString(), null, false);
									if (obj != null) {
										int code = obj.optInt("code");
										if (code == 0) {
											TaskChangeInfo info = new TaskChangeInfo();
											if(obj.has("data")){
												JSONObject data = obj.optJSONObject("data");
												if(data != null){
													info.currency = data.optInt("currency");
													info.awardCount = data.optInt("awardCount");
												}
											}

											final Message msg = handler.obtainMessage();
											msg.what = 200;
											// arg1 = 1 tells the handler the claimed task is in
											// the reward list.
											msg.arg1 = 1;
											msg.arg2 = childPosition;
											msg.obj = info;
											handler.sendMessage(msg);
										} else if (code == -7203) {
											handler.sendEmptyMessage(-7203);
										} else if (code == -7204) {
											handler.sendEmptyMessage(-7204);
										} else {
											post404ToMainThread();
										}
										sb.setLength(0);
									} else {
										post404ToMainThread();
									}
								}

							});
						} else {
							ToastUtils.instance().showTextToast(mContext,
									R.string.me_no_network);
						}


					}
				});
			}
		}
		return headerHeight;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, so taps reach only the progress bar's own listener.
		return false;
	}

	/**
	 * Holder cached as the group view's tag so reused group views skip findViewById.
	 */
	public class TaskGroupHolder {
		public TextView mGroupName;
		public TextView mGroupName_prompt;
	}

	/**
	 * Sends Config.SHOW_PROGRESS, which the handler receives on its own thread.
	 */
	private void postShowProgressTomain(){
		final Message msg = handler.obtainMessage();
		msg.what = Config.SHOW_PROGRESS;
		handler.sendMessage(msg);
	}
	/**
	 * 404 is sent both for a null response and for any code other than 0, -7203 or -7204, so the
	 * handler cannot tell the two apart.
	 */
	private void post404ToMainThread() {
		final Message msg = handler.obtainMessage();
		msg.what = 404;
		handler.sendMessage(msg);
	}
}
