/*
 * Response wrapper holding a code, a message and VerifyCodeData.
 */
package com.solnorix.model;

public class VerifyCode{
	public int code;
	public VerifyCodeData data;
	public String message;
}
