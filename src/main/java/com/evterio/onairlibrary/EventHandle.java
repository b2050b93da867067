/*
 * Callback for a request's final outcome: success text or a failure message.
 */
package com.evterio.onairlibrary;

public interface EventHandle {
    
	 public void successHC(String result);
	 
	 public void faildResultHC(String msg);


}
