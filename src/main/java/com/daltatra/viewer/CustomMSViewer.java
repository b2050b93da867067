/*
 * Hosts the story viewer. onCreate builds a CustomToolbar as the whole content view and hands it
 * the launch intent. It then parses, builds the pages, opens a start page and registers the
 * toolbar's receiver for navigation broadcasts. The lifecycle callbacks forward to the toolbar.
 * onDestroy unregisters the receiver only when one was kept. On back, if the toolbar does not
 * consume the key, the current page is saved through ConfigXml, so a later launch without a page
 * extra resumes there.
 */
package com.daltatra.viewer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.mstory.spsviewer.ViewerActivity;
import com.mstory.theme.Toolbar;
import com.mstory.utils.DialogPopupManager;
import com.mstory.viewer.bookmarks.ConfigXml;

public class CustomMSViewer extends Activity 
{
    private Toolbar toolbar;
    private ConfigXml configXml;
    private int startPage = 0;
    private BroadcastReceiver actionReceiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature must be called before any content is set, so it runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        toolbar = new CustomToolbar(this);
        setContentView((RelativeLayout)toolbar);
        
        int nResponse = toolbar.setActivityIntent(getIntent());   
        // Only a response of 1 parses and builds pages. A negative response shows an error dialog,
        // and any other value skips parsing and page building without a dialog.
        if (nResponse != 1) 
        {
            if (nResponse < 0) {
                DialogPopupManager.ErrorDialog(this, nResponse);
            }
        } 
        else 
        {
            // The receiver is kept before parsing so onDestroy can unregister it; it is registered
            // only on the success path below, so a failed parse clears it again.
            actionReceiver = toolbar.getBroadcastReveiver();
            toolbar.doParsing();
                
            if (toolbar.isError()) {
                actionReceiver = null;
                DialogPopupManager.ErrorDialog(this, nResponse);
            } 
            else 
            {
                toolbar.make(); 
                    
                // An intent without the page extra yields -1, so the saved continue page is used.
                // An extra of 3 opens page 3 directly.
                startPage = getIntent().getIntExtra(ViewerActivity.EXTRA_MOVE_PAGE, -1);
                configXml = new ConfigXml();
                if (startPage < 0) { 
                    startPage = (int) configXml.getContinuePage(); 
                }
                toolbar.movePage(startPage);
                
                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR");
                intentfilter.addAction("ACTION_MAG_SHOW_MAP");
                intentfilter.addAction("ACTION_MAG_CLOSE_MAP");
                intentfilter.addAction("ACTION_MAG_MOVE_PAGE");
                intentfilter.addAction("ACTION_MAG_FORCE_FINISH");
                intentfilter.addAction("ACTION_MOVE_PREV");
                intentfilter.addAction("ACTION_MOVE_NEXT");
                intentfilter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(actionReceiver, intentfilter); 
            }
        }
	}
	
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        toolbar.onDestroy();
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        toolbar.onPause();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        toolbar.onResume();
    }
    
    @Override 
    public void onBackPressed()
    {
        if (toolbar.onBackPressed() == false) {
            // configXml is created only on the success path, so a launch that failed to parse
            // saves no page.
            if (configXml != null) {
                configXml.setConfig(toolbar.getCurrentPage());
            }
            finish();
        }
    }
}
