/*
 * Callback that receives the VivaVideo on success.
 */
package com.solnorix.listeners;

import com.solnorix.player.model.VivaVideo;

public interface OnVideoGradeSuccessListener {
	void onSuccess(VivaVideo video);
}
