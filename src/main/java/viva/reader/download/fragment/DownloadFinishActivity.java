/*
 * Translucent screen that closes when its container is tapped; invoke starts it from any context.
 */
package viva.reader.download.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;

public class DownloadFinishActivity extends BaseFragmentActivity {

	public static void invoke(Context context) {
		Intent intent = new Intent(context, DownloadFinishActivity.class);
		// NEW_TASK lets invoke start it from a context that is not an activity, such as a service
		// or the application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.activity_download_finish);
		findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
