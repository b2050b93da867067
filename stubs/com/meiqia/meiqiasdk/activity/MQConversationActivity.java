// Stand-in for the Meiqia customer-service SDK (com.meiqia.meiqiasdk.activity.MQConversationActivity): the chat
// screen. The chat service can't be had here, so it says so and closes.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class MQConversationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "Customer service chat is not available", Toast.LENGTH_SHORT).show();
		finish();
	}
}
