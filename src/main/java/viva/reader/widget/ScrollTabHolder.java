package viva.reader.widget;

import android.widget.AbsListView;

/**
 * A tab page whose list scroll moves a shared header: the host passes the header offset down with
 * adjustScroll, the page reports its list scroll with onScroll.
 */
public interface ScrollTabHolder {
	void adjustScroll(int scrollHeight, boolean isInit);

	/**
	 * Takes the same first four arguments as AbsListView.OnScrollListener.onScroll, plus
	 * pagePosition, the index of the page that reports.
	 */
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

	void hideHeader();
}
