/*
 * ImageView that adds the state_iscllection drawable state while collected, so a state-list
 * drawable can switch images; setCollect refreshes the drawable state on every call, even when the
 * flag is unchanged.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import viva.reader.R;

public class CollectionTextView extends ImageView {
	private boolean mIsCollect;
	private static final int[] STATE_ISREAD = {  
		R.attr.state_iscllection
		};
	
	public CollectionTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public boolean isCollect(){
		return mIsCollect;
	}
	
	public void setCollect(boolean isCollect){
		mIsCollect = isCollect;
		refreshDrawableState();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// The extra slot holds the merged collection state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1); 
		if (mIsCollect) { 
			mergeDrawableStates(drawableState, STATE_ISREAD); 
		} 
		return drawableState;
	}
	

}
