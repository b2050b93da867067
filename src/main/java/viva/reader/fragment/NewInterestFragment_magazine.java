/*
 * Shows the user's magazine subscriptions as a four-column drag grid that can be reordered,
 * trimmed and left. initData builds mTagModelList from the subscriptions passed in the arguments
 * (or, on reload, the application user's), keeping only some ids and types, appending a "more"
 * cell and padding with blank cells. Drag and focus callbacks and the static back-key hook become
 * numbered messages on mHandler, so grid changes run in that handler. Deletions wait in
 * mDeleteList until exit(), which unsubscribes them, saves the order when InterestConfig.isEdited
 * is set and sends pingbacks; leaving then hands a chosen subscription to the host activity's
 * listener.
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
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AnimaUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.DragGridView;
import viva.reader.widget.IListener.IGotFocusListener;
import viva.reader.widget.IListener.IHeightChangeListener;

@SuppressLint("ResourceAsColor")
public class NewInterestFragment_magazine extends BaseFragment implements IGotFocusListener, View.OnClickListener, AdapterView.OnItemClickListener ,IHeightChangeListener{
	/**
	 * Subscriptions removed from the grid but not yet unsubscribed; exit() passes them to the
	 * user's unSubscribeList and clears them only when that reports success, so after a failure
	 * they are kept for the next exit.
	 */
	private ArrayList<Subscription> mDeleteList;
	public static final String TAG = NewInterestFragment_magazine.class.getSimpleName();

	/**
	 * Grid contents in display order: the kept subscriptions, then the "more" cell, then blank
	 * Subscription("") cells that pad the size to a multiple of four; the rest of the class tells
	 * blanks apart by their empty name.
	 */
	private ArrayList<Subscription> mTagModelList;
	private Context mContext;

	private TextView tv_take_count;
	/** 所有数据 */
	private ArrayList<Subscription> updateList;
	private LinearLayout ll_gv_all, ll_top, ll_bottom, ll_maste,ll_interest_view;
	private TextView tv_take_count_all;

	private RelativeLayout rl_title;
	private DragGridView dgv_interest;

	private DragAdapter userAdapter;

	private ArrayList<Subscription> subList;

	private ImageView iv_maste_icon, iv_interest_switch;

	private ImageView tv_maste_test;

	/**
	 * Arguments key under which the caller passes the serializable subscription list that onCreate
	 * reads.
	 */
	public static final String KEY_INTEREST_DATA = "intrest_data_key";
	private OnGridItemMagazineClickListener mOnGridItemClickListener;
	/**
	 * True from initView until the first global layout pass, so the layout listener sets the panel
	 * background only once per initView.
	 */
	private boolean isFirst = false;

	private int orderCount, canOrderCount;
	/**
	 * Number of non-blank cells worked out by message 5, stopping at 2; it keeps its previous
	 * value when the list has two or fewer cells.
	 */
	private int count;

	private Drawable background;

	/**
	 * These values double as the message codes pingBack forwards to
	 * PingBackConfig.mPingBackHandler.
	 */
	private static final int PINGPACK_DEL = 0;
	private static final int PINGPACK_IDETED = 1;
	private static final int PINGPACK_NOT_EDITED = 2;
	private static final int PINGPACK_CLOSE = 3;
	private static final int BACK = 4;
	private static final int PINGPACK_DISCOVERVIEW = 5;

	private View  line;
	private static final int ZHAZHI_ID = -2;
	private int height;
	private int stopPosition;
	private int fromTop;
	private int fromBottom;
	
	private int uid;//用户id
	private boolean isNightMode;

	private boolean isAnim = false;

	@SuppressLint("ShowToast")
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 0, 1 and 2 mirror the OnGotFocusListener types: 0 shows the closed trash icon
			// and restores the drop area, 1 shows the open icon on a highlighted background, 2
			// brings back the hint image.
			case 0:
				dontDelView();
				break;
			case 1:
				tv_maste_test.setVisibility(View.GONE);
				iv_maste_icon.setVisibility(View.VISIBLE);

				iv_maste_icon.setBackgroundResource(R.drawable.waste_on_two);
				ll_maste.setBackgroundColor(getActivity().getResources().getColor(R.color.dontclickitem));
				break;
			case 2:
				iv_maste_icon.setVisibility(View.GONE);
				tv_maste_test.setVisibility(View.VISIBLE);
				masteRelese();
				break;
			// Runs after a deletion: trims a trailing row that became fully blank, recounts, then
			// redraws.
			case 12:
				delRow();
				updateOrderInfo();
				userAdapter.notifyDataSetChanged();
				break;
			// Leaving: exit() commits deletions and order before backByItem hands the remembered
			// or first cell to the host.
			case 4:
				exit();
				backByItem();
				break;
			case 5:
				
				// arg1 is the grid position to delete. count starts at the list size and loses one
				// per blank cell, stopping at 2; the "more" cell counts as non-blank. Example: [A,
				// more, "", ""] goes 4, 3, 2 and the deletion is refused with a toast; [A, B, C,
				// D, more, "", "", ""] ends at 5 and the deletion proceeds.
				int position = msg.arg1;
				int size = mTagModelList.size();
				if (size > 2) {
					count = size;
					for (int i = 0; i < size; i++) {
						if (mTagModelList.get(i).getName().equals("")) {
							count = count - 1;
						}
						if (count == 2) {
							break;
						}
					}
				}
				if (count <= 2) {
					Toast.makeText(getActivity(), R.string.ordercount_hint, Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessage(2);
				} else {
					// Queue for unsubscribing, remove from the grid, re-pad the last row, then
					// message 12 trims a fully blank row and refreshes the count.
					mDeleteList.add((Subscription) mTagModelList.get(position));
					mTagModelList.remove(position);
					viewCompletion();
					userAdapter.notifyDataSetChanged();
					mHandler.sendEmptyMessage(12);
				}
				userAdapter.notifyDataSetChanged();
				break;
			case 6:
				// Repaints non-blank cells with the day or night edit background, from the second
				// child up to index size minus two; getChildAt covers only views the grid
				// currently holds, so positions without a child view are skipped by the null
				// check.
				int mSize = mTagModelList.size();
				for (int i = 1; i < mSize - 1; i++) {
					View v = dgv_interest.getChildAt(i);
					if (v != null) {
						TextView tv = (TextView) v.findViewById(R.id.tv_interest_item);
						if (!TextUtils.isEmpty(tv.getText())) {
						if (isNightMode) {
								v.setBackgroundResource(R.drawable.night_btn_interest_edit_two);
							} else {
								v.setBackgroundResource(R.drawable.btn_interest_edit);
							}
						}
					}
				}
				userAdapter.notifyDataSetChanged();
				break;
			case 13:
				setOnClick();
				break;
			case 8:
				line.setVisibility(View.VISIBLE);
				break;
			case 9:
				line.setVisibility(View.INVISIBLE);
				break;
			// Entry animation posted by initData(true): slides the top bar from fromTop to
			// stopPosition with duration argument 200, then message 11, sent 100 ms later,
			// animates the bottom panel.
			case 10:
				
				AnimaUtils.setTranslet(ll_top, 0, 0, fromTop, stopPosition, 200);
				
				mHandler.sendEmptyMessageDelayed(11, 100);
				break;
			case 11:
				
				AnimaUtils.setAnim(ll_bottom ,0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 mContext = getActivity();
		 // Each new instance overwrites this static reference, so onKeyDown always reaches the
		 // most recently created fragment.
		 InterestConfig.mHandler=mHandler;
		updateList = new ArrayList<Subscription>();
		// getArguments() must be non-null here; a null list is tolerated later only on the path
		// where stored magazine info exists.
		subList = (ArrayList<Subscription>) getArguments().getSerializable(KEY_INTEREST_DATA);
	}

	private LinearLayout mView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These flags are static, so they are reset on each view creation to keep a previous
		// session's edit or drag state out of exit() and onClick.
		InterestConfig.isEdited = false;
	    InterestConfig.isMove = false;
		mView = (LinearLayout) inflater.inflate(R.layout.fragment_new_interest, container ,false);
		findViewId();
		// Order matters: views are found first, initData then builds mTagModelList and wires the
		// grid, and only after that can updateOrderInfo and initView read the list.
		initData(true);
		updateOrderInfo();
		initView();
		// The brightness value is only printed.
		int screenBrightness = getScreenBrightness(getActivity());
		System.out.println("screenBrightness == "+screenBrightness);
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnGridItemMagazineClickListener; otherwise this cast
		// throws ClassCastException when the fragment attaches.
		mOnGridItemClickListener = (OnGridItemMagazineClickListener) activity;
		super.onAttach(activity);
	}
	
	private void findViewId(){
		line = mView.findViewById(R.id.interest_line);
		ll_gv_all = (LinearLayout) mView.findViewById(R.id.ll_gv_all);
		ll_top = (LinearLayout) mView.findViewById(R.id.ll_top);
		ll_bottom = (LinearLayout) mView.findViewById(R.id.ll_bottom);
		ll_maste = (LinearLayout) mView.findViewById(R.id.ll_maste);
		iv_maste_icon = (ImageView) mView.findViewById(R.id.iv_maste_icon);
		dgv_interest = (DragGridView) mView.findViewById(R.id.dgv_interest);

		tv_maste_test = (ImageView) mView.findViewById(R.id.tv_maste_test);

		tv_take_count = (TextView) mView.findViewById(R.id.tv_take_count);
		tv_take_count_all = (TextView) mView.findViewById(R.id.tv_take_count_all);
		
		rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
		//删除已有人数
		tv_take_count_all.setVisibility(View.GONE);
		tv_take_count.setVisibility(View.GONE);
		
		//频道编辑图标
		iv_interest_switch = (ImageView) mView.findViewById(R.id.iv_interest_switch);
		
		ll_interest_view = (LinearLayout) mView.findViewById(R.id.ll_interest_view);
		ll_interestview = (LinearLayout) mView.findViewById(R.id.ll_interestview);
	}

	// 初始化数据
	private void initData(boolean isAnim) {
		// isAnim true means the first build from the arguments with the entry animation; false
		// (from onActivityResult) reloads subList from the application user and skips the
		// animation.
		if (updateList.size() > 0) {
			updateList.clear();
		}
		canOrderCount = (DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()))).getUser_sub_count();
		if (!isAnim) {
			this.subList = VivaApplication.getUser(getActivity()).getmSubScription();
		}
		ArrayList<Subscription> finalList = new ArrayList<Subscription>();

		//获取用户id
		uid = VivaApplication.getUser(mContext).getUid();
		//读取本地频道列表数据
		boolean hasInterestInfo = SharedPreferencesUtil.hasMagInfo(mContext, uid);

		// Without stored magazine info for this uid, subList first goes through
		// VivaApplication.updateCustomSubscriptions with an empty list; with stored info it is
		// filtered as it is, and a null subList leaves mTagModelList as any earlier build left it.
		if (!hasInterestInfo) {
			//获取默认的订阅号集合
			ArrayList<Subscription> newList = VivaApplication.updateCustomSubscriptions(new ArrayList<Subscription>(), subList);
			dataHandle(uid,finalList,newList);
		
			Log.i(TAG, "从本地文件中取数据...");
		} else {
			if (subList != null) {
				dataHandle(uid,finalList,subList);
				
			}
			Log.i(TAG, "从server中取数据...");
		}
		
		viewCompletion();
		// Recreated on each build, so a reload drops any deletions still queued.
		mDeleteList = new ArrayList<Subscription>();

		// 获取屏幕高度
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// fromBottom (screen height plus 100) and fromTop (-100) are off-screen start offsets;
		// stopPosition is ll_top's current height, which is 0 while ll_top has not yet been laid
		// out.
		height = wm.getDefaultDisplay().getHeight();
		fromBottom = height + 100;
		fromTop = -100;
		stopPosition = ll_top.getHeight();

		// Gives the drag grid the trash area, top bar and container it needs while a drag crosses
		// them.
		dgv_interest.setMasterView(ll_maste);
		dgv_interest.setTopView(ll_top);
		dgv_interest.setGridViewLayout(ll_gv_all);

		dgv_interest.setClickable(true);
		dgv_interest.setFocusable(true);

		if (isAnim) {
			mHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * Keeps, in their original order, only subscriptions whose id is -2 or whose type is 2 or 10,
	 * appends the "more" cell labelled R.string.interest_more and makes temp the grid list.
	 * Example: [X type 2, Y type 5, Z id -2] becomes [X, Z, more].
	 */
	private void dataHandle(int uid,ArrayList<Subscription> temp, ArrayList<Subscription> customSubscriptions) {
		for (Subscription sub: customSubscriptions) {
			if (sub.getId()==-2||sub.getType()==2||sub.getType()==10) {
				temp.add(sub);
			}
		}
		temp.add(new Subscription(mContext.getResources().getString(R.string.interest_more)));
		mTagModelList=temp;
	}
	 

	private void initView() {
		isFirst = true;

		// A new adapter is built over the current mTagModelList each time initView runs, including
		// the rebuild in onActivityResult.
		userAdapter = new DragAdapter(mContext, mTagModelList);
		dgv_interest.setAdapter(userAdapter);
		dgv_interest.setLl_bottom(ll_bottom);
		dgv_interest.setRl_title(rl_title);
		// Saved so masteRelese can restore the trash area's original background after it is
		// highlighted.
		background = ll_maste.getBackground();
		
		homeTopMeunClickable(false);
		setOnClick();

		isNightMode = VivaApplication.config.isNightMode();
		// After the first layout, a bottom panel 30 px tall or less gives ll_interest_view the day
		// or night 600 colour, and a taller one gives it a transparent background; isNightMode is
		// read above so the listener sees it.
		ViewTreeObserver vto = ll_bottom.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					height2 = ll_bottom.getMeasuredHeight();
					if (height2 <= 30) {
						if (isNightMode) {
							ll_interest_view.setBackgroundResource(R.color.night_600);
						} else {
							ll_interest_view.setBackgroundResource(R.color.day_600);
						}
					} else {
						ll_interest_view.setBackgroundResource(android.R.color.transparent);
					}
					isFirst = false;
				}
			}
		});

	}

	private void setOnClick() {
		// Calling this again, as message 13 and blank-cell taps do, reassigns the same listeners.
		dgv_interest.setChangeListener(this);
		dgv_interest.setFocusListener(this);
		ll_bottom.setOnClickListener(this);
		dgv_interest.setOnItemClickListener(this);
		iv_interest_switch.setOnClickListener(this);
		ll_maste.setOnClickListener(this);
		rl_title.setOnClickListener(this);
	}

	// 更新订阅数量
	@SuppressLint("ResourceAsColor")
	private void updateOrderInfo() {
		DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
		// Counts non-blank names from index 2 to the end, so the first two cells are never counted
		// and the "more" cell is counted when it lies past index 1; [A, B, C, more] gives "2个".
		// The label is set even though findViewId hides it.
		orderCount = 0;
		// 减去两个不属于订阅号
		for (int i = 2; i < mTagModelList.size(); i++) {
			String name = mTagModelList.get(i).getName();
			if (!TextUtils.isEmpty(name)) {
				orderCount++;
			}
		}
		
		String info = String.valueOf(orderCount + "个");
		
		tv_take_count.setText(info);
		tv_take_count_all.setText("");
		tv_take_count.setTextColor(mContext.getResources().getColor(R.color.canorderCountColor));
	}


	// 刪除空白行
	private void delRow() {
		// Acts only when the size is a whole number of rows; isNull stays true only if all four
		// last names are empty, and then they are removed from the end backwards so the indices
		// stay valid. Example: deleting D from [A, B, C, D, more, "", "", ""] leaves 7 cells,
		// padding gives 8 with a blank last row, and this trims it to [A, B, C, more].
		int ncolumns = 4;
		int size = mTagModelList.size();
		int remainder = size % ncolumns;
		if (remainder == 0) {
			boolean isNull = true;
			for (int i = 1; i <= ncolumns; i++) {
				String name = mTagModelList.get(size - i).getName();
				if (isNull) {
					isNull = TextUtils.isEmpty(name);
				} else {
					isNull = false;
				}
			}
			if (isNull) {
				for (int i = 1; i <= ncolumns; i++) {
					mTagModelList.remove(size - i);
				}
			}
		}
	}

	// 过滤空数据和“更多”项
	private ArrayList<Subscription> clearNullData(ArrayList<Subscription> mTagModelList) {
		// Results are collected in the updateList field, not a fresh list; it is cleared first so
		// a repeated exit() does not return duplicates.
		updateList.clear();
		for (Subscription subscription : mTagModelList) {
			String name = subscription.getName();
			if (!TextUtils.isEmpty(name) && !name.equals(mContext.getResources().getString(R.string.interest_more))) {
				updateList.add(subscription);
			}
		}
		// Callers receive the updateList field itself, so a list kept from one call changes on the
		// next call or when initData clears it.
		return updateList;
	}
	
	// 用空项补齐最后一行
	private void viewCompletion(){
		int ncolumns = 4;
		// Example: 6 cells leave remainder 2, so 2 blanks are added to reach 8; 8 cells are left
		// unchanged.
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
		// Only the switch icon and the bottom panel act here; ll_maste and rl_title are registered
		// but fall to default. While InterestConfig.isMove is true the tap is ignored.
		switch (v.getId()) {
		
		case R.id.iv_interest_switch:
		case R.id.ll_bottom:
			if(!InterestConfig.isMove){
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
		// Nothing happens until a host has attached.
		if (mOnGridItemClickListener != null) {
			TextView dragTextView = (TextView) view
					.findViewById(R.id.tv_interest_item);
			
			final String text = (String) dragTextView.getText().toString();
				if(text!=null){
					// A name stored in VivaApplication.mapName as its own value starts a one-off
					// background fetch that sets bookmark 1 for the subscription with that name;
					// the entry is removed at once on this thread, so later taps on that name skip
					// the fetch.
					if(text.equals(VivaApplication.mapName.get(text))){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// requestMeSubNumAndSave makes a blocking network request, which
								// is why it runs on this separate thread.
								ArrayList<SubNew> subList =requestMeSubNumAndSave(mContext, DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId());
								for (int i = 0; i < subList.size(); i++) {
									SubNew subNew = subList.get(i);
									if(subNew.getName().equals(text)){
										SharedPreferencesUtil.setBookmark(mContext, DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId(), subNew.getMagId()+"", 1);
									}
								}
							}
						}).start();
						VivaApplication.mapName.remove(text);
					}
				}
				
			// An empty label is a blank padding cell and only re-registers listeners; otherwise
			// exit() commits the pending edits before leaving for the discovery screen or for the
			// tapped subscription.
			if (!TextUtils.isEmpty(text)) {
					if (dgv_interest.isMore(dragTextView)) {
						exit();
						//发现更多
						TabHome.moreActivity("DiscoverViewPagerActivity",2);
						pingBack(PINGPACK_DISCOVERVIEW);
					} else {
						exit();
						Subscription item = (Subscription) parent.getItemAtPosition(position);
						mOnGridItemClickListener.onGridItemMagazineClick(item, position);
					}
			} else {
				setOnClick();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 102 rebuilds everything from the application user's current subscriptions
		// instead of the arguments, without the entry animation.
		if (102 == resultCode) {
			initData(false);
			updateOrderInfo();
			initView();
			setOnClick();
			homeTopMeunClickable(false);
		}
	}
	
	@SuppressWarnings("unused")
	private void homeTopSetOnClick() {
	}

	@Override
	public void OnGotFocusListener(int type) {
		// The drag grid's focus types are forwarded as the same message codes, so the trash-area
		// changes happen in mHandler.
		switch (type) {
		case 0:
			mHandler.sendEmptyMessage(0);
			break;
		case 1:
			// 设置获取焦点时的布局
			mHandler.sendEmptyMessage(1);
			break;
		case 2:
			mHandler.sendEmptyMessage(2);
			break;
		default:
			break;
		}
	}
	
	private void homeTopMeunClickable(Boolean isClickable) {
		isClickable.booleanValue();
	}
	
	private void dontDelView() {
		tv_maste_test.setVisibility(View.GONE);
		iv_maste_icon.setVisibility(View.VISIBLE);

		iv_maste_icon.setBackgroundResource(R.drawable.waste_off_two);
		masteRelese();
	}
	
	@SuppressWarnings("unchecked")
	private void exit() {
		Log.d(TAG, "点击退出  ..........");
		Log.d(TAG, "mDeleteList 里有"+ mDeleteList.size() +" ,个");
		if (mDeleteList != null && mDeleteList.size() > 0) {
			boolean success = VivaApplication.getUser(getActivity())
					.unSubscribeList(mDeleteList,VivaApplication.getAppContext());
			if (success) {
				mDeleteList.clear();
				pingBack(PINGPACK_DEL);
			}
		}
		ArrayList<Subscription> list = clearNullData(mTagModelList);
		if (InterestConfig.isEdited) {
			SharedPreferencesUtil.saveMagListKey(mContext, uid, list);
			Log.d("pingback--saveInterest", "exit");
			pingBack(PINGPACK_IDETED);
		} else {
			pingBack(PINGPACK_NOT_EDITED);
		}
		// 主页按钮可以点击
		homeTopMeunClickable(true);
	}

	private void pingBack(int id) {
		// Each case forwards its id unchanged as the message code; any other id, BACK included, is
		// dropped.
		switch (id) {
		case PINGPACK_DEL:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(PINGPACK_DEL);
			break;
		case PINGPACK_IDETED:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(PINGPACK_IDETED);
			break;
		case PINGPACK_NOT_EDITED:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(PINGPACK_NOT_EDITED);
			break;
		case PINGPACK_CLOSE:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(PINGPACK_CLOSE);
			break;
		case PINGPACK_DISCOVERVIEW:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(PINGPACK_DISCOVERVIEW);
		default:
			break;
		}
	}

	private void masteRelese() {
		ll_maste.setBackgroundDrawable(background);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 pingBack(PINGPACK_CLOSE);
		InterestConfig.isMove = false;
	}

	/**
	 * The host activity implements this; onGridItemMagazineClick receives the chosen subscription
	 * and its grid position.
	 */
	public static interface OnGridItemMagazineClickListener {
		public void onGridItemMagazineClick(Subscription mapName, int position);
		void onOrderCloseMagazineClick();
	}

	/**
	 * Static so the activity can forward key events without holding the fragment; Back posts the
	 * exit message to the handler published in onCreate, and true is returned for every key code,
	 * so all keys count as handled.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InterestConfig.mHandler.sendEmptyMessage(4);
		}
		return true;
	}
	
	private void backByItem(){
		// Keeps the last cell whose name equals VivaApplication.getInstance().tagModel; with no
		// match it falls back to the first cell at position 0. Example: tagModel "B" in [A, B, C,
		// more] yields B at position 1.
		List<Subscription> channnelLst = ((DragAdapter) userAdapter).getChannnelLst();
		Subscription mapName = null;
		int position = 0;
		for (int j = 0; j < channnelLst.size(); j++) {
			String name = channnelLst.get(j).getName();
			if(name!=null){
				if (name.equals(VivaApplication.getInstance().tagModel)) {
					mapName = channnelLst.get(j);
					position = j;
				}
			}
		}
		if (mapName == null) {
			mapName = channnelLst.get(0);
		}
		mOnGridItemClickListener.onGridItemMagazineClick(mapName, position);
	}

	@Override
	public void OnHeightChange(int height) {
		// This only switches the panel background to transparent once the panel is taller than 30;
		// it never restores the 600 colour set in initView.
		if(height > 30){
			ll_interest_view.setBackgroundResource(android.R.color.transparent);
		}
	}
	private int height2;
	private LinearLayout ll_interestview;
	
	//获取屏幕的亮度
	public static int getScreenBrightness(Activity activity) {
		// Stays 0 when the system setting is missing, because the exception is swallowed.
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return nowBrightnessValue;
	}
	
	 /**
	  * Blocking HTTP call made from onItemClick's worker thread; returns the SubDataNew's
	  * getNewList() entries, or an empty list when the result, its data or the SubDataNew is null.
	  */
	 private ArrayList<SubNew> requestMeSubNumAndSave(Context context,int userId){
			HttpHelper helper = new HttpHelper();
			Result<Sub_Model> result =  helper.getSubModel();
			ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
			if(result!=null){
				Sub_Model sM = result.getData();
				if(sM!=null){
					SubDataNew subDataNew =  sM.getSubDataNew();
					if(subDataNew!=null){
						ArrayList<SubNew> listNew = subDataNew.getNewList();
						subNewList.addAll(listNew);
					}
				}
			}
			return subNewList;
		}
}
