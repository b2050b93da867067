package viva.reader.widget.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.meta.guidance.Subscription;

/**
 * The subscribed channels of the channel editor, in order. The first getNoSwapCount() channels are
 * fixed; in edit mode the others show a delete mark and can be dragged (see DragFlowLayout).
 */
public class FlowItemAdapter extends BaseFlowAdapter {

	private final Context mContext;
	private ArrayList<Subscription> mChannelList;
	private boolean mEditable;
	private int mPageType;
	private int mNoSwapCount;

	public FlowItemAdapter(Context context, ArrayList<Subscription> channelList) {
		mContext = context;
		// A null list becomes an empty one, so getCount, getView and move never see null.
		mChannelList = channelList == null ? new ArrayList<Subscription>() : channelList;
	}

	/** The kind of channel page and how many leading channels stay fixed. */
	public void setInitData(int pageType, int noSwapCount) {
		mPageType = pageType;
		mNoSwapCount = noSwapCount;
	}

	public void setData(ArrayList<Subscription> channelList) {
		mChannelList = channelList == null ? new ArrayList<Subscription>() : channelList;
		notifyDataChanged();
	}

	public ArrayList<Subscription> getChannelList() {
		return mChannelList;
	}

	public int getNoSwapCount() {
		return mNoSwapCount;
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	public boolean getEditable() {
		return mEditable;
	}

	/** Moves the channel at from to position to, when both are past the fixed channels. */
	boolean move(int from, int to) {
		// Fixed channels can neither move nor be displaced. Equal or out-of-range positions leave
		// the list unchanged and return false.
		if (from == to || from < mNoSwapCount || to < mNoSwapCount || from >= mChannelList.size() || to >= mChannelList.size()) {
			return false;
		}
		// Remove, then insert. Moving 2 to 5 shifts the old 3 to 5 up by one, and moving 5 to 2
		// shifts the old 2 to 4 down by one.
		mChannelList.add(to, mChannelList.remove(from));
		// Makes a listening FlowLayout rebuild all its views in the new order.
		notifyDataChanged();
		return true;
	}

	@Override
	public int getCount() {
		return mChannelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannelList.get(position);
	}

	@Override
	public View getView(FlowLayout parent, View view, int position) {
		// The passed view is reused only when it is a TextView. FlowLayout always passes null, so
		// a new tag is made each time.
		TextView tag = view instanceof TextView ? (TextView) view : HotInterestAdapter.newTagView(mContext);
		String name = mChannelList.get(position).getName();
		// In edit mode, movable channels carry the delete mark and fixed ones are disabled.
		tag.setText(mEditable && position >= mNoSwapCount ? name + " ×" : name);
		tag.setEnabled(!mEditable || position >= mNoSwapCount);
		return tag;
	}
}
