/*
 * TextView with a collected state: setCollected stores the flag, updates the selected and enabled
 * states and refreshes the drawable state, and onCreateDrawableState then adds state_collect while
 * collected so a state-list drawable can change its look.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.reader.R;

public class CollectMenu extends TextView
{
	private boolean mIsCollected;
	private boolean mIsArticle;
	private static final int[] STATE_COLLECTED = {  
		R.attr.state_collect
		};
	
	public CollectMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public boolean isCollected()
	{
		return mIsCollected;
	}
	
	
	/**
	 * Returns early when the flag is unchanged, so a different mIsArticle passed with the same
	 * flag is not stored.
	 */
	public void setCollected(boolean isCollected, boolean mIsArticle)
	{		
		if(mIsCollected == isCollected)
			return;
		
		this.mIsArticle = mIsArticle;		
		mIsCollected = isCollected;
		setSelected(mIsCollected);
		setEnabled(true);
		refreshDrawableState();
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if(mIsArticle)
		{

		}
		else
		{

		}
		
	}
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Requests one extra slot so mergeDrawableStates has room for STATE_COLLECTED.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1); 
		if (mIsCollected) { 
			mergeDrawableStates(drawableState, STATE_COLLECTED); 
		} 
		return drawableState;
	}
}
