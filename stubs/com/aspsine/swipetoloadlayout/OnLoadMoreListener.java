// Working replacement for SwipeToLoadLayout (com.aspsine.swipetoloadlayout.OnLoadMoreListener): pull-up load more.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
	void onLoadMore();
}
