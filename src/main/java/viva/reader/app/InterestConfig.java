package viva.reader.app;

import android.os.Handler;

/**
 * 兴趣编辑页面之间共享的状态
 */
public class InterestConfig {

	/** 刷新杂志列表的消息 */
	public static final int REFRESHMAG = 1;

	/** 正在拖动 */
	public static boolean isMove = false;

	/** 兴趣已被修改 */
	public static boolean isEdited = false;

	/** 拖动中留空的位置 */
	public static int holdPosition = -1;

	/** 兴趣列表来自网络 */
	public static boolean isNetWorkData = false;

	/** 当前兴趣页面的 Handler */
	public static Handler mHandler;
}
