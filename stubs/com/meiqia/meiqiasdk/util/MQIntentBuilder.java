// Stand-in for the Meiqia customer-service SDK (com.meiqia.meiqiasdk.util.MQIntentBuilder): builds the intent
// that opens the chat screen (the stand-in MQConversationActivity), carrying the visitor's details.
package com.meiqia.meiqiasdk.util;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class MQIntentBuilder {
	private final Intent intent;

	public MQIntentBuilder(Context context) {
		intent = new Intent(context, MQConversationActivity.class);
	}

	public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
		intent.putExtra("clientInfo", clientInfo);
		return this;
	}

	public Intent build() {
		return intent;
	}
}
