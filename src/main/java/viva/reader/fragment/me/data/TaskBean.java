/*
 * Parses a task answer into a daily list, a bounty list and a currency count. getData is called on
 * any instance and returns a fresh TaskBean. Each list is passed to CommonUtils.synAllTask once it
 * is built, and the daily call also receives the raw text. Empty input or any JSON error gives
 * null.
 */
package viva.reader.fragment.me.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.util.CommonUtils;

public class TaskBean implements Serializable {
	private static final long serialVersionUID = -7753246778314391686L;
	/**
	 * Inner rather than static classes, so getData creates them through the instance it is called
	 * on, not the returned bean.
	 */
	public class EveryDayTask {
		public int id;
		public String title;
		public int category;
		public int actionType;
		public String actionInfo;
		public int completeCondition;
		public int completeCount;
		public int awardCount;
		public int status;
		public int awardStatus;
		public int priority;
	}

	public class RewardTask {
		public int id;
		public String title;
		public int category;
		public int actionType;
		public String actionInfo;
		public int completeCondition;
		public int completeCount;
		public int awardCount;
		public int status;
		public int awardStatus;
		public int priority;
	}

	public int currency;

	public List<EveryDayTask> everydayTaskList;
	public List<RewardTask> rewardTaskList;

	/**
	 * Every key is read with a getX call, so one missing or wrongly typed field anywhere makes the
	 * whole result null, possibly after the daily sync has already run.
	 */
	public TaskBean getData(String res) {
		TaskBean bean = new TaskBean();
		bean.everydayTaskList = new ArrayList<EveryDayTask>();
		bean.rewardTaskList = new ArrayList<RewardTask>();
		if (!TextUtils.isEmpty(res)) {
			try {
				JSONObject jsBean = new JSONObject(res);
				JSONArray dtArr = jsBean.getJSONArray("dailyTasks");
				for (int i = 0; i < dtArr.length(); i++) {
					EveryDayTask item = new EveryDayTask();
					// A non-object element throws ClassCastException, which the JSONException
					// catch below does not handle.
					JSONObject lvJson = (JSONObject) dtArr.get(i);
					item.id = lvJson.getInt("id");
					item.title = lvJson.getString("title");
					item.category = lvJson.getInt("category");
					item.actionType = lvJson.getInt("actionType");
					item.actionInfo = lvJson.getString("actionInfo");
					item.completeCondition = lvJson
							.getInt("completeCondition");
					item.completeCount = lvJson.getInt("completeCount");
					item.awardCount = lvJson.getInt("awardCount");
					item.status = lvJson.getInt("status");
					item.awardStatus = lvJson.getInt("awardStatus");
					item.priority = lvJson.getInt("priority");
					bean.everydayTaskList.add(item);
				}
				CommonUtils.getCommonInstance().synAllTask(
						bean.everydayTaskList,res);
				JSONArray rtArrs = jsBean.getJSONArray("bountyTasks");
				for (int j = 0; j < rtArrs.length(); j++) {
					RewardTask itBean = new RewardTask();
					JSONObject lvJson = (JSONObject) rtArrs.get(j);
					itBean.id = lvJson.getInt("id");
					itBean.title = lvJson.getString("title");
					itBean.category = lvJson.getInt("category");
					itBean.actionType = lvJson.getInt("actionType");
					itBean.actionInfo = lvJson.getString("actionInfo");
					itBean.completeCondition = lvJson.getInt("completeCondition");
					itBean.completeCount = lvJson.getInt("completeCount");
					itBean.awardCount = lvJson.getInt("awardCount");
					itBean.status = lvJson.getInt("status");
					itBean.awardStatus = lvJson.getInt("awardStatus");
					itBean.priority = lvJson.getInt("priority");
					bean.rewardTaskList.add(itBean);
				}
				CommonUtils.getCommonInstance().synAllTask(
						bean.rewardTaskList);
				// Read last, so a missing currency discards both lists even though both syncs
				// already ran.
				bean.currency = jsBean.getInt("currency");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			checkLocalData();
			return bean;
		} else {
			return null;
		}
	}

	public void checkLocalData() {

	}
}
