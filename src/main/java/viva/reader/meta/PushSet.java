/*
 * Registers JPush tags for the device through a shared singleton. setTags splits a comma-separated
 * string into an ordered set, rejects the whole request if any item fails JPushUtil validation,
 * and posts the set to mHandler. The handler calls JPushInterface.setTags, and the result goes to
 * mTagsCallback, which schedules the same message again after 60 s on a timeout while the network
 * is connected. Each setTags call replaces the shared context field that the handler and callback
 * use.
 */
package viva.reader.meta;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

import viva.reader.util.JPushUtil;
import viva.reader.util.VivaLog;

public class PushSet {
	private static final String TAG;
	private Context context;
	private static final int MSG_SET_TAGS = 1002;
	static {
		TAG = "PushSet";
	}

	/**
	 * Eagerly created, so the no-argument Handler below binds to the Looper of the thread that
	 * first loads this class.
	 */
	private static PushSet instance=new PushSet();
	
	public static PushSet getInstance(){
		return instance;
	}
	
	private final static int CODE_TIMEOUT = 6002;
	private final static int CODE_SUCCESS = 0;
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case CODE_SUCCESS:
				VivaLog.i(TAG, "Set tag and alias success");
				break;
			// 1000 * 60 gives a delay of 60,000 ms. Retries repeat for as long as each attempt
			// times out and the device stays connected.
			case CODE_TIMEOUT:
				VivaLog.i(TAG,
						"Failed to set alias and tags due to timeout. Try again after 60s.");
				// delay 60s to set tag and alias again.
				if (JPushUtil.isConnected(context)) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					VivaLog.i(TAG, "No network");
				}
				break;
			// Any other code is only logged; no retry.
			default:
				String logs = "Failed with errorCode = " + code;
				VivaLog.d(TAG, logs);
			}
		}
	};
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				VivaLog.d(TAG, "Set tags in handler.");
				// The retry message carries the same tag set that timed out.
				if (context != null && (Set<String>) msg.obj != null && mTagsCallback != null) {
					JPushInterface.setTags(context, (Set<String>) msg.obj,
							mTagsCallback);
				}
				break;
			default:
				VivaLog.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	
	/**
	 * Matching this value only changes the log prefix; the tags are still processed normally.
	 */
	String ONLY_TEST_CHANNELS = "CSTSA2480800100";
	
	public void setTags(Context context, String tags) {
		this.context = context;
		String logs = "push-tags:" + tags;
		if (tags.equals(ONLY_TEST_CHANNELS)) {
			logs = "ONLY_TEST_CHANNELS："+tags;
		}
		VivaLog.d(TAG, logs);
		if (TextUtils.isEmpty(tags)) {
			VivaLog.d(TAG, "jpush-tag can't be empty");
			return;
		}

		// ","隔开的多个 转换成 Set
		String[] sArray = tags.split(",");
		// LinkedHashSet keeps the input order and drops duplicates, so "a,b,a" becomes [a, b].
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
				logs = "jpush-tag format is wrong:" + sTagItme;
				VivaLog.d(TAG, logs);
				// One bad item aborts the call before anything is sent, so "a,b!" registers
				// neither tag if "b!" fails validation.
				return;
			}
			tagSet.add(sTagItme);
		}

		// 调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

	}
}
