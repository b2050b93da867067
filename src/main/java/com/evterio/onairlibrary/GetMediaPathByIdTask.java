/*
 * Fetches a video's playback address and its clarity options. resolveJSON stores the code,
 * message, videoURL and clarity list on the thread that runs the task. successHC then hands the
 * URL and list to the player and reports the outcome through OAMediaPlayer.eventHandle. Success
 * needs both code 0 and the message "success". Empty results, no-network results and a failed data
 * source report a fixed connection-error text instead.
 */
package com.evterio.onairlibrary;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaPathByIdTask extends Task {
	private Context mLogin;
	private String playerPath;
	/**
	 * Kept when the response cannot be parsed; otherwise replaced by the server's message.
	 */
	private String errorMsg = "服务器连接异常，请稍后重试";
    /**
     * Stays 500, which counts as failure, unless the response's code is parsed.
     */
    private int code = 500;
    private ArrayList<VideoClarity> mList = new ArrayList<VideoClarity>();
    private OAMediaPlayer oaPlayer;
	public GetMediaPathByIdTask(OAMediaPlayer oaPlayer,Context mLogin, String Method, String url,
			JSONObject json) {
		super(mLogin, Method, url, json);
		this.mLogin = mLogin;
		this.oaPlayer = oaPlayer;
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
	         // Only code 0 reads data. Clarity entries are appended to mList in array order, and
	         // an exception part way through keeps the entries already added.
	         if(code==0){
	        	 JSONObject js = new JSONObject(jb.getString("data"));
	        	 playerPath = js.getString("videoURL");
	        	 JSONArray array = new JSONArray(js.getString("clarity"));
	        	 if (array.length()>0) {
	        		 for (int i = 0; i < array.length(); i++) {
		 					JSONObject jobject = array.optJSONObject(i);
		 					VideoClarity v = new VideoClarity();
		 					v.setCode(jobject.getString("code"));
		 					v.setName(jobject.getString("name"));
		 					mList.add(v);
		 			    }
				}
	         }
	         
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void nullResultHC(int callBackID) {
		if(OAMediaPlayer.eventHandle!=null){
			OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
		}
		
	}

	@Override
	public void successHC(String result, int callBackID) {
		if(code == 0 && errorMsg.equals("success")){
			
			 // True once setDataSource returns, so an exception from setDefinitions afterward
			 // still reports success.
			 boolean sourceSet = false;
			 try {
				 // The static URL is updated before setDataSource, so it changes even if setting
				 // the source throws.
				 OAMediaPlayer.mPlayerUrl = playerPath;
				 oaPlayer.setDataSource(OAMediaPlayer.mPlayerUrl);
				 sourceSet = true;
				 oaPlayer.setDefinitions(mList);
		         } catch (IllegalArgumentException e) {
		             e.printStackTrace();
		         } catch (SecurityException e) {
		            e.printStackTrace();
		         } catch (IllegalStateException e) {
		            e.printStackTrace();
		         } catch (IOException e) {
		            e.printStackTrace();
		         }
			if(OAMediaPlayer.eventHandle!=null){
				if(sourceSet){
					OAMediaPlayer.eventHandle.successHC("success");
				}else{
					OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
				}
			}
		}else{
			// A non-zero code or any message other than "success" reports the server's message, or
			// the default text if parsing failed.
			if(OAMediaPlayer.eventHandle!=null){
				OAMediaPlayer.eventHandle.faildResultHC(errorMsg);
			}
		}
		
	}

	@Override
	public void noNetShowView() {
		if(OAMediaPlayer.eventHandle!=null){
			OAMediaPlayer.eventHandle.faildResultHC("服务器连接异常");
		}
	}

}
