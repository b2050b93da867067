/*
 * Keeps its own copy of a list of subscriptions and serves each one as a padded, centred TextView
 * showing the subscription's name. setData replaces the whole list and calls notifyDataChanged,
 * which a FlowLayout holding this adapter answers by rebuilding all its tags.
 */
package viva.reader.widget.flowlayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.meta.guidance.Subscription;

/**
 * Tags of a group of interests, one labelled item per subscription.
 */
public class HotInterestAdapter extends BaseFlowAdapter {

	private final Context mContext;
	private final List<Subscription> mData = new ArrayList<>();

	public HotInterestAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The elements are copied into the adapter's own list, so later changes to the caller's list
	 * are not seen; null empties the tags. A notification is sent even when nothing changed.
	 */
	public void setData(List<Subscription> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public View getView(FlowLayout parent, View view, int position) {
		// A TextView passed in is reused and relabelled; FlowLayout always passes null, so a new
		// tag is built each time.
		TextView tag = view instanceof TextView ? (TextView) view : newTagView(mContext);
		tag.setText(mData.get(position).getName());
		return tag;
	}

	/** A bordered label with the margins of the interest tags. */
	static TextView newTagView(Context context) {
		// Padding and margins are in dp scaled by density: at density 2, 12dp padding is 24px and
		// the 5dp margin is 10px, and the int cast drops any fraction. The margins take effect
		// only in a parent that reads MarginLayoutParams, as FlowLayout does.
		float density = context.getResources().getDisplayMetrics().density;
		TextView tag = new TextView(context);
		tag.setGravity(Gravity.CENTER);
		tag.setTextColor(Color.parseColor("#444444"));
		tag.setBackgroundColor(Color.parseColor("#f2f2f2"));
		tag.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = (int) (5 * density);
		lp.setMargins(margin, margin, margin, margin);
		tag.setLayoutParams(lp);
		return tag;
	}
}
