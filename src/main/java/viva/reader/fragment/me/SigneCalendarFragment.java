/*
 * Shows a month of daily sign-ins as a seven-column grid and lets the user sign in today,
 * back-fill missed days for V coins and claim a reward for an unbroken month. On creation the
 * screen loads the month from the server in a background task, and onSucced pads the day list with
 * blank cells, fills the header and binds the grid adapter. Tapping a cell starts a sign request
 * through RxJava, while claiming the reward runs on a plain thread or goes through another
 * activity. Every network result comes back to the main thread, and all of them share centerDay,
 * day, date and the coin text view, which mHandler, the adapter and the click handlers read and
 * change.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.AwardidInfoAcitivty;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.json.SignResponseMessage;
import viva.reader.json.SignResponseParse;
import viva.reader.meta.Login;
import viva.reader.meta.me.MySignAward;
import viva.reader.meta.me.MySignMeta;
import viva.reader.meta.me.MySignUserMeta;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;

public class SigneCalendarFragment extends BaseFragment implements OnClickListener{

	/**
	 * Layouts that the shared CommonUtils animation shows for the coin and experience gain after a
	 * sign-in for today.
	 */
	LinearLayout mAniGold;
	LinearLayout mAniExp;
	/** 根布局 **/
	private View mLayout;
	/** 头部返回健 **/
	private Button mBack;
	/** 标题 **/
	private TextView top_date;
	/** 顶部星期一行的gridview **/
	private GridView mCalenTop;
	/** 中间日期的gridview **/
	private GridView mCalenCenter;
	
	/**
	 * Blank placeholder entries for the weekdays before the 1st come first, then one entry per day
	 * from the server, so a list index is also a grid cell position.
	 */
	private List<MySignUserMeta> centerDay;
	/**
	 * The seven weekday labels for the header grid, starting with Sunday to match getWeekOfDate
	 * numbering Sunday as 0.
	 */
	private ArrayList<String> topDay;
	
	/** V币数量 **/
	private TextView mGoldNum;
	/** 补签价格  **/
	private String mPrice;
	/** 日期偏移量：格子位置减去该值即为几号 **/
	private int day;
	/** 今天的日期，格式 yyyyMMdd **/
	private int date;
	/** 提示文字 **/
	private TextView tishi;
	/** 中间日期的适配器 **/
	centerGridViewAdapter adapter = new centerGridViewAdapter();
	
	/**
	 * Loading container, hidden once the month request finishes, whether it succeeds or fails.
	 */
	private ViewGroup mProgress;
	/** 奖品的图片 **/
	private ImageView mUserHead;
	/** 礼品的文字描述 **/
	private TextView mTraffic_disc;
	private TextView mTraffic_disc_two;
	private TextView count;
	private TextView mTraffic_disc_three;
	/** 领取奖品按钮 **/
	private TextView mAward_button;
	private TextView mAward_button_had;
	private MySignAward award;
	private UserInfoModel userInfoModel;
	private Dialog mBackDailog;
	private TextView mExpNum;
	private TextView mGoldNumA;
	
	/**
	 * Progress bar, shown again while a retry started from the error layout is running.
	 */
	private View mProgressView;
	private LinearLayout netFailedLayout;
	private TextView netReflushText;
	private ImageView netConnectionFailedImg;
	
	/**
	 * The host activity is cast before super.onAttach, so any other host class throws a
	 * ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		meActivity = (MeHandleFragmentActivity) getActivity();
		super.onAttach(activity);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Hides the host activity's shared header while this screen is built; the view tree comes from
	 * initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().findViewById(R.id.me_header).setVisibility(View.GONE);
		return initView();
	}

	private MeHandleFragmentActivity meActivity = null;

	/** 夜间模式 **/
	private String night_color = "#828282";
	private String night_sign = "#535353";
	private String night_tishi = "#555555";
	private String night_bu_sign = "#ffc8c8";
	private String night_sign_new = "#c3d4c5";

	/** 白天模式 **/
	private String day_tishi = "#999999";
	private String day_award = "#424242";
	private String day_color = "#363636";
	private String day_sign = "#FFFFFF";

	/**
	 * Inflates the layout, binds the widgets and click listeners, sets up the weekday header and
	 * starts the first month request, so views exist before any network callback touches them.
	 */
	private View initView() {
		mLayout = LayoutInflater.from(meActivity).inflate(R.layout.fragment_me_signecalend, null, false);
		mBack = (Button) mLayout.findViewById(R.id.back_signecalend);
		mBack.setOnClickListener(this);
		
		top_date = (TextView) mLayout.findViewById(R.id.sign_top_date);
		mGoldNum = (TextView) mLayout.findViewById(R.id.gold_num_sigen);
		
		mCalenTop = (GridView) mLayout.findViewById(R.id.sigen_gridview_top);
		mCalenCenter = (GridView) mLayout.findViewById(R.id.sigen_gridview_center);
		
		mProgress = (ViewGroup) mLayout.findViewById(R.id.sign_progress_container);
		
		mAniGold = (LinearLayout) mLayout.findViewById(R.id.me_bottom_animation_gold);
		mAniExp =  (LinearLayout) mLayout.findViewById(R.id.me_bottom_animation_experence);
		mGoldNumA = (TextView) mLayout.findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) mLayout.findViewById(R.id.me_layout_ani_exp_number);
		
		// 控制gridview中间的滑动事件
		mCalenCenter.setOnTouchListener(new OnTouchListener() {

			// Lets taps through to the cells but consumes moves, so the date grid can't scroll
			// while its cells stay clickable.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 不消费文档事件，Gridview依然能往下传递
					return false;

				case MotionEvent.ACTION_UP:
					break;

				case MotionEvent.ACTION_MOVE:
					// 消费移动事件，禁止GridView滚动
					return true;
				default:
					break;
				}
				return false;
			}

		});
		
		/*** 找到相应的控件 ***/
		mUserHead = (ImageView) mLayout.findViewById(R.id.sigen_header_image_def);
		mTraffic_disc = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc);
		mTraffic_disc_two = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc_count_two);
		mTraffic_disc_three = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc_count_three);
		mAward_button = (TextView) mLayout.findViewById(R.id.award_text_me);
		mAward_button_had = (TextView) mLayout.findViewById(R.id.award_text_me_havebeen);
		
		/** 提示、数量、断线重连与重新加载的控件 **/
		tishi = (TextView) mLayout.findViewById(R.id.sigen_linear_tishi);
		count = (TextView) mLayout.findViewById(R.id.sigen_traffic_disc_count);
		
		netFailedLayout = (LinearLayout)mLayout.findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView)mLayout.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView)mLayout.findViewById(R.id.discover_net_error_flush_text);
		mProgressView = mLayout.findViewById(R.id.sign_progressbar);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		// Colours have to be set before data arrives, because onSucced only fills in text.
		isTheme();// 设置日间模式的文字颜色
		addTopDay();// 添加 日-》一 等
		// Disabling the grids switches off GridView item selection; each date cell instead sets
		// its own click listener in getView.
		mCalenTop.setEnabled(false);
		mCalenCenter.setEnabled(false);
		/** 点击领取奖品 **/
		mAward_button.setOnClickListener(this);
		
		// The month request runs off the main thread; its result arrives in getData.onPostExecute,
		// which calls onSucced.
		AppUtil.startTask(new getData(), new Void[0]);
		
		View status_view =  mLayout.findViewById(R.id.status_view);
		// From KitKat on, a placeholder view is sized to the status bar height so content starts
		// below it; on older versions the placeholder is hidden.
		if(AppUtil.hasKitkat()){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) status_view.getLayoutParams();
			params.height = AppUtil.getStatusBarHeight(getActivity());
		}else{
			status_view.setVisibility(View.GONE);
		}
		
		return mLayout;
	}

	/**
	 * Factory used instead of the constructor; it sets no arguments.
	 */
	public static SigneCalendarFragment instance() {
		return new SigneCalendarFragment();
	}
	/**
	 * 网络请求成功
	 * @param meta
	 */
	private void onSucced(MySignMeta meta) {
		
		// 服务器返回当月的签到列表
		centerDay = meta.getmList();
		// With no day list the whole screen stays unfilled, including the reward block.
		if(centerDay == null){
			return;
		}
		mGoldNum.setText(meta.getCurrency() + "");// 当前v币的多少
		// Characters 4–5 of the yyyyMMdd date are the month; zeros are stripped so that "07" reads
		// "7", but "10" is kept whole because stripping would give "1".
		String strMonth = meta.getToday().substring(4, 6);
		if(!strMonth.equals("10")){
			strMonth = strMonth.replace("0", "");
		}
		top_date.setText(meta.getToday().substring(0, 4) + "年" + strMonth + "月");// 几月
		
		mPrice = meta.getmPrice();// 补签价格
		// 今天的日期
		date = Integer.parseInt(meta.getToday());
		// Reads the first server entry, so the list must hold at least one day; that entry is
		// taken as the 1st of the month.
		String centeday = centerDay.get(0).getmDate();
		// For example, if the 1st is a Wednesday, week is 3 and day becomes 2: three blanks fill
		// positions 0–2, and position 3 shows 3 − 2 = 1.
		int week = getWeekOfDate(centeday);// 当月第一天是周几（周日为0）
		day = week - 1;
		// isWeek has to run before the adapter is set, because getCount and every position lookup
		// include the padding.
		isWeek(week);
		mCalenCenter.setAdapter(adapter);
		
		// 奖品信息
		award = meta.getmAward();
		// Without reward data, the claim button state and the reward image below are left as they
		// are.
		if(award == null){
			return;
		}
		// 奖品的名字
		if(!TextUtils.isEmpty(award.getmName())){
			mTraffic_disc.setText(award.getmName());
			// 类型为2时显示剩余数量
			if(!TextUtils.isEmpty(award.getmType())){
				// Only type "2" shows a remaining count, taken from getmRedCount; every other case
				// hides all three count views.
				if(award.getmType().equals("2")){
					count.setText("（剩余");
					mTraffic_disc_two.setText(award.getmRedCount());
				}else{
					mTraffic_disc_two.setVisibility(View.GONE);
					mTraffic_disc_three.setVisibility(View.GONE);
					count.setVisibility(View.GONE);
				}
			}else{
				mTraffic_disc_two.setVisibility(View.GONE);
				mTraffic_disc_three.setVisibility(View.GONE);
				count.setVisibility(View.GONE);
			}
		}else{
			mTraffic_disc_two.setVisibility(View.GONE);
			mTraffic_disc_three.setVisibility(View.GONE);
			count.setVisibility(View.GONE);
		}
		
		
		
		// 已领取则显示已领取按钮，未领取时判断能否领取
		if(meta.getmRecevied().equals("1")){
			// A received flag of "1" swaps in the already-claimed label; a value other than "0" or
			// "1" leaves both buttons unchanged.
			mAward_button.setVisibility(View.GONE);
			mAward_button_had.setVisibility(View.VISIBLE);
		}else if(meta.getmRecevied().equals("0")){// 没领取
			boolean canClaim = false;
			// Scans real days from index week, the first non-padding cell: each "1" sets the flag,
			// the first "0" clears it and stops, and other statuses leave it as it was, so the
			// button is enabled only if no unsigned day comes before the scan ends.
			for(int i=week;i<centerDay.size();i++){
				if(centerDay.get(i).getmStatus().equals("1")){// 已经签到 继续判断
					canClaim = true;
					continue;
				}else if(centerDay.get(i).getmStatus().equals("0")){// 等于0表示未签到
					canClaim = false;// 有未签到的天
					break;
				}
			}
			if(canClaim){
				mAward_button.setEnabled(true);
			}else{
				mAward_button.setEnabled(false);
			}
		}
		
		// The grid background is set only once data has loaded.
		mCalenCenter.setBackgroundColor(Color.parseColor(day_background_no));
		// 加载奖品图片
		 if (meActivity != null && mUserHead != null) {
				// The reward image is loaded with the application context, so the request is not
				// tied to this fragment's lifecycle.
				GlideUtil.loadImage(VivaApplication.getAppContext(), award.getmImageUrl(), 1.0F, 0, mUserHead, null);
		 }
	}

	/** 日间模式 内容的背景色 **/
	private String day_background_no = "#FFFFFF";
	/** 夜间模式 内容的背景色 **/
	private String night_background_no = "#2d2d2d";

	/** 日间模式的文字颜色 **/
	private void isTheme(){
		// Applies the daytime grey to the hint and count texts and a darker tone to the reward
		// name.
		tishi.setTextColor(Color.parseColor(day_tishi));
		count.setTextColor(Color.parseColor(day_tishi));
		mTraffic_disc_three.setTextColor(Color.parseColor(day_tishi));
		mTraffic_disc.setTextColor(Color.parseColor(day_award));
	}
	
	/** 顶部文字 日 -》一  等 **/
	private void addTopDay(){
		// A new list is built on each call, and the header adapter is created only after it is
		// filled, because getCount reads its size.
		topDay = new ArrayList<String>();
		topDay.add("日");
		topDay.add("一");
		topDay.add("二");
		topDay.add("三");
		topDay.add("四");
		topDay.add("五");
		topDay.add("六");
		mCalenTop.setAdapter(new topGridViewAdapter());
	}
	/**
	 * 获取指定日期是星期几（周日为0），解析失败时按当前时间计算
	 * @param yesDate       格式 yyyyMMdd
	 * @return week
	 */
	@SuppressLint("SimpleDateFormat")
	private int getWeekOfDate(String yesDate) {
		// Parses the yyyyMMdd string; if parsing fails the calendar keeps the current time, so the
		// weekday of today is returned instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		Date date2;
		try {
			date2 = sdf.parse(yesDate);
			calendar.setTime(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0–6 with
		// Sunday as 0, which matches the header order.
		int week_num = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		
		if(week_num < 0){
			week_num = 0;
		}
		return week_num;
	}

	/**
	 * 补签提示 弹窗
	 * @param position
	 *            补签的位置
	 */
	private void showDialog(final int position) {
		// A new dialog is built on each call and kept in mBackDailog, so both buttons can dismiss
		// it and clear the reference.
		mBackDailog = new Dialog(getActivity(), R.style.person_info_dialog);
		mBackDailog.setContentView(R.layout.dialog_signfragment_back);
		// mPrice V币
		TextView sign_prompt_one = (TextView) mBackDailog.findViewById(R.id.sign_prompt_one);
		// The cost shown comes from the price string sent by the server in onSucced.
		sign_prompt_one.setText("补签将消费"+mPrice+"V币");
		TextView sign_prompt_two = (TextView) mBackDailog.findViewById(R.id.sign_prompt_two);
		
		// 改变默认选项
		WindowManager.LayoutParams lp = mBackDailog.getWindow().getAttributes();
		// The dialog is stretched to the configured screen width and pinned to the bottom further
		// down.
		lp.width = VivaApplication.config.getWidth(); // 设置宽度
		mBackDailog.getWindow().setAttributes(lp);
		// 取消返回按钮的监听器
		mBackDailog.findViewById(R.id.sign_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mBackDailog != null) {
					mBackDailog.dismiss();
					mBackDailog = null;
				}
			}

		});
		
		// 确定返回按钮的监听器
		mBackDailog.findViewById(R.id.sign_continue).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mBackDailog != null) {
					mBackDailog.dismiss();
					mBackDailog = null;
				}
				// Back-filling sends that cell's own date, which later tells mHandler not to play
				// the today animation.
				signHttpRequest(centerDay.get(position).getmDate(), position);
			}

		});
		// 显示对话框
		mBackDailog.getWindow().setGravity(Gravity.BOTTOM);
		mBackDailog.setCanceledOnTouchOutside(false);
		mBackDailog.show();
	}
	/**
	 * Created lazily by the first sign request and shared by every later one.
	 */
	private CompositeDisposable disposable = null;
	/**
	 * Clearing disposes sign requests still in flight, so their observers don't touch views after
	 * the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (disposable != null) {
			disposable.clear();
		}
	}
	/**
	 * Brings the bottom tab bar back when leaving; onResume hid it.
	 */
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}

	/**
	 * The user record is reloaded on each resume because award() reads its type and token when the
	 * user claims a reward.
	 */
	@Override
	public void onResume() {
		TabHome.hide();
		userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		super.onResume();
	}
	/**
	 * 前面几个隐藏的 list 填充
	 * @param number
	 */
	private void isWeek(int number){
		// Inserts number empty entries at the front; their null date makes getView leave those
		// cells blank and without a click handler.
		for(int i=0;i<number;i++){// 填充前面的空位
			MySignUserMeta mMySignUserMeta = new MySignUserMeta();
			centerDay.add(i,mMySignUserMeta);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.discover_net_error_image){ // 服务器端断线重连
			//刷新
			 netFailedLayout.setVisibility(View.GONE);
			 mProgressView.setVisibility(View.VISIBLE);
			 AppUtil.startTask(new getData(), new Void[0]);
		}else if(id == R.id.back_signecalend){ // 返回
			// Pops the fragment back stack; when AppUtil.back returns true the whole activity is
			// finished.
			if(AppUtil.back(getFragmentManager()))
				getActivity().finish();
		}else if(id == R.id.award_text_me){// 点击领取奖品
			// Clickable is turned off here and must be turned back on by each failure path: the
			// early return, the thread failure post, a cancelled or empty activity result, and an
			// unknown result code.
			mAward_button.setClickable(false);// 请求期间禁止点击
			// Checks network before award, because award() is dereferenced inside this branch.
			if (!NetworkUtil.isNetConnected(getActivity()) || TextUtils.isEmpty(award.getmType())) {
				meActivity.showTipMessage(R.string.sign_award_fail);
				mAward_button.setClickable(true);
				return;
			}
			// For type "2" with a remaining count of 0, the request is sent as type "3" with blank
			// contact fields; with stock left, the user goes to the info activity first.
			if (award.getmType().equals("2")) {
				/*** 当剩余数量为0时 ***/
				if (Integer.parseInt(award.getmRedCount())==0) {
					award(userInfoModel.getUser_type()+"", "3", "", "", "", userInfoModel.getTk());
				} else {
					Intent intent = new Intent(getActivity(), AwardidInfoAcitivty.class);
					intent.putExtra("sign", "sign");
					intent.putExtra("awardtypeSign", award.getmType());// 奖品类型
					// The result comes back in onActivityResult under this same request code.
					startActivityForResult(intent, 39);
				}
			} else {
				// Other reward types are claimed straight away with their own type and no contact
				// details.
				award(userInfoModel.getUser_type()+"", award.getmType(), "", "", "", userInfoModel.getTk());
			}
		}else if(id == R.id.discover_net_error_flush_text){// 点击刷新
			 netFailedLayout.setVisibility(View.GONE);
			 mProgressView.setVisibility(View.VISIBLE);
			 AppUtil.startTask(new getData(), new Void[0]);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 39){
			// A cancelled or empty result re-enables the claim button so the user can try again.
			if(data == null || data.getExtras() == null){
				mAward_button.setClickable(true);
				return;
			}
			Bundle bundle = data.getExtras();
			boolean isHadAward = bundle.getBoolean("isHadAward", false);
			boolean isSHIWU = bundle.getBoolean("shiwu", false);
			// The "shiwu" extra also adds vbNum to the displayed balance; both paths mark the
			// reward as claimed and show one fewer remaining, computed from the count loaded at
			// start.
			if(isSHIWU){
				int vbNum = bundle.getInt("vbNum", 0);
				mAward_button.setVisibility(View.GONE);
				mAward_button_had.setVisibility(View.VISIBLE);
				count.setText("（剩余");
				// Parses the shown balance, so it depends on mGoldNum holding a plain integer as
				// set in onSucced and mHandler.
				mTraffic_disc_two.setText((Integer.parseInt(award.getmRedCount()) - 1) + "");
				int vbNumWe = Integer.parseInt(mGoldNum.getText().toString());
				vbNumWe += vbNum;
				mGoldNum.setText(String.valueOf(vbNumWe));
				mAward_button.setEnabled(false);
			}else if(isHadAward){
				mAward_button.setVisibility(View.GONE);
				mAward_button_had.setVisibility(View.VISIBLE);
				count.setText("（剩余");
				mTraffic_disc_two.setText((Integer.parseInt(award.getmRedCount()) - 1) + "");
				mAward_button.setEnabled(false);
			}else{
				mAward_button.setClickable(true);
			}
		}
	}

	/**
	 * 
	 * 兑换奖品
	 */

	private void award(final String userType, final String awardType, final String name, final String mobile, final String address, final String tk) {
		// Runs the claim request on a new thread and hands the outcome to mHandler, so the views
		// are only changed on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpHelper helper = new HttpHelper();
				Result<Integer> result = helper.signAward(userType, tk, awardType, name, mobile, address);
				// A result with data goes on as message 2 with its code and data; otherwise the
				// failure is posted to re-enable the button and show a tip.
				if (result != null && result.getData() != null) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putInt("code", result.getCode());
					bundle.putInt("data", result.getData());
					msg.setData(bundle);
					msg.what = 2;
					mHandler.sendMessage(msg);
				}else{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAward_button.setClickable(true);
							meActivity.showTipMessage(R.string.sign_award_fail);
						}
					});
				}
			}
		}).start();

	}

	// 签到
	private void signHttpRequest(final String date, final int position) {

		// Each request is added to the shared disposable, so onDestroy can cancel all of them at
		// once.
		if (disposable == null)
			disposable = new CompositeDisposable();

		// Observable.just only gives the map step a trigger: the URL is built and fetched inside
		// map on the io scheduler, and the result is delivered on the main thread.
		disposable.add(Observable.just("").map(new Function<String, JSONObject>() {

			@Override
			public JSONObject apply(String obj) throws Exception {
				boolean isCms = false;
				String url = HttpAddressUtil.instance().getHostUrl("signin.json?", isCms);
				url += DataUtil.buildPublicParams(getActivity(), null, isCms);
				// An empty date means sign in for today, while a value from a cell means back-fill
				// that day.
				url += "&date=" + date;

				return HttpUtil.getGetData1(VivaApplication.getAppContext(), url, null, isCms);
			}

		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<JSONObject>() {

			@Override
			public void onComplete() {
			}

			@Override
			public void onError(Throwable e) {
				meActivity.showTipMessage(R.string.me_net_signature_error);
			}

			@Override
			public void onNext(JSONObject json) {
				if (json != null) {
					
					// The date goes into the parser along with the JSON text.
					SignResponseMessage mMessage = SignResponseParse.signResponseParse(json.toString(), date);
					// On code "0" the user row is updated with the new coins, experience, streak
					// days and level before the grid is updated through mHandler.
					if ("0".equals(mMessage.getmCode())) {
						ContentValues values = new ContentValues();
						values.put("currency", mMessage.getmCurrency());// V币数量
						values.put("exp_scores", mMessage.getmExperence());// 经验值
						values.put("sig_days", mMessage.getmSignNum());// 连签天数
						values.put("lvl", mMessage.getmLevel());
						String userId = "" + Login.getLoginId(VivaApplication.getAppContext()); //用户ID
						// Once the fragment has lost its activity the response is dropped, so no
						// message reaches mHandler.
						if(meActivity == null)return;
						meActivity.getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[] { userId });
						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("date", date);
						msg.setData(bundle);
						msg.what = 1;
						msg.obj = mMessage;
						mHandler.sendMessage(msg);
					} else {
						// Failure codes are matched by substring; only the listed codes show the
						// signature error tip, and any other non-zero code shows nothing.
						if((mMessage.getmCode() != null) && mMessage.getmCode().contains("6201")) {
							// 6201 不提示
						} else if((mMessage.getmCode() != null) && mMessage.getmCode().contains("7401")) {
							meActivity.showTipMessage(R.string.me_net_signature_error);
						} else if((mMessage.getmCode() != null) && mMessage.getmCode().contains("7402")) {
							meActivity.showTipMessage(R.string.me_net_signature_error);
						}
					}
				} else {
					meActivity.showTipMessage(R.string.me_net_signature_error);
				}
			}

		}));
	}
	

	/**
	 * Delegates to CommonUtils with the host activity and the two animation layouts; returns
	 * whatever CommonUtils returns.
	 */
	public boolean showArticleAnimation(CommonUtils.CommonAction action){
		return CommonUtils.getCommonInstance().aniCommonAction(meActivity,action,mAniGold,mAniExp);
	}

	/**
	 * 中间gridview的适配器
	 * 
	 *
	 */
	class centerGridViewAdapter extends BaseAdapter {

		/**
		 * Count includes the leading blank cells added by isWeek.
		 */
		@Override
		public int getCount() {
			return centerDay.size();
		}

		@Override
		public Object getItem(int arg0) {
			return centerDay.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return centerDay.size();
		}

		/**
		 * Reuses a recycled cell's holder when there is one, then sets text, visibility and the
		 * click handler again for this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final viewHolder holder;
			View view;
			if(convertView == null){
				holder = new viewHolder();
				view = LayoutInflater.from(meActivity).inflate(R.layout.fragment_signecalen_centergridview, null, false);
				holder.date = (TextView) view.findViewById(R.id.center_gridview_text);
				holder.sign = (TextView) view.findViewById(R.id.center_gridview_sign);
				holder.view = view.findViewById(R.id.center_gridview_view);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (viewHolder) view.getTag();
			}
			
			// Padding cells have no date, so their label is hidden and they get no click listener.
			if(TextUtils.isEmpty(centerDay.get(position).getmDate())){
				holder.sign.setVisibility(View.INVISIBLE);
			}else{
				holder.sign.setVisibility(View.VISIBLE); // a recycled cell may come from a hidden one
				// centerDay.size() − day equals the month length plus one, since size is week plus
				// the days and day is week − 1. For example, week 3 in a 30-day month gives 33 − 2
				// = 31, so cells from position 28 lose their separator view.
				if(day < 5 && (centerDay.size() - day) <=31){// 靠后的格子隐藏分隔视图
					if(position>=28){
						holder.view.setVisibility(View.GONE);
					}
				}else if(day < 5 && (centerDay.size() - day) >31){
					if(position > 34){
						holder.view.setVisibility(View.GONE);
					}
				}else if(day >= 5 && position > 34){
					holder.view.setVisibility(View.GONE);
				}
				
				// Turns the grid position into the day of the month by subtracting the offset; for
				// example, with day = 2, position 3 shows 1.
				holder.date.setText((position - day) + "");
				
					holder.date.setTextColor(Color.parseColor(day_color));//文字显示的颜色
					holder.sign.setTextColor(Color.parseColor(day_sign));
					
					// Dates in yyyyMMdd form compare in calendar order as integers, so this splits
					// past, today and future days.
					if(date > Integer.parseInt(centerDay.get(position).getmDate())){//今天之前的
						if(centerDay.get(position).getmStatus().equals("0")){
							// 没有签到
							holder.sign.setText("补签");
							holder.sign.setBackgroundResource(R.drawable.sigen_retroactive);
						}else if(centerDay.get(position).getmStatus().equals("1")){
							// 已经签到
							holder.sign.setText("已签");
							holder.sign.setEnabled(false);
							holder.sign.setBackgroundResource(R.drawable.sigen_havebeen_day);
						}
					}else if(date == Integer.parseInt(centerDay.get(position).getmDate())){
						if(centerDay.get(position).getmStatus().equals("0")){
							// 没有签到
							holder.sign.setText("签到");
							holder.sign.setBackgroundResource(R.drawable.sigen_in_day);
						}else if(centerDay.get(position).getmStatus().equals("1")){
							// 已经签到
							holder.sign.setText("已签");
							holder.sign.setEnabled(false);
							holder.sign.setBackgroundResource(R.drawable.sigen_havebeen_day);
						}
					}else if(date < Integer.parseInt(centerDay.get(position).getmDate())){// 今天之后的
						holder.sign.setVisibility(View.INVISIBLE);
					}
				
				/*** 点击事件 ***/
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click action depends on the label text set above, so changing those
						// strings changes which request a tap sends.
						if(holder.sign.getText().equals("补签")){
							//弹窗
							try {
								// Back-filling is refused when the shown balance is below 10. A
								// balance that won't parse is caught and ignored, so nothing
								// happens.
								if(Integer.parseInt(mGoldNum.getText().toString())<10){
									meActivity.showTipMessage(R.string.sign_award_buqian);//补签V币不足提示
								}else{
									showDialog(position);
								}
							} catch (Exception e) {
							}
						}else if(holder.sign.getText().equals("签到")){
							// 防止连续多次请求
							holder.sign.setClickable(false);
							// Only the label's clickable flag is toggled, and it is restored after
							// 200 ms on a Handler bound to the main looper.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									holder.sign.setClickable(true);
								}
							}, 200L);
							// An empty date signs in today; mHandler later checks for that empty
							// string to play the reward animation.
							signHttpRequest("", position);
						}
					}
				});
			}
			
			return view;
		}
	}
	
	/** 中间日期 的viewHolder **/
	class viewHolder{
		/**
		 * Day-number text, the sign label, and a separator view that getView hides on the later
		 * cells.
		 */
		TextView date;
		TextView sign;
		View view;
	}
	
	/**
	 * 顶部GridView适配器
	 *
	 */
	class topGridViewAdapter extends BaseAdapter{

		/**
		 * Always seven cells, one for each weekday label.
		 */
		@Override
		public int getCount() {
			return topDay.size();
		}

		@Override
		public Object getItem(int arg0) {
			return topDay.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Inflates a new view on each call without reusing convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = LayoutInflater.from(meActivity).inflate(R.layout.fragmen_signecalen_topgridview, null, false);
			TextView textView = (TextView) view.findViewById(R.id.top_gridview_text);
			textView.setText(topDay.get(position));
			return view;
		}
	}
	
	/**
	 * Handles message 1, a finished sign-in with the cell position and the date sent, and message
	 * 2, a reward claim result with code and data.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The cast is done for both message kinds; only message 1 carries a response object,
			// and it is read only in that branch.
			SignResponseMessage message = (SignResponseMessage) msg.obj;
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				int position = bundle.getInt("position");
				String strDate = bundle.getString("date");
				
				// "1"表示已签到 "0"表示没签到
				centerDay.get(position).setmStatus("1");
				
				// The list entry is marked signed first, so the refresh redraws that cell as
				// signed.
				adapter.notifyDataSetChanged();
				
				// Checks again whether the month is fully signed, scanning from day + 1 (the same
				// index as week) just as onSucced does.
				boolean success = false;
				// 从第一天起都已签到时才可领取
				for(int j=day + 1;j < centerDay.size();j++){
					if(centerDay.get(j).getmStatus().equals("1")){
						success = true;
						continue;
					}else if(centerDay.get(j).getmStatus().equals("0")){
						success = false;
						break;
					}
				}
				
				// 让领取按钮 可以被点击
				if(success){
					// The button is only ever enabled here; a failed check leaves it as it was.
					mAward_button.setEnabled(true);
				}
				
				// A negative coin value from the server is treated as missing, and the shown
				// balance stays as it was.
				if(Integer.parseInt(message.getmCurrency()) >= 0)
					mGoldNum.setText(message.getmCurrency());
				
				// The empty date marks a sign-in for today, which plays the coin and experience
				// animation with fixed gain labels.
				if(TextUtils.isEmpty(strDate)){
					showArticleAnimation(CommonUtils.CommonAction.common_sign);
					mGoldNumA.setText("+5");
					mExpNum.setText("+2");
				}

			}else if(msg.what == 2){// 领取奖品结果
				Bundle bundle = msg.getData();
				int code = bundle.getInt("code");
				int data = bundle.getInt("data");
				// Code 0 marks the reward claimed: data 1 shows one tip, any other data value
				// replaces the shown balance and shows another.
				if(code == 0){
					mAward_button.setVisibility(View.GONE);
					mAward_button_had.setVisibility(View.VISIBLE);
					if(data != 1){
						meActivity.showTipMessage(R.string.lucky_money);
						mGoldNum.setText(data + "");
					}else if(data == 1){
						meActivity.showTipMessage(R.string.lucky_guy_text);
					}
				}else if(code == 7508){
					// This code also marks the reward claimed, but adds data to the balance
					// already shown instead of replacing it.
					mAward_button.setVisibility(View.GONE);
					mAward_button_had.setVisibility(View.VISIBLE);
					int goldNum = Integer.parseInt(mGoldNum.getText().toString());
					goldNum = goldNum + data;
					mGoldNum.setText(String.valueOf(goldNum));
					meActivity.showTipMessage(R.string.sign_jiangli_vb);
				}else{
					// Any other code re-enables the claim button and shows the failure tip.
					mAward_button.setClickable(true);
					meActivity.showTipMessage(R.string.sign_award_fail);
				}
			}
		}
	};
	

	/** 异步获取网络请求 **/
	private class getData extends AsyncTask<Void, Void, Result<MySignMeta>> {

		/**
		 * Runs the month request on the AsyncTask worker thread.
		 */
		@Override
		protected Result<MySignMeta> doInBackground(Void... arg0) {
			HttpHelper helper = new HttpHelper();
			return helper.getSignData();
		}

		@Override
		protected void onPostExecute(Result<MySignMeta> meta) {
			// A null result or missing data hides both progress views and shows the retry layout,
			// whose image and text both start this task again.
			if(meta == null || meta.getData() == null){
				 mProgress.setVisibility(View.GONE);
				 mProgressView.setVisibility(View.GONE);
				 netFailedLayout.setVisibility(View.VISIBLE);// 服务器异常提示与点击重新加载
				return;
			}
			// onSucced fills the views before the content area is made visible, so the grid is
			// never shown empty.
			onSucced(meta.getData());
			mLayout.findViewById(R.id.sigen_linear).setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			if(mProgressView.isShown()){
				mProgressView.setVisibility(View.GONE);
			}
		}
	}
}
