/*
 * Shows a vote-success toast when constructed; show and cancle do nothing.
 */
package viva.reader.home.widget;

import android.content.Context;

import viva.reader.widget.ToastUtils;

public class AkblVoteAnim {

	public AkblVoteAnim(Context context) {
		ToastUtils.instance().showTextToast("投票成功");
	}

	public void show(){

	}

	public void cancle(){

	}
}
