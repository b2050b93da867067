/*
 * Asks the server to verify a user and records "verifySuccess" or "verifyfaild" in
 * OAMediaPlayer.mVerifyUser from the parsed code and message. It reports the outcome to
 * OAMediaPlayer.eventHandle when one is set.
 */
package com.evterio.onairlibrary;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerfifyTask extends Task {
    private Context mLogin;
    private String errorMsg = "服务器连接异常，请稍后重试...";
    private int code = 500;

	public UserVerfifyTask(Context mLogin, String Method, String url,
			JSONObject json) {
		super(mLogin, Method, url, json);
		this.mLogin = mLogin;
	}

	@Override
	public void progressShow() {
	}

	@Override
	public void progressEnd(boolean isRemove) {

	}

	@Override
	protected void resolveJSON(String result) {
		JSONObject jb;
		try {
			jb = new JSONObject(result);
			errorMsg = jb.getString("message");
	        code = jb.getInt("code");
	         if(code==0){
	        	 // The data is parsed and then dropped; a failure here is caught after code is
	        	 // already 0, so it does not change the result.
	        	 new JSONObject(jb.getString("data"));
	         }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void nullResultHC(int callBackID) {
		// Empty and no-network results report failure without touching mVerifyUser.
		if(OAMediaPlayer.eventHandle != null){
			OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
		}
	}

	@Override
	public void successHC(String result, int callBackID) {
        // Success needs code 0 and the exact message "success"; anything else, including a failed
        // parse, records failure.
        if(code == 0 && errorMsg.equals("success")){
        	OAMediaPlayer.mVerifyUser = "verifySuccess";
        	if(OAMediaPlayer.eventHandle != null){
        		OAMediaPlayer.eventHandle.successHC("success");
    		}
		}else{
			OAMediaPlayer.mVerifyUser = "verifyfaild";
		  if(OAMediaPlayer.eventHandle != null){
			OAMediaPlayer.eventHandle.faildResultHC(errorMsg);
		  }
        }
		
	}

	@Override
	public void noNetShowView() {
		if(OAMediaPlayer.eventHandle != null){
			OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
		}
	}

}
