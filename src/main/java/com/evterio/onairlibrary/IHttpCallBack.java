/*
 * Result hooks Task calls: InThread variants are called from run(), the others from Task's
 * Handler.
 */
package com.evterio.onairlibrary;

public interface IHttpCallBack {

	public void successInThreadHC(String result,int callBackID);
	
	
	public void successHC(String result,int callBackID);
	

	public void testDataHC(int callBackID);
	
	
	public void nullResultInThreadHC(int callBackID);
	
	
	public void nullResultHC(int callBackID);
	
	
	
}
