/*
 * Full-screen activity that plays one audio or video clip for a web page and reports where
 * playback stopped. onCreate reads the "action" extra, builds a VideoPlayerView in createPlayer
 * from the parcelled properties, dimensions and URL, and starts it. onPause and onResume stop the
 * player and restart it through savedPosition. Closing, completion and errors all end in finish,
 * which injects the stored callback with the current position into the static webView. All four
 * switches go through actionOrdinals, which maps audio to case 1 and video to case 2.
 */
package com.bravator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bravator.media.player.PlayerTypes.ExpandDimensions;
import com.bravator.media.player.PlayerTypes.PlayerProperties;
import com.bravator.media.player.view.VideoPlayerView;
import com.bravator.sdk.BrowserWebView.ActionType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WQActionHandler extends Activity {
	private static int[] actionOrdinals;
	private RelativeLayout container;
	private AudioManager audioManager;
	
	/**
	 * Players keyed by the ActionType that created them; a second player for the same action
	 * replaces the first entry.
	 */
	private HashMap players = new HashMap();
	/**
	 * Name of the page function that finish calls; set by createPlayer from the player properties.
	 */
	private String completeCallback = "";
	/**
	 * Position saved by onPause, or -1 when nothing is waiting to be restored; one value shared by
	 * every entry in players.
	 */
	private int savedPosition = -1;

	@Override
	public void finish() {
    	super.finish();
    	Iterator i =  players.entrySet().iterator();
    	while(i.hasNext()) {
    		Map.Entry meEntry = (Map.Entry) i.next();
    		
    		// 1. 声明反馈对象
			VideoPlayerView player;
    		switch(actionOrdinals()[((ActionType)meEntry.getKey()).ordinal()]) {
    		case 1: //播放音乐
    			player = (VideoPlayerView) meEntry.getValue();
    			//返回JS方法的response
    			if(WQActionHandler.webView != null) {
    				// Calls the page with the position, e.g. callback "onEnd" at position 15000
    				// injects onEnd(15000).
    				WQActionHandler.webView.injectJavaScript(completeCallback+"("+player.getCurrentPosition()+")");
    			}
    			// Clearing the static reference means later finish calls, from close, completion
    			// or error, and later map entries find it null and inject nothing.
    			WQActionHandler.webView = null;
    			break;
    		case 2: //视频
    			player = (VideoPlayerView) meEntry.getValue();
    			//返回JS方法的response
    			if(WQActionHandler.webView != null) {
    				WQActionHandler.webView.injectJavaScript(completeCallback+"("+player.getCurrentPosition()+")");
    			}
    			WQActionHandler.webView = null;
    			break;
    		}
    	}
    }

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
    	Iterator i =  players.entrySet().iterator();
    	while(i.hasNext()) {
    		Map.Entry meEntry = (Map.Entry) i.next();
    		
    		// 1. 声明反馈对象
			VideoPlayerView player;

    		switch(actionOrdinals()[((ActionType)meEntry.getKey()).ordinal()]) {
    		case 1: //播放音乐
    			player = (VideoPlayerView) meEntry.getValue();
    			// The position is read before stopPlayback so onResume can seek back to it.
    			savedPosition = player.getCurrentPosition();
        		player.stopPlayback();
    			break;
    		case 2: //视频
    			player = (VideoPlayerView) meEntry.getValue();
    			savedPosition = player.getCurrentPosition();
        		player.stopPlayback();
    			break;
    		}
    	}
        super.onPause();
	}

	@Override
	public void onResume() {
    	Iterator i =  players.entrySet().iterator();
    	while(i.hasNext()) {
    		Map.Entry meEntry = (Map.Entry) i.next();
    		
    		// 1. 声明反馈对象
			VideoPlayerView player;

    		switch(actionOrdinals()[((ActionType)meEntry.getKey()).ordinal()]) {
    		case 1: //播放音乐
    			player = (VideoPlayerView) meEntry.getValue();
    			// The first onResume after onCreate sees -1 and does nothing, since that player is
    			// already playing.
    			if (savedPosition >= 0) {
        			player.playAudio();
        			player.seekTo(savedPosition);
        			// Reset so a later resume without a new pause does not restart and seek again.
        			savedPosition = -1;
        		}
    			break;
    		case 2: //视频
    			player = (VideoPlayerView) meEntry.getValue();
    			if (savedPosition >= 0) {
        			player.playVideo();
        			player.seekTo(savedPosition);
        			savedPosition = -1;
        		}
    			break;
    		}
    	}
    	super.onResume();
    	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 1. 取消标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 2. 设置Window的属性（取消电池等图标）
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

        container = new RelativeLayout(this);
        container.setBackgroundColor(Color.BLACK);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
       	this.setContentView(container);
       	
       	// 初使化播放设备
       	audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
       	
       	// 根据不同的Action调用不同的处理方法
       	String strAction = bundle.getString("action");
       	// Without an "action" extra no player is made and the screen stays black. Actions other
       	// than PLAY_AUDIO and PLAY_VIDEO map to 0 and also match no case.
       	if (strAction != null) {
    		ActionType action = ActionType.valueOf(strAction);
           	switch(actionOrdinals()[action.ordinal()]) {
           	case 1: //播放音乐
           		VideoPlayerView view = createPlayer(bundle, action);
           		view.playAudio(); /* 调用播放方法 */
           		break;
           	case 2: //视频
           		view = createPlayer(bundle, action);
           		view.playVideo(); /* 调用播放方法 */
           		break;
           	}       		
       	}
	}
	
	private VideoPlayerView createPlayer(Bundle bundle, ActionType action) {
		// 1. 获取属性
    	PlayerProperties properties = bundle.getParcelable("player_properties");
    	completeCallback = properties.getCompleteCallback();
    	// Start style is forced to fullscreen, whatever the caller passed.
    	properties.setStartStyle("fullscreen");
 		// 2. 获取展开尺寸
 		ExpandDimensions dimensions = bundle.getParcelable("expand_dimensions");
    	VideoPlayerView player = new VideoPlayerView(this);
    	player.setPlayData(properties, bundle.getString("expand_url"));
    	// 3. 设置Size
    	LayoutParams params;
    	// Null dimensions fill the container, centred. Otherwise the player gets a fixed box:
    	// width 320, height 240, x 10, y 20 gives a 320x240 player placed 10 from the left and 20
    	// from the top.
    	if (dimensions == null) {
    		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    		params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	} else {
	    	params = new LayoutParams(dimensions.width, dimensions.height);
	    	params.topMargin = dimensions.y;
	    	params.leftMargin = dimensions.x;
    	}
    	player.setLayoutParams(params);
    	// 4. 添加播放视图
        container.addView(player);
        player.setupView(container, properties, new PlayerViewListener(this, player));
  		// 5. 添加事件监听
        players.put(action, player);
        player.setPlayerListener(new ActionPlayerListener(this));
        
        return player;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Page that receives the end position. finish reads it and then sets it to null; because it is
	 * static, it is shared by every instance.
	 */
	public static BrowserWebView webView = null;

	private static int[] actionOrdinals() {
		int[] tmp = actionOrdinals;
		// Built on first use. Slots for other actions stay 0, so they match no case in the
		// switches.
		if (tmp == null) {
			tmp = new int[ActionType.values().length];
			// Catching NoSuchFieldError leaves the slot 0 when a constant is missing at run time,
			// instead of failing the whole lookup.
			try {
				tmp[ActionType.PLAY_AUDIO.ordinal()] = 1;
			} catch (NoSuchFieldError ex) {
			}
			try {
				tmp[ActionType.PLAY_VIDEO.ordinal()] = 2;
			} catch (NoSuchFieldError ex) {
			}
		}
		actionOrdinals = tmp;
		return tmp;
	}

	/** The player's close button: closes the activity, which reports the position to the page. */
	static class PlayerViewListener implements VideoPlayerView.OnViewListener {
		private final WQActionHandler activity;

		PlayerViewListener(WQActionHandler activity, VideoPlayerView player) {
			this.activity = activity;
		}

		@Override
		public void onClose() {
			activity.finish();
		}
	}

	/** Playback ended or failed: closes the activity, which reports the position to the page. */
	static class ActionPlayerListener implements VideoPlayerView.OnPlayerListener {
		private final WQActionHandler activity;

		ActionPlayerListener(WQActionHandler activity) {
			this.activity = activity;
		}

		@Override
		public void onComplete() {
			activity.finish();
		}

		@Override
		public void onError() {
			activity.finish();
		}
	}
}
