/*
 * Wraps MediaPlayer so that a source is only loaded once the shared flag mVerifyUser equals
 * "verifySuccess". initPlayer and setNetWorkMedia each start a request on a new thread and return
 * at once, handing this player or its Context to the task. eventHandle, mPlayerUrl and mVerifyUser
 * are static, so every instance shares them. setDataSource stores the accepted path and prepares
 * asynchronously, and setVideoQuality rewrites that path's ctype value and loads it again.
 */
package com.evterio.onairlibrary;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OAMediaPlayer extends MediaPlayer {
	/**
	 * Static, so each constructor or setter that assigns it replaces the handler for every
	 * instance.
	 */
	public  static EventHandle eventHandle;

	public void setEventHander(EventHandle eventHandle) {
		this.eventHandle = eventHandle;
	}

	protected static String mPlayerUrl = "";
	/**
	 * Only the exact value "verifySuccess" lets setDataSource, setNetWorkMedia and isInitPlayer go
	 * ahead.
	 */
	protected static String mVerifyUser = "";
	public Context content;
	protected String mPlayPath = "";
	private String secret;
	private String key;
	protected ArrayList<VideoClarity> clarityList = new ArrayList<VideoClarity>();

	public OAMediaPlayer(Context content) {
		super();
		this.content = content;
	}

	public OAMediaPlayer(Context content, String key, String secret) {
		super();
		this.content = content;
		this.key = key;
		this.secret = secret;
	}
	public OAMediaPlayer(Context content,EventHandle eventHandle) {
		super();
		this.content = content;
		this.eventHandle = eventHandle;
	}
	
	/**
	 * Returns before verification ends; the request runs on its own thread inside UserVerfifyTask,
	 * and a JSONException means no request starts.
	 */
	public void initPlayer(EventHandle eventHandle){
		this.eventHandle = eventHandle;
	    String url = "https://api.video-platform.example/companyId/appCode/1461/serviceCode/v1/video/sdk/auth/";
		JSONObject jb = new JSONObject();
		try {
			jb.put("accessToken", "YOUR_ACCESS_TOKEN");
			jb.put("timeStamp", System.currentTimeMillis());
			jb.put("appID", key);
			jb.put("appSecret", secret);
			UserVerfifyTask verfifyTask = new UserVerfifyTask(content,
					"post", url, jb);
			Thread t = new Thread(verfifyTask);
			t.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public boolean isInitPlayer(){
		if(mVerifyUser.equals("verifySuccess")){
			return true;
		}else{
			return false;
		}
	}
	public static void clearAll(){
		eventHandle = null;
		mPlayerUrl = "";
		mVerifyUser = "";
	}
	/**
	 * Unlike clearAll, leaves mVerifyUser set, so later players still count as verified.
	 */
	public void releaseAll(){
		eventHandle = null;
		mPlayerUrl = "";
		this.release();
	}
	public boolean havePlayerUrl(){
		if(mPlayerUrl.equals("")){
			return false;
		}else{
			return true;
		}
	}

	// 1: ld, 2: sd, 3: hd, otherwise ld
	public void setVideoQuality(int quality) {
		// A path without the quality parameter (no source yet, or a local file) has no quality to change.
		if (mPlayPath.indexOf("ctype=") < 0) {
			return;
		}
		// Everything from "ctype=" onward is replaced, so "v?ctype=hd&x=1" with quality 2 becomes
		// "v?ctype=sd" and the trailing "&x=1" is lost.
		if (quality == 1) {
			mPlayPath = mPlayPath
					.substring(0, mPlayPath.indexOf("ctype=")).concat("ctype=ld");
		} else if (quality == 2) {
			mPlayPath = mPlayPath
					.substring(0, mPlayPath.indexOf("ctype=")).concat("ctype=sd");
		} else if (quality == 3) {
			mPlayPath = mPlayPath
					.substring(0, mPlayPath.indexOf("ctype=")).concat("ctype=hd");
		} else {
			mPlayPath = mPlayPath
					.substring(0, mPlayPath.indexOf("ctype=")).concat("ctype=ld");
		}

		try {
			// A source is only taken by an idle player; setDataSource prepares it again.
			reset();
			setDataSource(mPlayPath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<VideoClarity> getDefinitions() {
		return clarityList;
	}

	/**
	 * The path lookup runs on a new thread through GetMediaPathByIdTask; when unverified, the
	 * handler gets the failure at once and no request starts.
	 */
	public void setNetWorkMedia(String videoId,EventHandle eventHandle) {
		this.eventHandle = eventHandle;
		if(mVerifyUser.equals("verifySuccess")){
			JSONObject jb = new JSONObject();
			try {
				jb.put("accessToken", "YOUR_ACCESS_TOKEN");
				jb.put("timeStamp", System.currentTimeMillis());
				jb.put("id", videoId);
				GetMediaPathByIdTask getPathTask = new GetMediaPathByIdTask(
					this,content,
					"post","http://api.video-platform.example/companyId/appCode/1461/serviceCode/v1/video/sdk/detail/", jb);
			    Thread t = new Thread(getPathTask);
			    t.start();
		    } catch (JSONException e) {
			e.printStackTrace();
		    }	
		}else{
			eventHandle.faildResultHC("未认证");
		}
		
		

	}

	/**
	 * The flag is set first so the overridden setDataSource accepts the path, and it stays set for
	 * every instance, so later network requests are allowed too.
	 */
	public void setLocalMedia(String path) {
		try {
			mVerifyUser = "verifySuccess";
			setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setDefinitions(ArrayList<VideoClarity> clarityList) {
		this.clarityList = clarityList;
	}

	/**
	 * When unverified the call does nothing at all: the path is not stored and nothing is
	 * prepared. After prepareAsync, readiness is reported later through MediaPlayer's prepared
	 * listener.
	 */
	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if(mVerifyUser.equals("verifySuccess")){
			mPlayPath = path;
			super.setDataSource(path);
			this.prepareAsync();
		}
		
	}
}
