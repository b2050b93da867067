/*
 * Payload that carries only a live push URL.
 */
package com.solnorix.model;

public class VerifyCodeData{
	public String livePushUrl;
}
