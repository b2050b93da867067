/*
 * Abstract source of count, items and views for a FlowLayout. notifyDataChanged forwards to the
 * one registered listener and does nothing when none is set.
 */
package viva.reader.widget.flowlayout;

import android.view.View;

public abstract class BaseFlowAdapter {

	public abstract int getCount();

	public abstract View getView(FlowLayout parent, View view, int position);

	public abstract Object getItem(int position);

	public void notifyDataChanged() {
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onChanged();
		}
	}

	protected OnDataChangedListener mOnDataChangedListener;

	/**
	 * Replaces any earlier listener.
	 */
	public void setOnDataChangedListener(OnDataChangedListener listener) {
		mOnDataChangedListener = listener;
	}

	public interface OnDataChangedListener {
		public void onChanged();
	}
}
