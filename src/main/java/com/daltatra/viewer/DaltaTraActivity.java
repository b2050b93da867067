/*
 * Unpacks a story package and hands it to the viewer. invoke starts this activity with the package
 * path in the zipPath extra. onCreate shows the loading layout and runs StoryLoadThread, which
 * extracts the archive off the main thread and posts the result to messageHandler. The handler
 * hides the progress bar and, on success, launches CustomMSViewer with the unpacked folder as its
 * data URI; it then finishes this activity. While the progress bar is visible the back key is
 * swallowed, so loading cannot be abandoned halfway.
 */
package com.daltatra.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DaltaTraActivity extends Activity {
	
	public static final String TAG = "MainActivity";
	
	String pendingPath = null;
	String zipPath = null;
	
	ProgressBar progressBar = null;
	
	public static void invoke(Context context, String packageZipPath) {
		Intent intent = new Intent();
		intent.setClass(context, DaltaTraActivity.class);
		intent.putExtra("zipPath", packageZipPath);
		context.startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.msviewer_activity);
        
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        
        zipPath = getIntent().getStringExtra("zipPath");
        
        StoryLoadThread loadThread = new StoryLoadThread(this);
        loadThread.start();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Block the back key while loading is in progress
		if (keyCode == KeyEvent.KEYCODE_BACK && progressBar.getVisibility() == View.VISIBLE)
		{
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Built during construction on the main thread, so the no-argument Handler delivers results to
	 * that thread's looper. It exists before onCreate starts the thread that uses it.
	 */
	Handler messageHandler = new MessageHandler(this);

	/** Unpacks the package at zipPath into a folder beside it and reports the folder (what 1) or a failure (what 0). */
	static class StoryLoadThread extends Thread {
		private final DaltaTraActivity activity;

		StoryLoadThread(DaltaTraActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			String path = null;
			if (activity.zipPath != null) {
				File zip = new File(activity.zipPath);
				// The target folder drops only the last extension: /sd/book.v2.zip unpacks into
				// /sd/book.v2.
				File dir = new File(zip.getParentFile(), zip.getName().replaceFirst("\\.[^.]*$", ""));
				try {
					if (zip.isDirectory()) {
						dir = zip;
					} else {
						ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
						byte[] buf = new byte[8192];
						for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
							File f = new File(dir, e.getName());
							// Entries whose canonical path falls outside the target folder, such
							// as ../x, are skipped rather than written.
							if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
								continue;
							}
							if (e.isDirectory()) {
								f.mkdirs();
								continue;
							}
							// An archive may list files without their directory entries, so the
							// parent folders are created for each file.
							f.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(f);
							for (int n; (n = in.read(buf)) > 0;) {
								out.write(buf, 0, n);
							}
							out.close();
						}
						in.close();
					}
					path = dir.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// what is 1 with the folder path on success. It is 0 with no object when zipPath is
			// missing or extraction throws.
			activity.messageHandler.obtainMessage(path != null ? 1 : 0, path).sendToTarget();
		}
	}

	/** On the main thread: hides the progress bar and opens the unpacked story in the viewer, or closes on failure. */
	static class MessageHandler extends Handler {
		private final WeakReference<DaltaTraActivity> ref;

		MessageHandler(DaltaTraActivity activity) {
			ref = new WeakReference<DaltaTraActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DaltaTraActivity activity = ref.get();
			// The weak reference and the finishing check drop results that arrive after the
			// activity has gone away.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.progressBar.setVisibility(View.GONE);
			if (msg.what == 1) {
				activity.pendingPath = (String) msg.obj;
				Intent intent = new Intent(activity, CustomMSViewer.class);
				intent.setData(Uri.fromFile(new File(activity.pendingPath)));
				activity.startActivity(intent);
			}
			activity.finish();
		}
	}
}
