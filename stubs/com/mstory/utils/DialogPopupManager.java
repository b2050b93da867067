// Stand-in for the mStory magazine viewer SDK (com.mstory.utils.DialogPopupManager): tells the reader the
// magazine can't be opened and closes the viewer.
package com.mstory.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogPopupManager {
	public static void ErrorDialog(final Activity activity, int errorCode) {
		new AlertDialog.Builder(activity)
				.setMessage("This magazine can't be opened (" + errorCode + ").")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
	}
}
