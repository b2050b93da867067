/*
 * Hosts the subscription editor. onCreate builds the current subscription list from the user's
 * server data or a locally saved order, moves server-pinned items to their slots, then adds
 * NewInterestFragment_mag with that list as its argument. AllTagTask then fetches every tag
 * category in the background and hands the result to the fragment when it finishes. noSwapCount is
 * set while pinning and copied into the fragment, so loadSubscriptions must run before
 * addInterestFragment.
 */
package viva.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.meta.guidance.AllTagModel;
import viva.reader.meta.guidance.OtherTagModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;

public class InterestManagerActivity extends BaseFragmentActivity{
	private final String tag = "InterestManagerActivity";
	private NewInterestFragment_mag interestFragment;
	private ArrayList<OtherTagModel> allTagList;
	private LinearLayout rootLayout;
	/**
	 * Current ordered subscriptions passed to the fragment; loadSubscriptions may replace this
	 * list object, so it is read only after that call.
	 */
	public ArrayList<Subscription> mTagModeList;
	/**
	 * Number of pinned items minus one, or 0 when nothing is pinned.
	 */
	public int noSwapCount = 0;
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.showBlackBackground(this);
		
		setContentView(R.layout.activity_interest_manager);
		if (tintManager != null) {
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.day_002));
		}
		rootLayout=(LinearLayout)findViewById(R.id.root_layout);
		
		mTagModeList = new ArrayList<>();
		loadSubscriptions();
		
		addInterestFragment();
	}
	
	/**
	 * 添加接驳Fragment
	 */
	private void addInterestFragment(){
		// allTagList is normally still null here, so the full tag list arrives later through
		// AllTagTask.onPostExecute.
		interestFragment = new NewInterestFragment_mag(101, null);
		interestFragment.interestNoSwap=noSwapCount;
		if(allTagList!=null&&allTagList.size()>0)
			interestFragment.setAllTagList(allTagList);
		Bundle data = new Bundle();
		data.putSerializable("intrest_data_key", mTagModeList);
		interestFragment.setArguments(data);
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.root_layout, interestFragment);
		transaction.commit();
		AppUtil.startTask(new AllTagTask(VivaApplication.getUser(this).getUid()));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when the fragment's onKeyDown returns false; otherwise the fragment
		// reference is dropped and the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(interestFragment!=null){
				if(!interestFragment.onKeyDown(keyCode, event)){
					return true;
				}
				interestFragment.onKeyDown(keyCode, event);
				interestFragment=null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		interestFragment=null;
		if(allTagList!=null){
			allTagList.clear();
			allTagList=null;
		}
		mTagModeList.clear();
		mTagModeList = null;
	}
	
	protected class AllTagTask extends AsyncTask<String, Integer, ArrayList<OtherTagModel>>{
		private int uid;
		public AllTagTask(int uid){
			this.uid=uid;
		}
		@Override
		protected ArrayList<OtherTagModel> doInBackground(String... arg0) {
			HttpHelper httpHelper = new HttpHelper();
			AllTagModel allTagModel = httpHelper.getAllTag(uid);
			if (allTagModel == null || allTagModel.getOther() == null) {
				if (allTagModel == null)
					allTagModel = new AllTagModel();
				allTagModel.setOther(new ArrayList<OtherTagModel>(1));
			}
			if (allTagModel.getHot() == null)
				allTagModel.setHot(new ArrayList<Subscription>(1));
			OtherTagModel tagModel = new OtherTagModel();
			tagModel.setId(-1);
			tagModel.setName("推荐");
			tagModel.setSubscriptionList(allTagModel.getHot());
			allTagModel.getOther().add(0, tagModel);
			return allTagModel.getOther();
		}

		@Override
		protected void onPostExecute(ArrayList<OtherTagModel> result) {
			super.onPostExecute(result);
			// Runs on the main thread; the fragment is updated only if back or onDestroy has not
			// already released it.
			allTagList=result;
			if(allTagList!=null){
				if(interestFragment!=null){
					interestFragment.setAllTagModel(allTagList);
				}
			}
		}
		
	}
	
	private synchronized void loadSubscriptions() {
		ArrayList<Subscription> tempList = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		ArrayList<Subscription> srverList = VivaApplication.getUser(this).getmSubScription();
		for (Subscription subscription : srverList) {
			// Subscription 143 with no name takes the saved custom tag name once the user has
			// edited it, and the user's nickname otherwise.
			if (subscription.getId() == 143 && TextUtils.isEmpty(subscription.getName())) {
				if (SharedPreferencesUtil.getFirstEditSelfChannel(this))
					subscription.setName(SharedPreferencesUtil.getMineTagName(this,uid));
				else
					subscription.setName(VivaApplication.getUser(this).getmUserInfo().getNickName());
			}
		}

		// The local path is taken only when no interest info is saved and this is not the first
		// open. Otherwise the server list is filtered, saved as the new local order and the
		// first-open flag cleared; an empty server list leaves mTagModeList unchanged.
		if (!SharedPreferencesUtil.hasInterestInfo(this, uid)&&!SharedPreferencesUtil.getIsFirstOpenInterest(this)) {
			ArrayList<Subscription> list = VivaApplication.updateCustomSubscriptions(SharedPreferencesUtil.getInterestListKeyByUid(this, uid),srverList);
			addFilteredSubscriptions(uid, tempList, list);
			Log.i(tag, "从本地文件中取数据...");
		} else {
			if (srverList != null && srverList.size() > 0) {
				SharedPreferencesUtil.setIsFirstOpenInterest(this, false);
				/* 取server中数据 */
				for (Subscription a : srverList) {
					int type = a.getType();
					int id = a.getId();
					if (type != 2 && type != 10 && type != 4 && id != -6 && id != -2)/*过滤掉hot,campus,运营接口大图*/
						tempList.add(a);
				}
				mTagModeList = tempList;
				SharedPreferencesUtil.saveInterestListKey(this, uid, mTagModeList);
			}
			Log.i(tag, "从server中取数据...");
		}
		//处理服务器指定摆放标签
		sortSpecialSubscriptions(mTagModeList);
	}


	/**
	 * 过滤标签后作为当前标签列表
	 */
	private void addFilteredSubscriptions(int uid,ArrayList<Subscription> resultList,ArrayList<Subscription> updatedList){
		// Uses the same type and id filter as the server branch of loadSubscriptions; the two must
		// stay in step.
		Log.d("pingback--saveInterest","dataHandle");
		for (Subscription a : updatedList) {
			int type = a.getType();
			int id = a.getId();
			if (type != 2 && type != 10 && id != -6 && type != 4 && id != -2)/*过滤掉hot,campus,运营接口大图*/
				resultList.add(a);
		}
		mTagModeList = resultList;
	}


	/**
	 * 根据服务器的摆放规则，对数据进行处理
	 * @param list 全部数据
	 */
	private void sortSpecialSubscriptions(ArrayList<Subscription> list) {
		ArrayList<Subscription> templist = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Subscription s = list.get(i);
				int specialIndex = s.getSpecialIndex();
				// Example: in a list of 5, items with specialIndex 1 or 3 are pinned, while 0 or 6
				// stay where they are.
				if (specialIndex <= 0 || specialIndex > list.size()) {// 服务器给指定的摆放index需要大于0，而且不能比list数量大
					continue;
				}
				templist.add(s);
			}
			if (templist.size() > 0) {
				list.removeAll(templist);
				// Example: two pinned items give noSwapCount 1.
				noSwapCount = templist.size() - 1;
			}
			if (templist.size() > 1) {
				VivaApplication.config.sort(templist);
			}
			// Pinned items go back in sorted order at specialIndex minus one; e.g. if the sort
			// leaves 1 then 3, index 1 lands in slot 0 and index 3 in slot 2.
			for (int i = 0; i < templist.size(); i++) {
				Subscription s = templist.get(i);
				int idx = s.getSpecialIndex() ;
				if (idx > 0 ) {// 服务器给的摆放index从1开始，转为从0开始的下标
					idx -- ;
				}
				list.add(idx, s);
			}
			templist.clear();
		}
	}
}
