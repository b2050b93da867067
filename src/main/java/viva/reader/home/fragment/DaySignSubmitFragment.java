/*
 * Shows one page-by-page vertical list of day-sign submissions, picked by the "personal" value
 * that invoke stores in the arguments. onCreateView inflates the views and asks the presenter for
 * the first page, passing 0 for both ids. Each result comes back through setData. setData adds the
 * page to the running total in size and picks one of four outcomes: the error screen, the empty
 * screen, a "no more data" toast, or handing the page to the pager. size is shared with showEmpty,
 * showError and the event handler, so the full error and empty screens only appear while nothing
 * has been shown. The fragment registers on EventBus in onCreate and unregisters in onDestroy;
 * delete, empty and follow events are applied on the UI thread.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.activity.CalenderSignContainerActivity;
import viva.reader.home.bean.DaySignSubmitBean;
import viva.reader.home.bean.DaySignSubmitListBean;
import viva.reader.home.persenter.DaySignSubmitFragmentPresenter;
import viva.reader.home.widget.CustomVerticalViewpager;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;

/**日签主题投稿 fragment
 *
 */
public class DaySignSubmitFragment extends NewBaseFragment<DaySignSubmitFragmentPresenter>
		implements View.OnClickListener {

	public static final String TAG = "DaySignSubmitFragment";

	private CustomVerticalViewpager customVerticalViewpager;
	/**
	 * Read from the "personal" argument and passed to the presenter and to the pager's setData;
	 * onDestroyView also sends personal - 1 to the container activity.
	 */
	private int personal = 0;
	/**
	 * Running count of items received across all pages, lowered by one on each delete event; 0
	 * means no item has been shown yet.
	 */
	private int size = 0;

	private RelativeLayout progress_container;

	private LinearLayout sign_progressbar;

	private LinearLayout daysign_net_failed;

	private LinearLayout daysign_data_empty;

	private TextView sign_progressbar_text;

	private ImageView netConnectionFailedImg;

	private TextView netReflushText;

	private TextView net_error_network_text;

	private Context context;

	@Override
	protected DaySignSubmitFragmentPresenter getmFragmentPresenter() {
		return new DaySignSubmitFragmentPresenter(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			personal = data.getInt("personal");
		}

		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = initView(inflater);
		customVerticalViewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		customVerticalViewpager.setVerticalScrollBarEnabled(false);
		// Reset so that a recreated view starts from an empty count before the first page is
		// requested.
		size = 0;
		getData(0, 0);
		return view;
	}

	private View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_daysgin_submit, null, false);
		customVerticalViewpager = (CustomVerticalViewpager) view.findViewById(R.id.daysign_viewpager);
		daysign_net_failed = (LinearLayout) view.findViewById(R.id.daysign_net_failed);
		daysign_data_empty = (LinearLayout) view.findViewById(R.id.daysign_data_empty);
		progress_container = (RelativeLayout) view.findViewById(R.id.progress_container);
		sign_progressbar = (LinearLayout) view.findViewById(R.id.sign_progressbar);
		sign_progressbar_text = (TextView) view.findViewById(R.id.sign_progressbar_text);
		netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
		net_error_network_text = (TextView) view.findViewById(R.id.discover_net_error_network_text);
		netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		return view;
	}

	/* 类似于adapter的setdata  */
	public void setData(DaySignSubmitBean data) {
		// A null bean or a null list is treated as a failed load.
		if (data == null || data.list == null) {
			//没网情况
			showError();
		} else {
			int length = data.list.size();
			// 总的数量
			size += length;
			// Example: a first page of 0 items leaves size 0 and shows the empty screen; a later
			// page of 0 after 20 items leaves size at 20, shows the toast and returns without
			// touching the error page or the loading views.
			if (size == 0) {
				//空数据界面
				showEmpty();
			} else {
				if (length == 0) {
					ToastUtils.instance().showTextToast("没有数据了");
					return;
				} else {
					// 可能正常走这里
					customVerticalViewpager.setData(data, this, personal);
				}
			}

			//隐藏错误页
			if (daysign_net_failed.isShown()) {
				daysign_net_failed.setVisibility(View.GONE);
			}
			//关闭imageview上的loading
			progress_container.setVisibility(View.GONE);
		}
	}

	public void getData(long lastId, long firstId) {
		// Always asks for 20 items; lastId and firstId are passed through unchanged.
		mFragmentPresenter.getData(personal, lastId, firstId, 20);
	}

	/**
	 * Builds the fragment with the type stored under "personal", which onCreate reads back.
	 */
	public static DaySignSubmitFragment invoke(int type) {
		DaySignSubmitFragment fragment = new DaySignSubmitFragment();
		Bundle data = new Bundle();
		data.putInt("personal", type);
		fragment.setArguments(data);
		return fragment;
	}

	public void showEmpty() {
		if (size == 0) {
			daysign_data_empty.setVisibility(View.VISIBLE);
		}
	}

	public void showError() {
		// With nothing loaded, the full error layout with its retry controls is shown; otherwise
		// only the spinner is stopped, so the items already in the pager stay visible.
		if (size == 0) {
			//首页无网络
			daysign_net_failed.setVisibility(View.VISIBLE);
			netConnectionFailedImg.setVisibility(View.VISIBLE);
			netReflushText.setVisibility(View.VISIBLE);
			net_error_network_text.setVisibility(View.VISIBLE);
			sign_progressbar.setVisibility(View.GONE);
			sign_progressbar_text.setVisibility(View.GONE);
		} else {
			//下翻页无网络,imageview上的loading结束
			daysign_net_failed.setVisibility(View.GONE);
			sign_progressbar.setVisibility(View.GONE);
			sign_progressbar_text.setVisibility(View.GONE);
		}
		progress_container.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		// Tells the container activity to update its top bar, using personal - 1, when this view
		// goes away.
		if (context != null && context instanceof CalenderSignContainerActivity) {
			((CalenderSignContainerActivity) context).changeTopBarView(personal - 1);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The retry controls reload the first page and switch the error layout to its loading
		// state, but only while a network connection exists.
		if (id == R.id.discover_net_error_image || id == R.id.discover_net_error_flush_text) {
			if (NetworkUtil.isNetConnected(context)) {
				getData(0, 0);
				sign_progressbar.setVisibility(View.VISIBLE);
				sign_progressbar_text.setVisibility(View.VISIBLE);
				netConnectionFailedImg.setVisibility(View.GONE);
				netReflushText.setVisibility(View.GONE);
				net_error_network_text.setVisibility(View.GONE);
				sign_progressbar_text.setText(R.string.homepage_loading);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}

	@Subscribe
	public void onEvent(final VivaApplicationEvent event) {
		if (event == null) return;
		// Work is posted with runOnUiThread so the view changes run on the main thread whichever
		// thread delivers the event.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A delete event carries the Long id of the removed item and lowers size, so a
					// later empty event can show the empty screen once the count reaches 0; a
					// follow event carries a DaySignSubmitListBean.
					int id = event.getEventId();
					if (id == VivaEventID.DAYSIGN_DELETE) {
						// 删除稿件
						size--;
						customVerticalViewpager.deleteData((Long) event.getData());
					}else if (id==VivaEventID.DAYSIGN_EMPTY_DATA){
						//删除过后，没有数据
						showEmpty();
					}else if (id==VivaEventID.DAYSIGN_FOLLOW){
						//关注事件
						customVerticalViewpager.follow((DaySignSubmitListBean) event.getData());
					}
				}
			});
		}
	}
}
