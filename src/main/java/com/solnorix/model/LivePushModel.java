/*
 * Response wrapper holding a code, a message and a LivePushConfig.
 */
package com.solnorix.model;

public class LivePushModel {
    public int code;
    public String message;
    public LivePushConfig data;
}
