package com.daltatra.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

public class DaltaTraActivity extends Activity {
	
	public static final String TAG = "MainActivity";
	
	String pendingPath = null;
	String zipPath = null;
	
	ProgressBar progressBar = null;
	
	/**
	 * Starts this activity with the package path passed as the "zipPath" extra.
	 */
	public static void invoke(Context context, String packageZipPath) {
		Intent intent = new Intent();
		intent.setClass(context, DaltaTraActivity.class);
		intent.putExtra("zipPath", packageZipPath);
		context.startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which is what the window
        // feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.msviewer_activity);
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        
        zipPath = getIntent().getStringExtra("zipPath");
        
        // Loading runs off the UI thread; results come back through messageHandler.
        StoryLoadThread loadThread = new StoryLoadThread(this);
        loadThread.start();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Block the back key while loading is in progress
		if (keyCode == KeyEvent.KEYCODE_BACK && progressBar.getVisibility() == View.VISIBLE)
		{
			// Returning true consumes the key, so the activity is not closed while the progress
			// bar shows.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Created with the activity so the load thread has a handler on the main thread to post to.
	 */
	Handler messageHandler = new MessageHandler(this);
 
}
