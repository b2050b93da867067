/*
 * Receives a page's loaded content from TaskThread; null means nothing was loaded.
 */
package viva.reader.magazine;

/**
 * 内容下载完成监听器，通过主线程通知
 */
public interface OnPageLoadFinishedListener {
	public void onLoadFinished(String content);
}
