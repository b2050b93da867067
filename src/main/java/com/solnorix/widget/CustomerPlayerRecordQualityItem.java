/*
 * One selectable entry in the player's recording-quality list: a text label inside a background
 * layout. Selection is shown by overriding setSelected to switch the label between white and grey
 * and the background between the selected and normal drawables.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

public class CustomerPlayerRecordQualityItem extends RelativeLayout {
	private Context mContext;
	private RelativeLayout mItemLayout;
	private TextView mItemTv;

	public CustomerPlayerRecordQualityItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CustomerPlayerRecordQualityItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// The layout and child ids are resolved by name at runtime through Utils instead of
		// through generated resource constants.
		View inflate = View.inflate(mContext, Utils.getLayoutId(mContext, "player_record_quality"), null);
		mItemLayout = (RelativeLayout) inflate.findViewById(Utils.getId(mContext, "layout_item"));
		mItemTv = (TextView) inflate.findViewById(Utils.getId(mContext, "tv_item"));
		addView(inflate);
	}

	public void setText(String str) {
		mItemTv.setText(str);
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			mItemTv.setTextColor(Color.parseColor("#ffffff"));
			mItemLayout.setBackgroundResource(Utils.getDrawableId(mContext, "player_record_quality_selected"));
		} else {
			mItemTv.setTextColor(Color.parseColor("#999999"));
			mItemLayout.setBackgroundResource(Utils.getDrawableId(mContext, "player_record_quality_normal"));
		}
	}
}
