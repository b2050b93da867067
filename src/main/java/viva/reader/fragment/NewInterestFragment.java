/*
 * Shows the user's subscribed channels in a four-column drag grid, lets channels be dropped onto a
 * waste area to remove them, and hands the chosen channel back to the host activity. onCreate
 * takes the list passed in the arguments and publishes mHandler through InterestConfig.
 * onCreateView then builds the grid list (initData), counts entries (updateOrderInfo) and attaches
 * the adapter and listeners (initView), in that order. Most later changes run as numbered messages
 * on mHandler. exit unsubscribes the deleted channels and saves the edited order before the host
 * is called through OnGridItemClickListener.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.adapter.DragAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.AnimaUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.DragGridView;
import viva.reader.widget.IListener.IGotFocusListener;
import viva.reader.widget.IListener.IHeightChangeListener;

/**
 * Acts as the grid's focus and height listener and as click handler for its own views; the host
 * activity must implement OnGridItemClickListener.
 */
@SuppressLint("ResourceAsColor")
public class NewInterestFragment extends BaseFragment implements
		IGotFocusListener, View.OnClickListener, AdapterView.OnItemClickListener,
		IHeightChangeListener {
	public static final String TAG = NewInterestFragment.class.getSimpleName();
	private Context mContext;
	private DragAdapter userAdapter;
	/**
	 * Channels dragged away since the last exit; exit unsubscribes them and clears the list only
	 * when that call succeeds.
	 */
	private ArrayList<Subscription> mDeleteList;
	private int height;
	private int fromBottom;
	private int fromTop;
	/**
	 * Grid data: the shown channels, then the "more" entry, then empty-named padding cells that
	 * fill the last row of four.
	 */
	private ArrayList<Subscription> mTagModelList;
	private DragGridView dgv_interest;
	private TextView tv_take;
	private TextView tv_take_count;
	private TextView tv_take_count_all;
	private View line;
	/**
	 * 定制功能底部布局
	 */
	private LinearLayout ll_bottom;
	/**
	 * 主页的顶部布局
	 */
	private LinearLayout ll_top;
	private LinearLayout ll_maste;// 废弃布局
	private LinearLayout ll_gv_all;
	private ImageView iv_maste_icon;
	private ImageView tv_maste_test;
	/**
	 * Read from ll_top in initData; it is 0 if the layout has not been measured yet.
	 */
	private int stopPosition;
	// 标题栏
	private RelativeLayout rl_title;
	private ImageView iv_interest_switch;
	private int uid;
	/**
	 * Named cells counted by delete message 5, kept as a field between messages.
	 */
	private int count;
	private int orderCount;
	/**
	 * Lets the global layout listener act only on the first pass after each initView.
	 */
	private boolean isFirst = false;
	private int height2;
	/**
	 * Type 2 subscriptions kept out of the grid but put back at the front of the saved list by
	 * clearNullData.
	 */
	private ArrayList<Subscription> updateList;
	private int canOrderCount;
	private LinearLayout ll_interest_view;

	private boolean isAnim = false;

	private void homeTopMeunClickable(Boolean isClickable) {
	}

	private ArrayList<Subscription> subList;
	/**
	 * Callers must put a serializable ArrayList<Subscription> under this key in the fragment
	 * arguments.
	 */
	public static final String KEY_INTEREST_DATA = "intrest_data_key";
	private boolean isNightMode;
	private LinearLayout mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Stored statically so the static onKeyDown can post BACK; the most recently created
		// fragment's handler wins.
		InterestConfig.mHandler = mHandler;
		updateList = new ArrayList<Subscription>();
		// Requires non-null arguments; the cast is unchecked.
		subList = (ArrayList<Subscription>) getArguments().getSerializable(
				KEY_INTEREST_DATA);
	}

	@Override
	public View  onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Clears the shared edit flags so a new view starts unedited: exit reads isEdited and
		// onClick reads isMove.
		InterestConfig.isEdited = false;
		InterestConfig.isMove = false;
		mView = (LinearLayout) inflater.inflate(
				R.layout.fragment_new_interest, container, false);
		findViewId();
		// true keeps subList from the arguments and queues the entry animation.
		initData(true);
		updateOrderInfo();
		initView();
		int light = getScreenBrightness(getActivity());
		System.out.println("screenBrightness == " + light);
		
		return mView;
	}
	
	
	/**
	 * 回调与主界面的栏目切换 backByItem
	 * 
	 * @param s
	 * @param position
	 */
	public interface OnGridItemClickListener {
		public void onGridItemClick(Subscription s, int position);

		public void onOrderCloseClick();
	}

	private OnGridItemClickListener mOnGridItemClickListener;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the activity does not implement the interface.
		mOnGridItemClickListener = ((OnGridItemClickListener) activity);
		super.onAttach(activity);
	}

	// 给控件赋值
	private void findViewId() {
		line = mView.findViewById(R.id.interest_line);
		ll_gv_all = (LinearLayout) mView.findViewById(R.id.ll_gv_all);
		ll_top = (LinearLayout) mView.findViewById(R.id.ll_top);
		ll_bottom = (LinearLayout) mView.findViewById(R.id.ll_bottom);
		ll_maste = (LinearLayout) mView.findViewById(R.id.ll_maste);
		iv_maste_icon = (ImageView) mView.findViewById(R.id.iv_maste_icon);
		dgv_interest = (DragGridView) mView.findViewById(R.id.dgv_interest);
		tv_maste_test = (ImageView) mView.findViewById(R.id.tv_maste_test);
		tv_take_count = (TextView) mView
				.findViewById(R.id.tv_take_count);
		tv_take = (TextView) mView.findViewById(R.id.tv_take);
		tv_take.setText(getResources().getString(
				R.string.homepage_intrest_take));
		tv_take_count_all = (TextView) mView
				.findViewById(R.id.tv_take_count_all);
		// 标题栏
		rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
		iv_interest_switch = (ImageView) mView
				.findViewById(R.id.iv_interest_switch);
		ll_interest_view = (LinearLayout) mView.findViewById(R.id.ll_interest_view);
	}

	/**
	 * The isAnim parameter shadows the field; false reloads subList from the current user record,
	 * as done after result 102.
	 */
	private void initData(boolean isAnim) {
		// Needed because dataHandle only appends to updateList and initData can run more than
		// once.
		if (updateList.size() > 0) {
			updateList.clear();
		}
		canOrderCount = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(getActivity())).getUser_sub_count();
		if (isAnim == false) {
			subList = VivaApplication.getUser(getActivity()).getmSubScription();
		}
		/** 已添加的订阅数据源 */
		ArrayList<Subscription> finalList = new ArrayList<Subscription>();
		// 步骤1： 判断是否有关于uid下的兴趣列表（订阅列表）
		uid = VivaApplication.getUser(mContext).getUid();
		boolean hasInterestInfo = SharedPreferencesUtil.hasInterestInfo(
				mContext, uid);
		// With no stored interest info, the keys saved for this uid select and order entries of
		// subList through updateCustomSubscriptions; otherwise subList is used as given.
		if (!hasInterestInfo) {

			// 步骤2： 读取uid下保存的所有key,并从订阅列表中取出与key匹配的数据
			ArrayList<String> listKeyByUid = SharedPreferencesUtil
					.getInterestListKeyByUid(mContext, uid);
			ArrayList<Subscription> newList = VivaApplication.getInstance().updateCustomSubscriptions(listKeyByUid,subList);
			dataHandle(uid, finalList, newList);
			Log.i(TAG, "从本地文件中取数据...");

		} else {

			// 步骤3：直接使用传入的订阅列表
			if (subList!=null) {
				dataHandle(uid, finalList, subList);
			}
			Log.i(TAG, "从server中取数据...");
		}
		// Pads to a multiple of four, e.g. 7 entries become 8.
		viewCompletion();
		mDeleteList = new ArrayList<Subscription>();
		// 获取屏幕高度
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// fromBottom lies 100 px below the screen and fromTop 100 px above it; fromTop is the
		// start of the top bar slide.
		height = wm.getDefaultDisplay().getHeight();
		fromBottom = height + 100;
		fromTop = -100;
		stopPosition = ll_top.getHeight();
		dgv_interest.setMasterView(ll_maste);
		dgv_interest.setTopView(ll_top);
		dgv_interest.setGridViewLayout(ll_gv_all);
		dgv_interest.setClickable(true);
		dgv_interest.setFocusable(true);
		if (isAnim) {
			// Message 10 slides ll_top from fromTop to stopPosition over 200 ms, then posts 11
			// after 100 ms to animate ll_bottom.
			mHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * 类型不为2的栏目放入显示列表，其余放入updateList，末尾加入更多栏
	 * 
	 * @param uid
	 * @param finalList
	 * @param customSubscriptions
	 */
	private void dataHandle(int uid, ArrayList<Subscription> finalList,
			ArrayList<Subscription> customSubscriptions) {
		// Example: [A type 1, B type 2, C type 0] gives finalList [A, C, more] and updateList [B].
		for (Subscription sub : customSubscriptions) {
			if (sub.getType() != 2) {
				finalList.add(sub);
			} else {
				updateList.add(sub);
			}
		}
		// The "more" entry is recognised by this same string in clearNullData.
		finalList.add(new Subscription(mContext.getResources().getString(
				R.string.interest_more)));
		mTagModelList = finalList;
	}

	private void initView() {
		isFirst = true;
		userAdapter = new DragAdapter(mContext, mTagModelList);
		dgv_interest.setAdapter(userAdapter);
		dgv_interest.setLl_bottom(ll_bottom);
		dgv_interest.setRl_title(rl_title);
		/** 保存废弃区域原有背景 */
		background = ll_maste.getBackground();
		homeTopMeunClickable(false);
		setOnClick();
		isNightMode = VivaApplication.config.isNightMode();
		//设置界面是否完整显示，设置对应背景颜色
		ViewTreeObserver vto = ll_bottom.getViewTreeObserver();
		// Each initView adds another listener; isFirst limits the work to the first layout pass
		// after that call.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
			@Override
			public void onGlobalLayout() {
				 if(isFirst){
					 height2 = ll_bottom.getMeasuredHeight();
					 // A bottom bar 30 px or shorter gives the panel the solid 600 colour for the
					 // current mode; taller makes it transparent.
					 if (height2<=30) {
						if(isNightMode){
							ll_interest_view.setBackgroundResource(R.color.night_600);
						}
						else{
							ll_interest_view.setBackgroundResource(R.color.day_600);
						}
						
					}
					 else {
						 ll_interest_view.setBackgroundResource(android.R.color.transparent);
					}
					 isFirst=false;
				 }
			}
		});
	}

	/**
	 * Also re-run after result 102, by message 13 and on clicks on empty cells; each call sets the
	 * same listeners again.
	 */
	private void setOnClick() {
		dgv_interest.setChangeListener(this);
		dgv_interest.setFocusListener(this);
		ll_bottom.setOnClickListener(this);
		dgv_interest.setOnItemClickListener(this);
		iv_interest_switch.setOnClickListener(this);
		// Clicks on ll_maste and rl_title reach onClick's default branch, so they are consumed and
		// do nothing.
		ll_maste.setOnClickListener(this);
		rl_title.setOnClickListener(this);
	}

	/**
	 * 统计从第三项起名称不为空的栏目数
	 */
	@SuppressLint("ResourceAsColor")
	private void updateOrderInfo() {

		DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(getActivity())).getUser_type();

		orderCount = 0;
		// Starts at index 2, so the first two cells are not counted; "more" is counted. Example:
		// [A, B, C, more, ""] gives 2.
		for (int i = 2; i < mTagModelList.size(); i++) {
			String name = mTagModelList.get(i).getName();
			if (!TextUtils.isEmpty(name)) {
				orderCount++;
			}

		}
	}

	/**
	 * 如果末尾行都是空的话，则删除
	 */
	private void delRow() {
		// Acts only when the size is a multiple of four; the last four cells are dropped only if
		// all four names are empty.
		int ncolumns = 4;
		int size = mTagModelList.size();
		int remainder = size % ncolumns;
		if (remainder == 0) {
			boolean isNull = true;
			for (int i = 1; i <= ncolumns; i++) {
				String name = mTagModelList.get(size - i).getName();
				// Once a named cell is found, isNull stays false for the rest of the loop.
				if (isNull) {
					isNull = TextUtils.isEmpty(name);
				} else {
					isNull = false;
				}
			}
			if (isNull) {
				// Removes from size-1 down to size-4, so each index is still valid when it is
				// removed. Example: size 8 with cells 4 to 7 empty leaves 4.
				for (int i = 1; i <= ncolumns; i++) {
					mTagModelList.remove(size - i);
				}
			}

		}
	}

	private ArrayList<Subscription> clearNullData(
			ArrayList<Subscription> mTagModelList) {
		// This starts from a copy of updateList, which holds the type 2 items from dataHandle, so
		// the saved list is those items followed by every named cell except "more". Calling exit
		// twice leaves updateList as it was.
		ArrayList<Subscription> list = new ArrayList<Subscription>(updateList);
		for (Subscription subscription : mTagModelList) {
			String name = subscription.getName();
			if (!TextUtils.isEmpty(name)
					&& !name.equals(mContext.getResources().getString(
							R.string.interest_more))) {
				list.add(subscription);
			}
		}
		return list;

	}

	/**
	 * 对齐定制界面显示
	 */
	private void viewCompletion() {
		// Example: 6 entries leave remainder 2, so 2 empty cells are added to reach 8.
		int ncolumns = 4;
		int size = mTagModelList.size();
		int remainder = size % ncolumns;
		if (remainder > 0) {
			int cRemainder = ncolumns - remainder;
			if (cRemainder > 0) {
				for (int i = 0; i < cRemainder; i++) {
					mTagModelList.add(new Subscription(""));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom:// 点击退出定制
		case R.id.iv_interest_switch:
			// Exit is ignored while a drag is moving; message 4 (BACK) runs exit and then
			// backByItem.
			if (!InterestConfig.isMove) {
				mHandler.sendEmptyMessage(4);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnGridItemClickListener != null) {
			TextView dragTextView = (TextView) view
					.findViewById(R.id.tv_interest_item);
			String text = dragTextView.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				// The "more" cell saves, opens DiscoverViewPagerActivity through TabHome and
				// reports pingback 5.
				if (dgv_interest.isMore(dragTextView)) {
					exit();
					TabHome.moreActivity("DiscoverViewPagerActivity", 1);

					pingBack(5);
				} else {
					// exit runs before the callback so deletions and order are saved before the
					// host switches channel.
					exit();
					Subscription s = (Subscription) parent
							.getItemAtPosition(position);
					mOnGridItemClickListener.onGridItemClick(s, position);
				}
			} else {
				// An empty padding cell only re-registers the listeners.
				setOnClick();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 102 rebuilds the grid from the user's current subscriptions without the
		// entry animation.
		if (102 == resultCode) {
			initData(false);
			updateOrderInfo();
			initView();
			setOnClick();
			homeTopMeunClickable(false);
		}

	}

	@Override
	public void OnGotFocusListener(int type) {
		// Focus types 0, 1 and 2 become the same message codes: restore the waste area, highlight
		// it, or reset it to its text.
		switch (type) {
		case 0:
			mHandler.sendEmptyMessage(0);
			break;
		case 1:
			mHandler.sendEmptyMessage(1);
			break;
		case 2:
			mHandler.sendEmptyMessage(2);
			break;

		default:
			break;
		}
	}

	/**
	 * These values serve both as handler message codes and as pingback ids; as a message, 5
	 * deletes the cell at arg1, while pingBack(5) reports opening the discover page.
	 */
	private static final int PINGPACK_DEL = 0;
	private static final int PINGPACK_IDETED = 1;
	private static final int PINGPACK_NOT_EDITED = 2;
	private static final int PINGPACK_CLOSE = 3;
	private static final int PINGPACK_DISCOVERVIEW = 5;
	public static final int BACK = 4;

	/**
	 * Handler() binds to the looper of the thread that builds the fragment.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgWhat = msg.what;
			switch (msgWhat) {
			case PINGPACK_DEL:// 取消删除此栏目

				// 取消删除后重置废弃区域
				dontDelView();
				break;
			case PINGPACK_IDETED:

				// Drag in progress: the waste area shows the active icon and the dontclickitem
				// colour.
				tv_maste_test.setVisibility(View.GONE);
				iv_maste_icon.setVisibility(View.VISIBLE);
				iv_maste_icon.setBackgroundResource(R.drawable.waste_on_two);
				ll_maste.setBackgroundColor(getActivity()
						.getResources().getColor(R.color.dontclickitem));
				break;
			case PINGPACK_NOT_EDITED:
				// Hides the icon, shows the text image and restores the saved waste area
				// background.
				iv_maste_icon.setVisibility(View.GONE);
				tv_maste_test.setVisibility(View.VISIBLE);
				// 目的：重置废弃界面原有样式
				masteRelese();
				break;
			case BACK:
				exit();
				backByItem();
				break;
			case PINGPACK_CLOSE:
				break;
			case 13:
				setOnClick();
				break;
			case PINGPACK_DISCOVERVIEW:
				// 待删除栏目的位置
				int pos = msg.arg1;

				// 删除时，如果剩余的栏目过少，那么不允许删除
				int size = mTagModelList.size();
				// Starting from size, each empty name lowers count, stopping at 2; names must be
				// non-null. With size 2 or less, count keeps its last value.
				if (size > 2) {
					count = size;
					for (int i = 0; i < size; i++) {
						String name = mTagModelList.get(i).getName();
						if (name.equals("")) {
							count--;
						}
						if (count == 2) {
							break;
						}
					}
				}
				// Example: [A, B, C, D, E, more, "", ""] gives count 6, so the delete goes ahead;
				// [A, B, C, D, more, "", "", ""] gives 5 and shows the limit toast.
				if (count <= 5) {
					Toast.makeText(getActivity(),
							R.string.interest_order_count_limit,
							Toast.LENGTH_LONG).show();
					mHandler.sendEmptyMessage(PINGPACK_NOT_EDITED);

				} else {

					// Recorded for exit before removal; padding is then restored and message 12
					// drops an all-empty last row and recounts.
					mDeleteList.add(mTagModelList.get(pos));
					mTagModelList.remove(pos);
					viewCompletion();
					userAdapter.notifyDataSetChanged();

					mHandler.sendEmptyMessage(12);

				}

				userAdapter.notifyDataSetChanged();
				break;
			case 6:
				int mSize = mTagModelList.size();// 栏目数量
				// Covers cells 1 to size-2, skipping the first and last positions, and gives each
				// named cell the edit background for the current mode.
				for (int i = 1; i < mSize - 1; i++) {
					View v = dgv_interest.getChildAt(i);
					if (v != null) {
						TextView tv = (TextView) v
								.findViewById(R.id.tv_interest_item);
						if (!TextUtils.isEmpty(tv.getText())) {
							if(isNightMode){
								v.setBackgroundResource(R.drawable.night_btn_interest_edit_two);
							}
							else {
								v.setBackgroundResource(R.drawable.btn_interest_edit);
							}
						}

					}
				}
				userAdapter.notifyDataSetChanged();
				break;

			case 8:
				line.setVisibility(View.VISIBLE);
				break;
			case 9:
				line.setVisibility(View.INVISIBLE);
				break;
			case 10:
				AnimaUtils.setTranslet(ll_top, 0, 0, fromTop, stopPosition, 200);
				mHandler.sendEmptyMessageDelayed(11, 100);

				break;
			case 11:
				AnimaUtils.setAnim(ll_bottom, 0);
				break;

			case 12:
				delRow();
				updateOrderInfo();
				userAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Shows the inactive waste icon, then restores the original background.
	 */
	private void dontDelView() {
		// 1.重置废弃壁纸
		tv_maste_test.setVisibility(View.GONE);
		iv_maste_icon.setVisibility(View.VISIBLE);
		iv_maste_icon.setBackgroundResource(R.drawable.waste_off_two);

		// 2.重置废弃界面原有样式
		masteRelese();
	}

	/**
	 * Unsubscribes pending deletions, saves the order if edited, and reports the outcome as
	 * pingbacks.
	 */
	private void exit() {
		Log.d(TAG, "点击退出  ..........");
		Log.d(TAG, "mDeleteList 里有" + mDeleteList.size() + " ,个");
		if (mDeleteList != null && mDeleteList.size() > 0) {
			boolean success = VivaApplication
					.getUser(getActivity())
					.unSubscribeList(mDeleteList, VivaApplication.getAppContext());
			// On failure the list is kept, so the next exit tries again.
			if (success) {
				mDeleteList.clear();
				pingBack(0);
			}
		}

		ArrayList<Subscription> list = clearNullData(mTagModelList);

		// The cleaned list is saved under uid only when the edit flag is set; pingBack reports 1
		// for saved or 2 for unchanged.
		if (InterestConfig.isEdited == true) {
			SharedPreferencesUtil.saveInterestListKey(mContext, uid, list);// 各类兴趣本地
																			// 缓存数据
			Log.d("pingback--saveInterest", "exit");
			pingBack(1);
		} else {
			pingBack(2);
		}
		homeTopMeunClickable(true);
	}

	/**
	 * Forwards ids 0, 1, 2, 3 and 5 unchanged to the shared pingback handler; other ids are
	 * ignored.
	 */
	private void pingBack(int id) {
		switch (id) {
		case 0:// 删除成功
			PingBackConfig.mPingBackHandler.sendEmptyMessage(0);
			break;
		case 1:// 成功保存兴趣
			PingBackConfig.mPingBackHandler.sendEmptyMessage(1);
			break;
		case 2:// 未修改兴趣
			PingBackConfig.mPingBackHandler.sendEmptyMessage(2);
			break;
		case 3:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(3);
			break;
		case 5:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(5);
			break;

		default:
			break;
		}
	}

	private Drawable background;

	/**
	 * 重置废弃界面原有样式
	 */
	private void masteRelese() {
		// Reapplies the drawable captured in initView.
		ll_maste.setBackgroundDrawable(background);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reports the close, clears isMove so a later view does not start in a drag, and removes
		// any floating drag image.
		pingBack(PINGPACK_CLOSE);
		InterestConfig.isMove = false;
		dgv_interest.removeDragImage();
	}

	/**
	 * Needs a fragment to have been created so InterestConfig.mHandler is set; it returns true for
	 * every key, back or not.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InterestConfig.mHandler.sendEmptyMessage(4);
		}
		return true;
	}

	private void backByItem() {
		Subscription s = null;
		int position = 0;
		List<Subscription> channnelLst = userAdapter.getChannnelLst();
		// The last cell whose name equals VivaApplication's tagModel wins; position stays 0 when
		// nothing matches.
		for (int j = 0; j < channnelLst.size(); j++) {
			if (channnelLst.get(j).getName()
					.equals(VivaApplication.getInstance().tagModel)) {
				s = channnelLst.get(j);
				position = j;
			}
		}
		// 没有匹配的栏目时取第一个
		if (s == null) {
			s = channnelLst.get(0);
		}

		mOnGridItemClickListener.onGridItemClick(s, position);
	}

	/**
	 * @param height
	 */
	@Override
	public void OnHeightChange(int height) {
		// Only switches the panel to transparent; a shorter height leaves the current background
		// as it is.
		if (height >30)
		{
			ll_interest_view.setBackgroundResource(android.R.color.transparent);
			
		}
	}
	public static int getScreenBrightness(Activity activity){
		 int nn = 0;   
		    ContentResolver contentResolver = activity.getContentResolver();   
		    // 返回屏幕亮度的数值   
		    try {   
		        // Returns the system brightness setting (0 to 255), or 0 when the setting is
		        // missing.
		        nn = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);   
		    } catch (Settings.SettingNotFoundException e) {   
		    }   
		    return nn;   
	}
}
