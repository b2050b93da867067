// Stand-in for the QQ Connect SDK (com.tencent.tauth): listener for sign-in, share and profile calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
