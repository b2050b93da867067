/*
 * Binds a list of magazine items to rows that show a cover, title, issue date and visibility
 * status, and turns row taps into host actions. getView fills the shared holder field, and
 * showPermissionStatus then reads it, so the two must run in that order for the same row. Tapping
 * the status area opens a two-choice dialog whose pick is tracked in the dialogResult field.
 * Tapping the more button opens a share/delete popup placed below or above the button. Every
 * action reaches the MoreCallback as a row position, and the adapter never edits the item list
 * itself.
 */
package viva.reader.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.bean.magshow.MagshowMagzineItem;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.DateUtil;

public class MagListAdapter extends BaseAdapter{
	/**
	 * Held by reference and read directly by getCount, getItem and getView, so list changes show
	 * only after the host notifies the adapter.
	 */
	private ArrayList<MagshowMagzineItem> items;
	private Context context;
	private Resources resources;
	/**
	 * Used only to read the display height when deciding whether the more popup fits below its
	 * button.
	 */
	private WindowManager windowManager; 
	/**
	 * Set by getView for the row being bound and read right after by showPermissionStatus; it only
	 * ever holds the most recently bound row.
	 */
	private ViewHolder holder;
	MoreCallback callback;
	/**
	 * Replaced by each showPermissionDialog call; the confirm and cancel listeners dismiss
	 * whichever dialog this field holds when they run.
	 */
	Dialog dialog;
	/**
	 * Replaced by each showMorePopup call; the share and delete listeners dismiss the instance
	 * held here at click time.
	 */
	PopupWindow popupWindow;
	/**
	 * Choice in the open permission dialog: 2 for the first option, 1 for the second.
	 */
	int dialogResult;
	/**
	 * Resources and WindowManager are looked up once here rather than per click; callback must be
	 * non-null because getView calls it for every row.
	 */
	public MagListAdapter(Context context,ArrayList<MagshowMagzineItem> items,MoreCallback callback){
		this.context = context;
		this.items = items;
		this.callback = callback;
		resources = this.context.getResources();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE); 
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row: inflate it, look up each child once and store the
		// holder as its tag; a recycled row gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_magshow_list, null);
			holder.magIcon =(ImageView) convertView.findViewById(R.id.img_magshow_cover);
			holder.magName =(TextView) convertView.findViewById(R.id.txt_magshow_name);
			holder.magCreateTime =(TextView) convertView.findViewById(R.id.txt_magshow_createtime);
			holder.magStatusContainer =(LinearLayout) convertView.findViewById(R.id.magshow_permission_container);
			holder.magStatus =(TextView) convertView.findViewById(R.id.txt_magshow_permission);
			holder.permissionIcon =(ImageView) convertView.findViewById(R.id.txt_magshow_permission_icon);
			holder.magBtnMore =(TextView) convertView.findViewById(R.id.txt_magshow_more);
			convertView.setTag(holder);
			// Tells the callback whether this row was newly inflated (false) or recycled (true).
			callback.changePopPosition(false);
		} else {
			holder = (ViewHolder) convertView.getTag();
			callback.changePopPosition(true);
		}
		
		MagshowMagzineItem item = items.get(position);
		String logoUrl = item.getmLogoUrl();
		String title = item.getmMagTitle();
		// Final so the listeners below capture the status this row was bound with; the dialog
		// compares its result against this value.
		final int status = item.getmMagStatus();
		
		showPermissionStatus(status);
		// DateUtil formats the issue date, and a fixed suffix is appended.
		holder.magCreateTime.setText( DateUtil.parserFeedBackTimeLongToMD(item.getmMagDate()) + "刊");
		holder.magName.setText(title);
		GlideUtil.loadImage(context, logoUrl, 1.0f, 0,
				holder.magIcon, null);
		
		// Listeners are reset on every bind, replacing those of the row a recycled view last
		// showed, so clicks use this row's position and status.
		holder.magStatusContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPermissionDialog(position, status);
			}
		});
		
		holder.magBtnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorePopup(v, position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Only 2 and 1 are handled: 2 sets the open-permission icon and its text, 1 the other icon and
	 * text, and any other value sets nothing. Reads the holder field, so getView must assign it
	 * first.
	 */
	private void showPermissionStatus(int status){
		if(status==2){
			holder.permissionIcon.setImageResource(R.drawable.txt_magshow_permission_open_select);
			holder.magStatus.setText("所有人可见");
		}else if(status == 1){
			holder.permissionIcon.setImageResource(R.drawable.txt_magshow_permission_select);
			holder.magStatus.setText("仅自己可见");
		}
	}
	
	private void showPermissionDialog(final int position,final int status){
		if(dialog!=null){
			dialog = null;
		}
		// From API 11 the Holo no-action-bar dialog theme is used; older versions fall back to the
		// default dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new Dialog(context,android.R.style.Theme_Holo_Dialog_NoActionBar);
		} else {
			dialog = new Dialog(context);
		}
		
		View resitePhotoView = LayoutInflater.from(context).inflate(R.layout.magshow_resite_photo, null);
		dialog.setContentView(resitePhotoView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
 		TextView dialogTitle = (TextView) resitePhotoView.findViewById(R.id.magshow_resit_photo_tv);
		TextView yesButton = (TextView) resitePhotoView.findViewById(R.id.agree_button);
		TextView noButton = (TextView) resitePhotoView.findViewById(R.id.no_button);
		final Button radioOne = (Button) resitePhotoView.findViewById(R.id.magshow_resit_photo_one_radio);
		final Button radioTwo = (Button) resitePhotoView.findViewById(R.id.magshow_resit_photo_two_radio);
		TextView radioOneText = (TextView) resitePhotoView.findViewById(R.id.magshow_resit_photo_one_text);
		TextView radioTwoText = (TextView) resitePhotoView.findViewById(R.id.magshow_resit_photo_two_text);
		
		// Preselects the option that matches the current status; for any other status neither is
		// selected.
		if(status == 2){
			radioOne.setSelected(true);
			radioTwo.setSelected(false);
		}else if(status==1){
			radioOne.setSelected(false);
			radioTwo.setSelected(true);
		}
		
		// This starts at the current status each time the dialog opens, so confirming without
		// picking an option keeps the status and calls no setPermission.
		dialogResult = status;
		
		dialogTitle.setText(R.string.magshow_permission_setting_values);
		radioOneText.setText(R.string.magshow_permission_setting_open_values);
		radioTwoText.setText(R.string.magshow_permission_setting_open_no_values);
		
		// Each radio and its label set the same state, so tapping either one picks that option.
		radioOne.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioOne.setSelected(true);
				radioTwo.setSelected(false);
				dialogResult = 2;
			}
		});
		
		radioOneText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioOne.setSelected(true);
				radioTwo.setSelected(false);
				dialogResult = 2;
			}
		});
		
		radioTwo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioOne.setSelected(false);
				radioTwo.setSelected(true);
				dialogResult = 1;
			}
		});
		
		radioTwoText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radioOne.setSelected(false);
				radioTwo.setSelected(true);
				dialogResult = 1;
			}
		});
		
		yesButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only a changed choice reaches the host. Example: status 1, the user taps the
				// first option so dialogResult becomes 2, then confirms; 1 != 2, so
				// setPermission(position, 2) runs.
				if(status!=dialogResult)
					callback.setPermission(position, dialogResult);
			}
		});
		
		noButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showMorePopup(View v,final int position){
		View popView = LayoutInflater.from(context).inflate(
				R.layout.view_popwindow_magshow, null);
		if (popupWindow != null) {
			popupWindow = null;
		}
		
		// Popup size and right margin come from dimension resources, truncated to whole pixels.
		int width = (int) resources.getDimension(
				R.dimen.magshow_btnmore_width);
		int height = (int) resources.getDimension(
				R.dimen.magshow_btnmore_height);
		int marginRight = (int) resources.getDimension(
				R.dimen.magshow_btnmore_margin);
		
		popupWindow = new PopupWindow(popView,width, height);
		// Focusable and outside-touchable with a background drawable set lets a touch outside the
		// popup, or the back key, dismiss it.
		popupWindow.setFocusable(true);
		BitmapDrawable dw = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		
		TextView shareButton = (TextView) popView.findViewById(R.id.view_pop_magshow_share);
		TextView deleteButton =(TextView) popView.findViewById(R.id.view_pop_magshow_delete);
		
		// The popup goes below the button if it fits, else above. Example: display height 1920,
		// button top 1700 and height 60 give nextTop 1760 and 160 px free. A 200 px popup does not
		// fit, so it is shown at 1700 - 200 = 1500, just above the button.
		int[] btnLocation = new int[2];
		v.getLocationOnScreen(btnLocation);
		int height2 = windowManager.getDefaultDisplay().getHeight();
		int nextTop = btnLocation[1] + v.getHeight();
		if (height2 - nextTop > height) {
			// With Gravity.RIGHT the x offset counts from the right edge, so marginRight keeps the
			// popup that far from the right side.
			popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, marginRight, btnLocation[1] + v.getHeight());
		}else{
			//height2 - nextTop < height 显示的位置过小
			popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, marginRight, btnLocation[1] - height);
		}
		
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, then the bound position is handed to the host.
				popupWindow.dismiss();
				callback.toShare(position);
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				callback.toDelete(position);
			}
		});
		
	}

	
	/**
	 * Caches one row's child views; kept as the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		public ImageView magIcon;
		public TextView magName;
		public TextView magCreateTime;
		public LinearLayout magStatusContainer;
		public TextView magStatus;
		public ImageView permissionIcon;
		public TextView magBtnMore;
	}
	
	
	
	
	
	/**
	 * Implemented by the host. toDelete, toShare and setPermission receive the row position, and
	 * setPermission also gets the new status (2 or 1). changePopPosition gets the recycle flag
	 * from getView.
	 */
	public interface MoreCallback{
		void toDelete(int position);
		void toShare(int position);
		void setPermission(int position,int result);
		void changePopPosition(boolean isScrolling);
	}

}
