/*
 * Callbacks for an image load's progress; in this loader, onLoadingComplete is invoked after a
 * cache hit when a broadcast action is given.
 */
package viva.reader.util.image;

import android.content.Context;

public interface LoadImageListener {
	public void onLoadingStarted(String imageUri, Context context);

	public void onLoadingProgressChanged(int progress,
                                         int downloadKB, int totalKB, Context context);

	public void onLoadingFailed(String imageUri, String action, Context context);

	public void onLoadingComplete(String imageUri, Context context);
}
