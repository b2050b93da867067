// Stand-in for the QQ Connect SDK (com.tencent.open): no network for an open-API request.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
