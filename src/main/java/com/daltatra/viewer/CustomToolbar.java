package com.daltatra.viewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.mstory.theme.ToolBarBase;
import com.mstory.theme.Toolbar;

public class CustomToolbar extends ToolBarBase implements Toolbar
{
	public CustomToolbar(Activity activity) 
	{
		super(activity);
			
	}

	@Override
	public BroadcastReceiver getBroadcastReveiver() 
	{
		// A new receiver is returned on each call, so callers must keep the one they register.
		return new ActionReceiver(this);
	}

	@Override
	public void make() 
	{
		// Margins are set before the page viewer is created, and all layouts exist before the base
		// make() runs.
		setPageViewerMargin();
		
		createPageViewer();
		createWebLayout();
		createThemeToolsLayout();
		
		super.make();
	}

	@Override
	public boolean onBackPressed() 
	{
		if (super.onBackPressed() == true) {
			return true;	
		}
		
		((Activity)this.getContext()).finish();
		return false;
	}

	@Override
	public int setActivityIntent(Intent intent) 
	{
		return super.setActivityIntent(intent);
	}

	@Override
	public void setThumbnail(String thumbnail, int page, int total) 
	{
		// The arguments are ignored; thumbnails always come from the whole chapter list.
		mMainNavigator.setThumbnail(mBook.mChapterList);
	}

	@Override
	protected void showHideNavigator() 
	{
		super.showHideNavigator();
	}

}
