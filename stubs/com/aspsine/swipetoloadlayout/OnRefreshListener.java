// Working replacement for SwipeToLoadLayout (com.aspsine.swipetoloadlayout.OnRefreshListener): pull-down refresh.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
	void onRefresh();
}
