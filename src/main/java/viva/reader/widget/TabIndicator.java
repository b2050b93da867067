/*
 * Builds one tab of a tab bar from the tab_indicator layout. The caller sets an icon, the tab's
 * index and a refresh flag, and a click hands that index and flag to the hosting TabHome. The
 * refresh flag and the drawable id change together through setRefershAndIcon.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.reader.R;
import viva.reader.home.TabHome;
import viva.reader.util.AnimaUtils;

public class TabIndicator extends FrameLayout {
	
	private boolean isRefersh = false;
	
	private boolean isCheck = false;
	
	private int index;
	
	private ImageView icon;
	
	private int drawableId;
	
	/**
	 * The context must be the TabHome activity because the click handler casts it, so any other
	 * context throws ClassCastException on the first click.
	 */
	public TabIndicator(final Context context) {
		super(context);
		View v = View.inflate(getContext(), R.layout.tab_indicator, null);
		icon = (ImageView) v.findViewById(R.id.tab_indicator_icon);
		addView(v);
		// This call runs after addView so that tab_indicator_content is already a child and
		// setOrientation can find it.
		setOrientation(LinearLayout.VERTICAL);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tab at index 3 plays the brief 100 ms shrink animation before the click
				// is passed on.
				if(index == 3) {
					AnimaUtils.startScaleAnimation(v, 1.0f, 0.9f, 1.0f, 0.9f, 100);
				}
				
				TabHome tabHome = (TabHome) context;
				tabHome.setCurrentTabOrRefershData(index, isRefersh);
			}
		});
	}
	
	public void setLabel(int viewId, int iconId) {
		ImageView icon = (ImageView) findViewById(R.id.tab_indicator_icon);
		icon.setImageResource(iconId);
	}
	
	public void setLabel(CharSequence label, int iconId, int index) {
		// The index is stored only when the icon view exists; otherwise the click handler keeps
		// reporting 0.
		if (null != icon) {
			icon.setImageResource(iconId);
			this.index = index;
		}
	}
	
	public void setLabel(CharSequence label, Drawable icon) {
		ImageView icon1 = (ImageView) findViewById(R.id.tab_indicator_icon);
		icon1.setImageDrawable(icon);
		icon1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		icon1.setAdjustViewBounds(true);
	}
	
	public void setRefershAndIcon(boolean isRefersh, int iconId) {
		if (null != icon) {
			// An unchanged icon id returns early, so the refresh flag is left as it was too.
			// drawableId starts at 0, so the first call with a real resource id always applies.
			if (drawableId == iconId) return;
			icon.setImageResource(iconId);
			this.drawableId = iconId;
			this.isRefersh = isRefersh;
		}
	}
	public void setCheck(boolean isCheck){
		this.isCheck = isCheck;
	}
	public boolean isCheck(){
		return isCheck;
	}
	public int getIndex(){
		
		return index;
	}
	
	public void setOrientation(int orientation) {
		LinearLayout content = (LinearLayout) findViewById(R.id.tab_indicator_content);
		content.setOrientation(orientation);
	}
	
	@Override
	public void setSelected(boolean selected) {
		View icon = findViewById(R.id.tab_indicator_content);
		if (selected) icon.setBackgroundResource(0);
		else icon.setBackgroundResource(0);
		super.setSelected(selected);
	}
}
