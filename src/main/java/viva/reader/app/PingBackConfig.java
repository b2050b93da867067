/*
 * Gives interest-edit screens one shared Handler bound to the main looper; each message it
 * receives is only logged with its what code.
 */
package viva.reader.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import viva.reader.util.VivaLog;

/**
 * 兴趣编辑的打点消息：0 删除成功，1 保存兴趣，2 未修改兴趣，3 关闭，5 进入发现页。
 * 这些事件在此只记录日志。
 */
public class PingBackConfig {

	public static Handler mPingBackHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			VivaLog.d("pingback", "interest edit event " + msg.what);
		}
	};
}
