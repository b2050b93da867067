/*
 * Adapts the themed toolbar to this viewer. It builds the page viewer, web and theme tool layouts,
 * and finishes the activity when back is not consumed. It also supplies a fresh ActionReceiver
 * that turns broadcasts into page moves, navigator toggles or closing.
 */
package com.daltatra.viewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.mstory.theme.ToolBarBase;
import com.mstory.theme.Toolbar;
import android.content.Context;

public class CustomToolbar extends ToolBarBase implements Toolbar
{
	public CustomToolbar(Activity activity) 
	{
		super(activity);
			
	}

	@Override
	public BroadcastReceiver getBroadcastReveiver() 
	{
		// Each call makes a new receiver, so the caller must keep the instance it registers in
		// order to unregister that same one later.
		return new ActionReceiver(this);
	}

	@Override
	public void make() 
	{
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
		// The thumbnail arguments are not used; the navigator is refreshed from the whole chapter
		// list.
		mMainNavigator.setThumbnail(mBook.mChapterList);
	}

	@Override
	protected void showHideNavigator() 
	{
		super.showHideNavigator();
	}


	/**
	 * Receives the viewer's actions (registered by CustomMSViewer): toggles the navigator, moves
	 * pages (ACTION_MAG_MOVE_PAGE takes the page in the "page" extra) and closes the viewer.
	 */
	static class ActionReceiver extends BroadcastReceiver
	{
		private final CustomToolbar toolbar;

		ActionReceiver(CustomToolbar toolbar)
		{
			this.toolbar = toolbar;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The page is read once before branching. ACTION_MOVE_PREV from page 5 moves to 4, and
			// ACTION_MAG_MOVE_PAGE without a page extra stays on the current page. Map and
			// user-present broadcasts match no branch and do nothing.
			int current = (int) toolbar.getCurrentPage();
			if ("ACTION_MAG_SHOW_HIDE_NAVIGATOR".equals(action)) {
				toolbar.showHideNavigator();
			} else if ("ACTION_MAG_MOVE_PAGE".equals(action)) {
				toolbar.movePage(intent.getIntExtra("page", current));
			} else if ("ACTION_MOVE_PREV".equals(action)) {
				toolbar.movePage(current - 1);
			} else if ("ACTION_MOVE_NEXT".equals(action)) {
				toolbar.movePage(current + 1);
			} else if ("ACTION_MAG_FORCE_FINISH".equals(action)) {
				((Activity) toolbar.getContext()).finish();
			}
		}
	}
}
