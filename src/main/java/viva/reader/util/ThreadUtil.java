/*
 * Passes low-priority background work straight to AppUtil.startUnImportTask.
 */
package viva.reader.util;

/**
 * 后台线程工具
 */
public class ThreadUtil {

	/** 交给不重要任务的后台线程执行 */
	public static void startUnImportTask(Runnable runnable) {
		AppUtil.startUnImportTask(runnable);
	}
}
