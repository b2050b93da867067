// Stand-in for the QQ Connect SDK (com.tencent.open): an open-API answer with a bad HTTP status.
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
