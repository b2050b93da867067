/*
 * Base for fragments that may hold a list adapter. List pages override the scroll and refresh
 * hooks.
 */
package viva.reader.fragment;

import android.support.v4.app.Fragment;

import viva.reader.adapter.TopicInfoListAdapter;

/**
 * fragment父类：列表页的适配器、销毁状态和子类可覆盖的列表接口
 */
public class BaseFragment extends Fragment {

	/** 列表页的适配器 */
	protected TopicInfoListAdapter mAdapter;

	/** onDestroy 之后为 true，异步回调据此不再更新界面 */
	protected boolean isDestroy = false;

	/**
	 * 文章背景色改变
	 */
	public interface OnBackGroundChangedListener {
		void onBackGroundChange(int from);
	}

	/** 列表滚动到指定位置，列表页覆盖 */
	public void setListViewPos(int pos) {
	}

	/** 列表是否正在刷新，列表页覆盖 */
	public boolean isRefreshing() {
		return false;
	}

	@Override
	public void onDestroy() {
		// Set before calling the superclass, so the flag already reads true while the fragment is
		// being torn down.
		isDestroy = true;
		super.onDestroy();
	}
}
