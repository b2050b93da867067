/*
 * Names the two display modes an ad can use, embedded or popup.
 */
package com.bravator.sdk;

public enum WQAdMode {
	EMBEDDED,POPUP
}
