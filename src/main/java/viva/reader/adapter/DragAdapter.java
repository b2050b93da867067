/*
 * Backs a draggable grid of interest subscriptions. getView builds a fresh item view for each
 * position and styles it from the item's name, its position, this adapter's drag fields and the
 * global InterestConfig flags, sending message 8 or 9 to InterestConfig.mHandler for each item it
 * draws. exchange moves an item and marks its target slot to be blanked once. Removal takes two
 * calls: RemoveAt hides the item, then remove deletes it.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.guidance.Subscription;

public class DragAdapter extends BaseAdapter {
    
    private static final String TAG = "DragAdapter";
	private Context context;
	/** 是否显示底部的ITEM */
	private boolean isItemShow = false;
	private LayoutInflater inflater;
	public List<Subscription> mTagModelList;
	/**
	 * Target index of the last exchange; getView blanks this slot only while isChanged is set.
	 */
	private int holdPosition;
	private boolean isChanged = false;
	/**
	 * When false, getView clears the text of the last item.
	 */
	boolean isVisible = true;
	/**
	 * -1 means no removal is pending; RemoveAt sets it and remove consumes it.
	 */
	public int remove_position = -1;

	public DragAdapter(Context context, List<Subscription> dataList) {
		this.context = context;
		this.mTagModelList = dataList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return (null == mTagModelList ? 0 : mTagModelList.size());
	}

	public Subscription getItem(int position) {
		// Returns null for a null or empty list; any other out-of-range position makes List.get
		// throw.
		if (null != mTagModelList && mTagModelList.size() != 0) {
			return mTagModelList.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call inflates and fills a new view.
		View view = inflater.inflate(R.layout.interest_new_item, null);
		RelativeLayout rl_item=(RelativeLayout) view.findViewById(R.id.rl_item);
		ImageView iv_interest_add=(ImageView) view.findViewById(R.id.iv_interest_add);
		TextView item_text = (TextView) view.findViewById(R.id.tv_interest_item);
		RelativeLayout re_insert=(RelativeLayout)view.findViewById(R.id.re_interset);
		ImageView iv_insert_redmine=(ImageView)view.findViewById(R.id.iv_insert_redmine);
		Subscription getSubscription = getItem(position);
		String text = getSubscription.getName();
		item_text.setText(text);
		String itemString = item_text.getText().toString();// 兴趣名
		if(null!=text){
			// The red marker shows only when the name maps to itself in VivaApplication.mapName,
			// and never inside InterestPageFragmentActivity.
			if(text.equals(VivaApplication.mapName.get(text))){
				if(!(context instanceof InterestPageFragmentActivity))
					iv_insert_redmine.setVisibility(View.VISIBLE);
			}
			//半透明兴趣为“当前兴趣”
			if(text.equals(VivaApplication.getInstance().tagModel)){
				item_text.setTextColor(context.getResources().getColor(R.color.dontclickitem));
			}
		}
		// The first slot is the recommendation entry, so it stays unclickable and has no marker.
		if (position == 0) {//表示推荐   不能点击
			item_text.setEnabled(false);
			item_text.setClickable(false);
			iv_insert_redmine.setVisibility(View.GONE);
		}
		if(itemString.equals(context.getResources().getString(R.string.interest_more))){//more not move
			item_text.setTextColor(context.getResources().getColor(R.color.nightinterestmore));
			item_text.setEnabled(false);
			item_text.setClickable(false);
			iv_insert_redmine.setVisibility(View.GONE);
			iv_interest_add.setVisibility(View.VISIBLE);
			item_text.setPadding(25, 0, 0, 0);
		}
		// A blank name is a placeholder slot whose background depends on whether edit mode
		// (InterestConfig.isMove) is on.
		if(itemString.equals("")){//空的
			iv_insert_redmine.setVisibility(View.GONE);
			item_text.setClickable(false);
			item_text.setFocusable(false);
			if(InterestConfig.isMove){
				re_insert.setBackgroundResource(R.drawable.btn_interest_bj_night_two);
			}else{
			re_insert.setBackgroundResource(R.drawable.night_btn_interest_show_stance_two);
			}
			item_text.setEnabled(false);
			item_text.setClickable(false);
			item_text.setVisibility(View.INVISIBLE);
		} else if (isChanged && (position == holdPosition) && !isItemShow) {
			item_text.setVisibility(View.INVISIBLE);
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			isChanged = false;

		} else if (!isVisible && (position == -1 + mTagModelList.size())) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
		} else if (InterestConfig.isMove && position != 0 && !itemString.equals(context.getResources().getString(R.string.interest_more))) {
				re_insert.setBackgroundResource(R.drawable.night_btn_interest_edit_two);
		}else if(InterestConfig.isMove && position == 0){//not move for recommend
				re_insert.setBackgroundResource(R.drawable.btn_interest_bj_night_two);
			}else if(InterestConfig.isMove && itemString.equals(
					 context.getResources().getString(R.string.interest_more))){//not move for more
				re_insert.setBackgroundResource(R.drawable.btn_interest_bj_night_two);
			}else{
			re_insert.setBackgroundResource(R.drawable.night_btn_interest_show_two);
		}
		// Each drawn item sends message 8 in edit mode or 9 otherwise; the "more" entry always
		// sends 9.
		if(InterestConfig.isMove && !itemString.equals(
				 context.getResources().getString(R.string.interest_more))){
			rl_item.setPadding(6, 6, 6, 6);
			InterestConfig.mHandler.sendEmptyMessage(8);
		}else{
		    rl_item.setPadding(0, 0, 0, 0);
		    InterestConfig.mHandler.sendEmptyMessage(9);
		}
		// Visibility is restored for every item here, so the earlier INVISIBLE settings leave only
		// their cleared text behind.
		item_text.setVisibility(View.VISIBLE);
		// Uses the global InterestConfig.holdPosition, not this adapter's own holdPosition field.
		if(InterestConfig.isMove && position==InterestConfig.holdPosition){
			item_text.setText("");
			re_insert.setBackgroundResource(R.drawable.night_interest_stance_line_two);
			iv_insert_redmine.setVisibility(View.GONE);
		}
		// A slot waiting for remove() stays in the list but is drawn invisible.
		if (position == remove_position) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	/** 添加频道列表 */
	public void addItem(Subscription channel) {
    	mTagModelList.add(channel);
		notifyDataSetChanged();
	}

	/**
	 * Moves the start item to endPosition. For [A,B,C,D,E] with start 1 and end 3, B is added at
	 * index 4 and index 1 is then removed, giving [A,C,D,B,E]. With start 3 and end 1, D is added
	 * at index 1 and index 4 is then removed, giving [A,D,B,C,E].
	 */
	public void exchange(int startPostion, int endPosition) {
		holdPosition = endPosition;
		Subscription startItem = getItem(startPostion);
		Log.d(TAG, "startPostion=" + startPostion + ";endPosition=" + endPosition);
		if (startPostion < endPosition) {
			mTagModelList.add(endPosition + 1, startItem);
			mTagModelList.remove(startPostion);
		}else{
			mTagModelList.add(endPosition, startItem);
			mTagModelList.remove(startPostion + 1);
		}
		isChanged = true;
		// Records globally that the order has been edited.
		InterestConfig.isEdited = true;
		notifyDataSetChanged();

	}

	/**
	 * Returns the adapter's own list, so changes made through it show in the grid.
	 */
	public List<Subscription> getChannnelLst() {
		return mTagModelList;
	}

	/**
	 * Only hides the item; remove() must follow to delete it.
	 */
	public void RemoveAt(int positon) {
		remove_position = positon;
		notifyDataSetChanged();
	}

	/**
	 * Needs RemoveAt first, because removing index -1 throws.
	 */
	public void remove() {
		mTagModelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	public void setListDate(List<Subscription> list) {
		// No refresh is triggered, so shown rows change only on the next notifyDataSetChanged.
		mTagModelList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		// True stops getView from blanking the held slot after an exchange.
		isItemShow = show;
	}
}
