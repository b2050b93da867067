/*
 * Shows the user's purchased magazine sets in a grid and opens RecordSetActivity for the tapped
 * set. PurchaseMagazinePresenter is asked for data in onCreateView and again from the retry
 * buttons. It drives the screen back through startLoading, stopLoading, loadCollectionList,
 * showNoDataLayout and showConnectionFailedLayout. isHasNetWork and getUserId are public helpers
 * read from the stored context. The fragment is registered with the default EventBus between
 * onCreate and onDestroy.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.meta.Login;
import viva.reader.mine.adapter.PurchasedMagazineAdapter;
import viva.reader.mine.presenter.PurchaseMagazinePresenter;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 已购杂志列表
 *
 */
public class PurchaseMagazineFragment extends NewBaseFragment<PurchaseMagazinePresenter> implements View.OnClickListener,AdapterView.OnItemClickListener{

	/** 上下文 */
	private Context context;

	/** 已购杂志列表 */
	private GridView purchaseMagazineGridView;

	/** 已购杂志列表数据 */
	private ArrayList<AlbumSet> purchaseMagazineListData;

	/** 已购杂志列表Adapter */
	private PurchasedMagazineAdapter purchaseMagazineAdapter;

	/** 刷新显示文字 */
	private TextView netReflushText;

	/** 网络断开 */
	private View mConnectionFailedView;

	/** 网络断开图标 */
	private ImageView netConnectionFailedImg;

	/** 进度布局 */
	private RelativeLayout mProgressLayout;

	/** 无数据文字显示 */
	private TextView noDataText;

	/** 无数据 */
	private LinearLayout noDataLayout;

	@Override
	protected PurchaseMagazinePresenter getmFragmentPresenter() {
		// The presenter is built with this fragment as the view it calls back.
		return new PurchaseMagazinePresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; the @Subscribe method receives events only while
		// registered.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.context = context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against a
		// container.
		View view = inflater.inflate(R.layout.activity_purchase_magazine,null);
		initView(view);
		// Requested only after initView, because the presenter's callbacks touch the views set up
		// there.
		mFragmentPresenter.initData();
		return view;
	}

	private void initView(View view){
		mProgressLayout = (RelativeLayout) view.findViewById(R.id.layout_progress);
		noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_empty);
		noDataText = (TextView) view.findViewById(R.id.no_data_text);
		noDataText.setText(R.string.no_purchase_magazine_str);
		initNetErrorView(view);
		purchaseMagazineListData = new ArrayList<>();
		purchaseMagazineGridView = (GridView)view.findViewById(R.id.purchase_magazine_list_view);
		purchaseMagazineGridView.setOnItemClickListener(this);
		// The adapter holds the same ArrayList as purchaseMagazineListData, so that list must be
		// changed in place, not replaced.
		purchaseMagazineAdapter = new PurchasedMagazineAdapter(getActivity(),purchaseMagazineListData);
		purchaseMagazineGridView.setAdapter(purchaseMagazineAdapter);
	}

	private void initNetErrorView(View view){
		mConnectionFailedView = view.findViewById(R.id.discover_net_error_layout);
		mConnectionFailedView.setVisibility(View.GONE);
		TextView neterrorTextView = (TextView) view.findViewById(R.id.discover_net_error_network_text);
		neterrorTextView.setText(getResources().getString(R.string.maybe_something_wrong_with_net));
		netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		netReflushText.setOnClickListener(this);
	}

	/**
	 * 链接服务器获取到数据之后
	 */
	public void loadCollectionList(List<AlbumSet> list){
		// Replaces contents rather than the reference, keeping the adapter's list in step; list
		// must not be null, or addAll throws.
		purchaseMagazineListData.clear();
		purchaseMagazineListData.addAll(list);
		purchaseMagazineAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.discover_net_error_image || id == R.id.discover_net_error_flush_text) {
			// Retry hides the error and no-data views and shows the grid before requesting again.
			showCollectionList();
			mFragmentPresenter.initData();
		}
	}

	/**
	 * Hides the grid while loading; stopLoading shows it again.
	 */
	public void startLoading(){
		mProgressLayout.setVisibility(View.VISIBLE);
		purchaseMagazineGridView.setVisibility(View.GONE);
	}

	public void stopLoading(){
		mProgressLayout.setVisibility(View.GONE);
		purchaseMagazineGridView.setVisibility(View.VISIBLE);
	}

	@Subscribe
	public void onEvent(VivaApplicationEvent object) {

		if (object == null)
			return;

		switch (object.getEventId()) {

			default:
				break;
		}
	}

	/**
	 * 显示无数据
	 */
	public void showNoDataLayout(){
		noDataLayout.setVisibility(View.VISIBLE);
		purchaseMagazineGridView.setVisibility(View.GONE);
		mConnectionFailedView.setVisibility(View.GONE);
	}

	/**
	 * 显示连接失败
	 */
	public void showConnectionFailedLayout(){
		// Also hides the progress layout, which showNoDataLayout leaves as it is.
		mConnectionFailedView.setVisibility(View.VISIBLE);
		purchaseMagazineGridView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示收藏列表
	 */
	public void showCollectionList(){
		mConnectionFailedView.setVisibility(View.GONE);
		purchaseMagazineGridView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * 判断是否有网络
	 *
	 * @return 有网络则返回true否则false
	 */
	public boolean isHasNetWork() {
		// Reports the result and shows a toast when there is no connection.
		boolean isHasNetWork = NetworkUtil.isNetConnected(context);
		if (!isHasNetWork) {
			ToastUtils.instance().showTextToast(context, R.string.network_not_available);
		}
		return isHasNetWork;
	}

	/**
	 * 获取用户ID
	 *
	 */
	public int getUserId(){
		return Login.getLoginId(context);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Sets with an empty id are ignored; otherwise the set's id and type open
		// RecordSetActivity.
		AlbumSet set = purchaseMagazineListData.get(position);
		if(set != null && !StringUtil.isEmpty(set.getId())){
			if(set.getType() == 2){
				RecordSetActivity.invoke(context, new RecordInovkeBean(set.getId(), 2, false));
			} else {
				RecordSetActivity.invoke(context, new RecordInovkeBean(set.getId(), set.getType(), false));
			}
		}
	}
}
