/*
 * Shows SubscriptionSet names as a single-level menu, marking the entry at lastSelect with
 * selected text and a visible left indicator. Every other entry hides the indicator and is enabled
 * only when its set has at least one child. lastSelect is public and set by the caller, who must
 * call notifyDataSetChanged after changing it.
 */
package viva.reader.adapter.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.guidance.SubscriptionSet;

public class DiscoverMenuAdapter extends BaseAdapter{

	private ArrayList<SubscriptionSet> mData; 
	public int lastSelect =0;
	Context mContext;
	public DiscoverMenuAdapter(Context context,ArrayList<SubscriptionSet> mdata,int last){
		mContext = context;
		mData = mdata;
		lastSelect = last;
	}
	@Override
	public int getCount() {
		
		// A null list is treated as empty, so the menu shows no rows.
		return mData == null?0:mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return mData==null?null:mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Item item;
		if(arg1==null){
			item = new Item();
			arg1 = LayoutInflater.from(mContext).inflate(R.layout.fragment_discover_menu_item, null);
			item.textView = (TextView) arg1.findViewById(R.id.discover_menu_title);
			item.left = (ImageView) arg1.findViewById(R.id.discover_menu_isSelect_left);
			arg1.setTag(item);
		}else{
			item = (Item) arg1.getTag();
		}
		
		SubscriptionSet subscriptionSet = mData.get(arg0);
		item.textView.setText(subscriptionSet.getName());
		// Only one position matches lastSelect, so at most one row shows the indicator.
		if(lastSelect == arg0){
			item.textView.setSelected(true);
			item.left.setVisibility(View.VISIBLE);
		}else{
			item.left.setVisibility(View.GONE);
			item.textView.setSelected(false);
			// Only sets that have children can be picked
			item.textView.setEnabled(false);
			// A null children list is treated the same as an empty one and leaves the row
			// disabled.
			if(subscriptionSet.getChildren()!=null&&subscriptionSet.getChildren().size()>0){
				item.textView.setEnabled(true);
			}
		}
		return arg1;
	}

	class Item{
		TextView textView;
		ImageView left;
	}
	
}
