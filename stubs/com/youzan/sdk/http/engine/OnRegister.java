// Stand-in for the Youzan shop SDK (com.youzan.sdk.http.engine.OnRegister): result of registering a user.
package com.youzan.sdk.http.engine;

public interface OnRegister {
	void onSuccess();

	void onFailed(QueryError error);
}
