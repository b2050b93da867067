/*
 * Backs a draggable list of Subscription tags. getView inflates a fresh mag_item row for each
 * position and styles it from the item, the adapter flags (editable, visible, justExchanged,
 * remove_position) and shared state in InterestConfig and VivaApplication. Drag code calls
 * exchange to move an item, and the moved slot is then blanked for one render. Deletion takes two
 * calls: RemoveAt hides a row and remove then drops it. Delete and name-edit taps are not handled
 * here; they are posted as Messages to InterestConfig.mHandler.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.StringUtil;
import viva.reader.util.StringUtils;

public class BookAdapter extends BaseAdapter{
	public List<Subscription> mTagModelList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Only compared against 101, 102 and 103 in isFixed; any other value makes every position
	 * movable.
	 */
	private int mode;
	/**
	 * Passed to isFixed as the last fixed index and exposed through getNoSwapCount.
	 */
	private int noSwapCount;
	private boolean editable;
	private boolean longClick;
	/**
	 * Target index of the last exchange; getView reads it together with justExchanged.
	 */
	private int endPosition;
	private boolean showDropItem = false;
	/**
	 * Set by exchange and cleared by the first getView call for endPosition, so the drop slot is
	 * blanked only once per move.
	 */
	private boolean justExchanged = false;
	boolean visible = true;
	/**
	 * Index hidden by RemoveAt and consumed by remove; -1 means no removal is pending.
	 */
	public int remove_position = -1;
	
	public BookAdapter(Context ctx, List<Subscription> magTagModelList, int listmode, int noswapecount){
		this.context = ctx;
		mTagModelList = magTagModelList;
		inflater = LayoutInflater.from(ctx);
		mode = listmode;
		noSwapCount = noswapecount;
		this.editable = false;
		this.longClick = false;
	}
	
	public int getNoSwapCount() {
		return noSwapCount;
	}
	
	public int getCount() {
		return (mTagModelList == null)?0:mTagModelList.size();
	}

	@Override
	public Subscription getItem(int position) {
		// A null or empty list yields null, and getView then returns a bare inflated row; an
		// out-of-range position on a non-empty list still throws.
		return mTagModelList!=null && mTagModelList.size()!=0?mTagModelList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"NewApi","ResourceAsColor"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on each call, so the layout defaults
		// apply and nothing from an earlier position carries over.
		View v = inflater.inflate(R.layout.mag_item, null);
		TextView textView=(TextView)v.findViewById(R.id.tv_interest_item);
		ImageView redView=(ImageView)v.findViewById(R.id.iv_insert_redmine);
		ImageView mIvdelBt=(ImageView)v.findViewById(R.id.interest_del_iv);
		ImageView mIvEditIcon=(ImageView)v.findViewById(R.id.iv_name_edit);
		Subscription magTagModel = getItem(position);
		if(magTagModel != null){
			
			String tagModelName = magTagModel.getName();
			String tagName="";
			// Special index 2 items show the StringUtil.getTagName form of the name; later checks
			// read the shown text through tempName1, not the raw name.
			if(magTagModel.getSpecialIndex() == 2){
				tagName=StringUtil.getTagName(tagModelName);
				textView.setText(tagName);
			}else{
				textView.setText(tagModelName);
			}
			
				ImageView markHotNewImg=(ImageView)v.findViewById(R.id.iv_marker_hot_or_new);
				markHotNewImg.setVisibility(View.GONE);
				
				int corner = magTagModel.getCorner();
				// Edit mode always hides the corner badge; otherwise corner 1 shows the new
				// marker, corner 2 the hot marker, and any other value shows none.
				if(editable){
					markHotNewImg.setVisibility(View.GONE);
				}else{
					if(corner == 1){
						markHotNewImg.setVisibility(View.VISIBLE);
						markHotNewImg.setImageResource(R.drawable.interest_marker_new);
					}else if(corner == 2){
						markHotNewImg.setVisibility(View.VISIBLE);
						markHotNewImg.setImageResource(R.drawable.interest_marker_hot);
					}else{
						markHotNewImg.setVisibility(View.GONE);
					}
				}
				
			
			
			String tempName1 = textView.getText().toString();
			if(tagModelName != null){
				// The red mark appears only inside MagazineActivity, and only when
				// VivaApplication.mapName maps this name to itself.
				if(tagModelName.equals(VivaApplication.mapName.get(tagModelName))){
					if(context instanceof MagazineActivity){
						redView.setVisibility(View.VISIBLE);
					}
				}
			
				// The current tag (VivaApplication tagModel) gets the dontclickitem colour; inside
				// InterestPageFragmentActivity, position 1 also gets it when currTagIndex is 1.
				if(tagModelName.equals(VivaApplication.getInstance().tagModel)){
					textView.setTextColor(context.getResources().getColor(R.color.dontclickitem));
				}else if(context instanceof InterestPageFragmentActivity){
					InterestPageFragmentActivity chanelFragment = (InterestPageFragmentActivity) context;
					int i=InterestPageFragmentActivity.currTagIndex;
					if(position == 1 && i==1){
						textView.setTextColor(context.getResources().getColor(R.color.dontclickitem));
					}
				}
			}
			
			
			// Special items allow 10 ems and drop to 12sp when StringUtils.strOfHalfAngleNum
			// reports 8 or more, else 15sp; ordinary items are capped at 4 ems.
			if(magTagModel.getSpecialIndex() == 2){
				textView.setMaxEms(10);
				if(StringUtils.strOfHalfAngleNum(tagModelName)>=8){
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}else{
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
			}else{
				textView.setMaxEms(4);
			}
			
			// 是否固定
			if(isFixed(position, noSwapCount)){
				// Fixed items can't be tapped and never show the red mark, overriding the check
				// above.
				textView.setEnabled(false);
				textView.setClickable(false);
				redView.setVisibility(View.GONE);
			}
			
			// A row whose displayed text is empty keeps its place in the layout but is made
			// invisible.
			if(tempName1.equals("")){
				redView.setVisibility(View.GONE);
				v.setVisibility(View.INVISIBLE);
			}else{
				// Right after exchange the row at the drop index is blanked once unless
				// showDropItem is set; the text view is made visible again further down but keeps
				// the empty text.
				if(justExchanged && (position== endPosition) && !showDropItem){
					textView.setVisibility(View.INVISIBLE);
					textView.setText("");
					textView.setSelected(true);
					textView.setEnabled(true);
					justExchanged = false;
				}
				else if (!visible && (position == mTagModelList.size()-1)) {
					textView.setText("");
					textView.setSelected(true);
					textView.setEnabled(true);
				}
				else if(InterestConfig.isMove && (position != 0) && !tempName1.equals(context.getResources().getString(R.string.interest_more))){

				}
				else if(InterestConfig.isMove && position==0){

				}
				else if(!InterestConfig.isMove && (tempName1.equals(context.getResources().getString(R.string.interest_more)))){

				}
				// In edit mode, fixed items turn grey #999999 (except the current tag) on the
				// no-drag background, while movable ones get the dotted frame and the delete
				// button.
				if(editable){
					if(isFixed(position, noSwapCount)){
						if(!tagModelName.equals(VivaApplication.getInstance().tagModel)){
							textView.setTextColor(Color.parseColor("#999999"));
						}
						textView.setBackgroundResource(R.drawable.channel_drag_no_bg_day);
					}else{
						textView.setBackgroundResource(R.drawable.channel_drag_dot_frame);
						mIvdelBt.setVisibility(View.VISIBLE);
					}
				}else{
					// Outside edit mode the edit icon shows only on fixed special-index-2 items,
					// and the delete button is always hidden.
					if(isFixed(position, noSwapCount)){
						if(magTagModel.getSpecialIndex() == 2){
							mIvEditIcon.setVisibility(View.VISIBLE);
						}else{
							mIvEditIcon.setVisibility(View.GONE);
						}
					}
					mIvdelBt.setVisibility(View.GONE);
				}
				textView.setVisibility(View.VISIBLE);
				// While InterestConfig.isMove is set, the slot at InterestConfig.holdPosition
				// shows as an empty placeholder.
				if(InterestConfig.isMove && (position == InterestConfig.holdPosition)){
					textView.setText("");
					redView.setVisibility(View.GONE);
					mIvdelBt.setVisibility(View.GONE);
				}
				// Hides the row marked by RemoveAt before remove actually drops it from the list.
				if (position == remove_position) {
					v.setVisibility(View.INVISIBLE);
				}
				
				// The listeners capture the position and name at bind time, so they stay correct
				// after a reorder only once getView runs again.
				mIvdelBt.setOnClickListener(new DelItemClickListender(position));

				mIvEditIcon.setOnClickListener(new NameEditClickListender(magTagModel.getName()));
			}
		}
		return v;
	}

	public class DelItemClickListender implements View.OnClickListener{
		private int position ;
		public DelItemClickListender(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Hands the delete request to InterestConfig.mHandler with what 5 and the row position
			// in arg1 instead of removing the item here.
			Message message = Message.obtain();
			message.arg1 = position ;
			message.what  = 5 ;
			InterestConfig.mHandler.sendMessage(message);
		}

	}
	
	public class NameEditClickListender implements View.OnClickListener{
		
		private String name;
		
		public NameEditClickListender(String name){
			this.name = name;
		}
		@Override
		public void onClick(View v) {
			// Posts the item name in obj with what 16 to InterestConfig.mHandler.
			Message message = Message.obtain();
			message.obj = name;
			message.what  = 16 ;
			InterestConfig.mHandler.sendMessage(message);
		}

	}
	
	/***
	 * 判断当前文字是否可以拖动
	 */
	private boolean isFixed(int position, int number){
		// The comparison is inclusive: with number 1, positions 0 and 1 are fixed; outside the
		// three listed modes nothing is fixed.
		if((mode == 101) || (mode == 102) || (mode == 103)){
			if(position <= number){
				return true;
			}
		}
		return false;
	}

	
	/**
	 *拖动变更
	 */
	public void exchange(int startPostion, int endPosition){
		// Remembered so getView can blank the drop slot once; InterestConfig.isEdited is raised as
		// well.
		this.endPosition = endPosition;
		Subscription magTagModel = getItem(startPostion);

		Log.d("DragAdapter", "startPostion=" + startPostion + ";endPosition=" + endPosition);
		// Inserts the item first and then removes the old slot, offsetting the index by the shift.
		// On [A,B,C,D,E] with start 1 and end 3: add at 4 gives [A,B,C,D,B,E], and remove(1) gives
		// [A,C,D,B,E]. With start 3 and end 1: add at 1 gives [A,D,B,C,D,E], and remove(4) gives
		// [A,D,B,C,E].
		if(startPostion < endPosition){
			mTagModelList.add(endPosition + 1, magTagModel);
			mTagModelList.remove(startPostion);
		}else{
			mTagModelList.add(endPosition, magTagModel);
			mTagModelList.remove(startPostion + 1);
		}
		justExchanged = true;
		InterestConfig.isEdited = true;
		notifyDataSetChanged();
	}
	

	public List<Subscription> getChannnelLst() {
		return mTagModelList;
	}
	
	/**
	 * 设置删除的position
	 */
	public void RemoveAt(int position) {
		// Only hides the row; call remove afterwards to take it out of the list.
		remove_position = position;
		notifyDataSetChanged();
	}
	
	public void remove(){
		// Needs a prior RemoveAt with a valid index; with remove_position still -1,
		// List.remove(-1) throws.
		mTagModelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}
	
	public void setListDate(List<Subscription> list) {
		mTagModelList = list;
	}
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setShowDropItem(boolean showDropItem) {
		this.showDropItem = showDropItem;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public boolean getEditable(){
		return editable;
	}
	
	public void setLongClick(boolean longClick) {
		this.longClick = longClick;
	}
	
	public boolean getLongClick(){
		return longClick;
	}
}
