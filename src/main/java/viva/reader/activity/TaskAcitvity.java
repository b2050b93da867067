/*
 * Loads the user's task list from the task.json endpoint, writes the raw JSON to a local task
 * file, and shows it as an expandable list under a header of finished counts, two progress bars
 * and a coin total. getData runs the request on an RxJava chain and passes the parsed TaskBean to
 * setListAdapter, or shows a local error page. The adapter is given the shared handler. A message
 * with what 200 edits the stored entity, recounts the header through mathShowNumber and plays the
 * rising coin animation. The entity field is the state shared by the header recount and the
 * handler, so it has to be set before any 200 message arrives.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.adapter.me.TaskAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.TaskBean;
import viva.reader.fragment.me.data.TaskChangeInfo;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.TaskProgressBarBlue;
import viva.reader.widget.TaskProgressBarRed;
import viva.reader.widget.ToastUtils;

public class TaskAcitvity extends BaseFragmentActivity implements View.OnClickListener {
	
	public static final String TAG = "viva.reader.activity.TaskAcitvity";
	
	/**
	 * Parsed task data from the last successful load. The handler edits its lists and currency in
	 * place and then hands the same object back to the adapter.
	 */
	private TaskBean entity;
	
	private TextView everyDayTaskFinishCountTx;
	private TextView rewardTaskFinishCountTx;
	private TextView goldNumberTx;
	private LinearLayout topLayout;
	
	private int everyAllCount;//每日任务总数
	private int rewardAllCount;//悬赏任务总数
	private int everyFinishCount;//每日任务已完成数
	private int rewardFinishCount;//悬赏任务已完成数
	private int goldNumber;//金币数
	
	TaskProgressBarRed red;
	TaskProgressBarBlue blue;
	ExpandableListView exListView;
	
	private TaskAdapter adapter;//列表适配器
	
	private WebView errorWeb;
	
	private CompositeDisposable disposable;
	
	private LinearLayout goldLayout;//添加到动态金币布局上
	private TextView goldAnimTx;//动态金币数字
	/**
	 * Length in milliseconds of each scale and translate step in both coin animations.
	 */
	private final int BOTTOM_ANI_DURATION = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero enter and exit animations make the screen appear without a transition; finish does
		// the same when it closes.
		overridePendingTransition(0, 0);
		setContentView(R.layout.task_list_layout);
		initView();
		getData();
	}
	
	/**
	 * Builds the URL, fetches the JSON and writes it to the cache on an io thread, then parses it
	 * on the main thread. The lowest subscribeOn(io) subscribes first and the main-thread
	 * subscribeOn sits above it, so doOnSubscribe shows the loading dialog on the main thread
	 * while both maps run on io. Both onNext and onError dismiss the dialog.
	 */
	private void getData(){
		// Created on first use and reused, so every load shares one container that onDestroy
		// clears.
		if (disposable == null) {
			disposable = new CompositeDisposable();
		}
		disposable.add(Observable.just("")
				.map(new Function<String, JSONObject>() {
					@Override
					public JSONObject apply(String str) throws Exception {
						StringBuilder sb = new StringBuilder();
				        sb.append(HttpAddressUtil.instance().getHostUrl("task.json?", false));
				        sb.append(DataUtil.addTaskParams(TaskAcitvity.this, -1, -1));
				        JSONObject result = HttpUtil.getGetData1(VivaApplication.getAppContext(), sb.toString(), null, false);
				        sb.setLength(0);
						return result;
					}
				})
				.subscribeOn(Schedulers.io())
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {
						showProgressDialog(R.string.homepage_loading);
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.map(new Function<JSONObject, JSONObject>() {
					@Override
					public JSONObject apply(JSONObject jsonObject) throws Exception {
						// In RxJava 2 a map that returns null raises a NullPointerException, so a
						// null response ends in onError rather than onNext; both paths end in
						// loadLocal404.
						if(jsonObject == null)
							return null;
						// The raw JSON is cached before any parsing, so the file holds the server
						// response even if parsing later fails.
						CommonUtils.getCommonInstance().writeTaskFile(jsonObject.toString());
						return jsonObject;
					}})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<JSONObject>() {
					@Override
					public void onNext(JSONObject value) {
						dismissDilaog();
						if(value != null){
							// The list is shown only when the response has a non-empty data string
							// that TaskBean parses into a non-null object; every other branch
							// shows the error page.
							if(value.has("data")){
								String data = value.optString("data");
								if(!StringUtil.isEmpty(data)){
									entity = new TaskBean().getData(data);
									if(entity != null){
										// Hide the error page and reveal the header, since an
										// earlier failure may have swapped them.
										if(errorWeb != null){
											errorWeb.setVisibility(View.GONE);
										}
										if(topLayout != null){
											topLayout.setVisibility(View.VISIBLE);
										}
										setListAdapter(entity);
									}else{
										loadLocal404();
									}
								}else{
									loadLocal404();
								}
							}else{
								loadLocal404();
							}
						}else{
							loadLocal404();
						}
					}
					
					@Override
					public void onError(Throwable e) {
						dismissDilaog();
						loadLocal404();
					}
					
					@Override
					public void onComplete() {
						
					}
				}));
	}
	
	private void initView(){
		findViewById(R.id.task_list_layout_top_left).setOnClickListener(this);
		findViewById(R.id.task_list_layout_top_right).setOnClickListener(this);
		
		everyDayTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_everyday_task_finish_count);
		rewardTaskFinishCountTx = (TextView) findViewById(R.id.task_list_layout_for_reward_task_finish_count);
		goldNumberTx = (TextView) findViewById(R.id.task_list_layout_for_gold_number);
		
		topLayout = (LinearLayout) findViewById(R.id.task_list_layout_top_layout);
		
		red = (TaskProgressBarRed) findViewById(R.id.task_downloadProgress_red);
		blue = (TaskProgressBarBlue) findViewById(R.id.task_downloadProgress_blue);
		exListView =(ExpandableListView) findViewById(R.id.task_list_layout_show_detail_list);
		
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes group clicks, so tapping a header never collapses the
				// groups that setListAdapter opens.
				return true;
			}
		});
	      
		if(!"release_edition".equals("release_edition")){
			//测试
			setBlueProgress(10,7);
			setRedProgress(10,3);
		}
		
		// Error WebView that loadLocal404 fills with the bundled asset page.
		errorWeb = (WebView) findViewById(R.id.task_webview);
		
		initAnimView();
	}
	
	private void initAnimView(){
		goldLayout = (LinearLayout) findViewById(R.id.task_layout_bottom_animation_gold);
		// Starts hidden; showAnimGold makes it visible and showAnimGoldBack hides it again when
		// its animation ends.
		goldLayout.setVisibility(View.GONE);
		goldAnimTx = (TextView)findViewById(R.id.task_layout_ani_gold_number);
	}
	
	/**
	 * Posts to the UI thread a toast, hides the header and loads the bundled asset page into the
	 * error WebView, stopping any page still loading there first. Views are only touched inside
	 * runOnUiThread, so this can be called from any thread.
	 */
	private void loadLocal404(){
		new Thread(){
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.instance().showTextToast(TaskAcitvity.this, R.string.guidance_network_error);
						if(topLayout != null){
							topLayout.setVisibility(View.GONE);
						}
						if(errorWeb != null){
							errorWeb.setVisibility(View.VISIBLE);
							errorWeb.stopLoading();
							errorWeb.loadUrl("file:///android_asset/web_file.html");
						}
					}
				});
			};
		}.start();
	}
	
	private void setListAdapter(TaskBean task) {
		// Header counts are computed before the adapter is built, so the top bar is filled as soon
		// as the list appears.
		mathShowNumber(task);//计算要显示的参数，进行显示
		adapter = new TaskAdapter(this, task, handler);
		exListView.setAdapter(adapter);
		refreshAdapter();
		//展开列表
		exListView.expandGroup(0);
		exListView.expandGroup(1);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200://刷新Task列表
				int type = msg.arg1;
				int position = msg.arg2;
				TaskChangeInfo info  = (TaskChangeInfo)msg.obj;
				
				if(type == 0){//每日任务刷新
					TaskBean.EveryDayTask everyTask = entity.everydayTaskList.get(position);
					// Marks the row as done and claimed and stores its award. The overall currency
					// is replaced with the total from the TaskChangeInfo rather than added to.
					everyTask.status = 1;
					everyTask.awardStatus = 1;//领取过的奖励
					everyTask.awardCount = info.awardCount;
					entity.currency = info.currency;
					if (position < entity.everydayTaskList.size()) {
						entity.everydayTaskList.set(position, everyTask);
					}
					adapter.setData(entity);
				}else if(type == 1){//悬赏任务刷新
					TaskBean.RewardTask rewardTask = entity.rewardTaskList.get(position);
					rewardTask.status = 1;
					rewardTask.awardStatus = 1;//领取过的奖励
					rewardTask.awardCount = info.awardCount;
					entity.currency = info.currency;
					if (position < entity.rewardTaskList.size()) {
						entity.rewardTaskList.set(position, rewardTask);
					}
					adapter.setData(entity);
				}
				
				// After either update the coin label shows the award, and mathShowNumber recounts
				// from the edited entity. A row whose completeCount equals completeCondition now
				// counts as finished because awardStatus became 1.
				showAnimGold(info.awardCount);
				mathShowNumber(entity);
				dismissDilaog();
				break;
				
			case Config.SHOW_PROGRESS://显示等待Dialog
				showProgressDialog(R.string.homepage_loading);
				break;
			case -7203://提示任务已下架
				ToastUtils.instance().showTextToast(TaskAcitvity.this, R.string.task_is_pull_down);
				dismissDilaog();
				break;
			case -7204://隐藏Dialog
				dismissDilaog();
				break;
			case 404://显示错误页
				loadLocal404();
				dismissDilaog();
				break;
			}
		};
	};

	/**
	 * 初始化数据数字
	 */
	private void clearM(){
		// Reset before every recount so totals never build up across calls.
		everyAllCount = 0;
		rewardAllCount = 0;
		everyFinishCount = 0;
		rewardFinishCount = 0;
		goldNumber = 0;
	}
	
	/**
	 * 遍历计算要显示的数值
	 */
	private void mathShowNumber(TaskBean tb){
		// A task counts as finished only when its completeCount equals completeCondition and
		// awardStatus is 1. For example, 10 everyday tasks of which 3 meet both give red progress
		// 3 of 10. An exception, such as from a null list, is printed and skips setTopTaskState,
		// so the header keeps its last values.
		try {
			clearM();
			if(tb != null){
				for (int i = 0; i < tb.everydayTaskList.size(); i++) {
					TaskBean.EveryDayTask everyTask = tb.everydayTaskList.get(i);
					//完成个数
					if(everyTask.completeCondition == everyTask.completeCount
						&& everyTask.awardStatus == 1){
						everyFinishCount ++;
					}
				}
				for (int i = 0; i < tb.rewardTaskList.size(); i++) {
					TaskBean.RewardTask rewardTask = tb.rewardTaskList.get(i);
					if(rewardTask.completeCondition == rewardTask.completeCount
						&& rewardTask.awardStatus == 1){
						rewardFinishCount ++;
					}
				}
				//总数个数
				everyAllCount = tb.everydayTaskList.size();
				rewardAllCount = tb.rewardTaskList.size();
				goldNumber = tb.currency;
			}
			
			setTopTaskState();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新顶部的状态值
	 * 每日任务 ： 完成任务数 /总数
	 * 悬赏任务 ： 已领取/总数
	 * 金币     ： 总数
	 */
	private void setTopTaskState(){
		// Finish counts are shown as plain numbers; the red bar tracks everyday tasks and the blue
		// bar tracks reward tasks.
		everyDayTaskFinishCountTx.setText(everyFinishCount+"");
		rewardTaskFinishCountTx.setText(rewardFinishCount + "");
		setRedProgress(everyAllCount, everyFinishCount);
		setBlueProgress(rewardAllCount, rewardFinishCount);
		goldNumberTx.setText(goldNumber+"");
	}
	
	/**
	 * 更新适配器
	 */
	private void refreshAdapter() {
	     if (adapter != null) {
	    	 adapter.notifyDataSetChanged();
	     }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_list_layout_top_left:
			finish();
			break;
		case R.id.task_list_layout_top_right:
			VivaApplication.config.count = 1;
			TaskInfomationActivity.invoke(this);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Goes through finish so the back key also closes without a transition.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
    public static void invoke(Context context){
    	Intent intent = new Intent();
    	intent.setClass(context, TaskAcitvity.class);
    	context.startActivity(intent);
	}
    
	/**
	 * Starts a thread that posts the values to the UI thread, so the bar is only changed on the
	 * main thread. Max is set before progress so the progress is measured against the new total.
	 */
	public void setRedProgress(final int maxRed, final int progressRed) {
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						red.setMax(maxRed);
						red.setProgress(progressRed);
					}
				});
			}
		}).start();
	}

	public void setBlueProgress(final int maxBlue,final int progressBlue) {
		new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						blue.setMax(maxBlue);
						blue.setProgress(progressBlue);
					}
				});
			}
		}).start();
	}
	
	/**
	 * 完成任务后，金币动画
	 * 1.显示动画
	 * 2.一秒后隐藏动画
	 */
	@SuppressWarnings("deprecation")
	private void showAnimGold(int awardCount){
		// Shows the label with the award, for example +20, and brings it above the list before
		// animating.
		goldLayout.setVisibility(View.VISIBLE);
		goldAnimTx.setText("+" + awardCount);
		goldLayout.bringToFront();
		
		// Screen height from the shared config; the rise is 20 percent of it, so a 1920-pixel
		// height moves the label up 384 pixels.
		double h = VivaApplication.config.getHeight();
		AnimationSet _animationSet = new AnimationSet(true);
		//动画完成的监听事件
		_animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//动画完成一秒钟后开始返回动画
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showAnimGoldBack();//返回弹起来状态
					}
				}, 1000);
			}
		});
		//自放大动画
		ScaleAnimation _sAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, 1);
		_sAnimation.setDuration(BOTTOM_ANI_DURATION);
		_animationSet.addAnimation(_sAnimation);
		//上移动画
        TranslateAnimation _translateAnim = new TranslateAnimation(0, 0, 0, -(int)(h * 0.20));
        _translateAnim.setDuration(BOTTOM_ANI_DURATION);
        _animationSet.addAnimation(_translateAnim);
        //动画完成后停留在屏幕上
        _animationSet.setFillAfter(true);
        goldLayout.startAnimation(_animationSet);
	}
	/**
	 * 动画回到底部中心位置
	 */
	private void showAnimGoldBack(){
		goldLayout.setVisibility(View.VISIBLE);
		double h = VivaApplication.config.getHeight();
		AnimationSet _animationSet = new AnimationSet(true);
		//动画完成监听事件
		_animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				goldLayout.setVisibility(View.GONE);
			}
		});
		
		//自缩小动画
		ScaleAnimation _sAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, 1);
		_sAnimation.setDuration(BOTTOM_ANI_DURATION);
		_animationSet.addAnimation(_sAnimation);
		//移动动画
		TranslateAnimation _translateAnim = new TranslateAnimation(0, 0, -(int)(h * 0.20), 0);
        _translateAnim.setDuration(BOTTOM_ANI_DURATION);
        _animationSet.addAnimation(_translateAnim);
        goldLayout.startAnimation(_animationSet);
	}
	
	/**
	 * 显示Dialog
	 */
	private void showProgressDialog(int id) {
		VivaApplication.config.showDialogP(id, this);
	}
	
	/**
	 * 关闭Dialog
	 */
	private void dismissDilaog() {
		VivaApplication.config.dismissDialogP();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消订阅
		if (disposable != null) {
			// Clearing disposes the pending load, so its observer no longer runs against destroyed
			// views.
			disposable.clear();
		}
	}
}
