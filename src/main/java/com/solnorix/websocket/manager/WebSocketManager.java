/*
 * Runs a live-broadcast chat session over STOMP on a WebSocket. It covers host setup, an HTTP
 * login that returns a session id, a socket connection that sends that id as a cookie, room
 * subscriptions, HTTP message history, and sending text, image, emoji and gift messages. One
 * shared instance holds the Stomp client, the current subscription and the connection flag, which
 * the subscribe, send and disconnect methods all read. Network work runs on a five-thread pool,
 * and results arrive through listener callbacks on those threads. The expected call order is
 * configLiveBroadcast, login, connect with the returned session id, then subscrip and the send
 * methods; logout ends the pool and drops the instance.
 */
package com.solnorix.websocket.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import cn.fullstacks.websocket.ListenerSubscription;
import cn.fullstacks.websocket.ListenerWSNetwork;
import cn.fullstacks.websocket.Stomp;
import cn.fullstacks.websocket.Subscription;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.websocket.callbacks.LoginStatus;
import com.solnorix.websocket.callbacks.OnConnectListener;
import com.solnorix.websocket.callbacks.OnLoginListener;
import com.solnorix.websocket.callbacks.OnMessageRequestListener;
import com.solnorix.websocket.callbacks.OnReconnectListener;
import com.solnorix.websocket.callbacks.OnSendMessageListener;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.callbacks.RequestStatus;
import com.solnorix.websocket.callbacks.SendStatus;
import com.solnorix.websocket.model.Message;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

import viva.reader.util.MD5Util;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

/**
 * WebSocket管理类
 * <p>提供websocket地址配置、登陆、连接、关闭、订阅房间消息、发送消息功能</p>
 * @see {@link ListenerSubscription}
 */
public class   WebSocketManager {
	private static final String TAG = "WebSocketManager";
	/**
	 * The shared instance. getInstance creates it lazily and logout clears it, so the next
	 * getInstance call builds a new one.
	 */
	private static WebSocketManager sInstance;
	/**
	 * One Gson parser, reused by the room, shot and history callbacks.
	 */
	private static Gson mGson;
	private Stomp mStomp;
	/**
	 * The room subscription made by subscrip. disconnect uses its id to unsubscribe before it
	 * closes the client.
	 */
	private Subscription mSubscription;
	/**
	 * Set true only on connect state 1, and false on states 3 and 4 and in disconnect. connect,
	 * subscribeShotSocket and reconnect all read it.
	 */
	private boolean mIsConnected = false;
	/**
	 * Holds the session cookie. connect builds it, and every send passes it along with each frame.
	 */
	private Map<String,String> mHeaders;
	private static Context mContext;
	/**
	 * Bound to the looper of the thread that first creates the manager. It runs the 15-second
	 * connect timeout, and logout clears it.
	 */
	private Handler mHandler = new Handler();
	private OnReconnectListener mReconnectListener;
	private ExecutorService fixedThreadPool;
	/**
	 * The last message delivered on the room topic. An incoming message equal to it is dropped,
	 * and disconnect resets it.
	 */
	private Message mLastMessage = null;
	/**
	 * Duplicate filter for the shot subscription, kept apart so the room stream and the shot
	 * stream never suppress each other's messages.
	 */
	private Message mLastShotMessage = null;
	/**
	 * True while a connect attempt has had no state callback yet. Any onState call clears it, so
	 * the timeout stays silent once the socket has answered.
	 */
	private boolean isOrNotTimeOut = true;


	private WebSocketManager(Context context) {
		// Stored in a static field because the static getNetState needs a context for its network
		// checks.
		mContext = context;
		fixedThreadPool = Executors.newFixedThreadPool(5);
	}

    public void setReconnectListener(OnReconnectListener listener){
		this.mReconnectListener = listener;
	}

	/**
	 * Builds the instance only on the first call, so later contexts are ignored. Every call still
	 * refreshes mLastNetState, which reconnect compares against.
	 */
	public static WebSocketManager getInstance(Context context) {
		if(sInstance == null){
			sInstance = new WebSocketManager(context);
		}
		if(mGson == null){
			mGson = new Gson();
		}
		// Records "NONE", "WIFI" or "CELLAR" as the baseline network state for reconnect.
		VivaPlayerConfigUtil.mLastNetState = getNetState();
		return sInstance;
	}

	/**
	 * Stores the four hosts in shared config. login, connect and requestMessageList stop early
	 * when the host they need is empty.
	 */
	public void configLiveBroadcast(String mLiveBroadcastLoginHost,String mLiveBroadcastRoomHost,String mLiveBroadcastIMHost,String mLiveBroadcastBarrageHost){
		VivaPlayerConfigUtil.mLiveBroadcastLoginHost = mLiveBroadcastLoginHost;
		VivaPlayerConfigUtil.mLiveBroadcastRoomHost = mLiveBroadcastRoomHost;
		VivaPlayerConfigUtil.mLiveBroadcastIMHost = mLiveBroadcastIMHost;
		VivaPlayerConfigUtil.mLiveBroadcastBarrageHost = mLiveBroadcastBarrageHost;
		//设置弹幕服务器地址
		VivaPlayerInstance.setBarrageHost(mLiveBroadcastBarrageHost);
	}

	public void login(final String userId, final String appId, final String version, final String loginToken, final OnLoginListener listener){
	    VivaLog.e(TAG, "login()");
		// userId, appId, version and the login host are required; a missing one gives
		// PARAM_INVALID right away. loginToken is optional.
		if(StringUtil.isNullOrEmpty(userId) || StringUtil.isNullOrEmpty(appId) || StringUtil.isNullOrEmpty(version)
				|| StringUtil.isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastLoginHost)){
			if(listener != null) listener.onFail(LoginStatus.PARAM_INVALID);
			return;
		}

		//判断网络是否正常
		if(!NetworkUtils.isNetworkAvailable(mContext) && listener != null) {
			listener.onFail(LoginStatus.NETWORK_UNAVAILABLE);
			return;
		}

		VivaLog.e(TAG, "login()_start()");
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userId",userId);
					jsonObject.put("appId",appId);
					if(!StringUtil.isNullOrEmpty(loginToken)) {
						jsonObject.put("token",loginToken);
					}else{
						// With no token passed in, a token is built by encodeAppToken. trim strips
						// the trailing newline that Base64.DEFAULT adds.
						jsonObject.put("token",encodeAppToken().trim().toString());
					}
					jsonObject.put("version",version);
					result =  CustomeHttpClient.sendHttpRequestByHttpClientPost(mContext, VivaPlayerConfigUtil.mLiveBroadcastLoginHost,jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}

				VivaLog.e(TAG, "login()_start()_result="+result.toString());
				if(!StringUtil.isNullOrEmpty(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws when "sessionId" is absent, and the catch turns that
						// into NORMAL_INVALID. A present but blank value takes the else branch
						// with the same status.
						String sessionId = jsonObject.getString("sessionId");
						if(!StringUtil.isNullOrEmpty(sessionId)){
                            if(listener != null){
								VivaLog.e(TAG, "login()_success()="+sessionId);
                                listener.onSuccess(sessionId);
                            }
						}else{
                            if(listener != null) {
								VivaLog.e(TAG, "login()_onfail()_LoginStatus.NORMAL_INVALID");
								listener.onFail(LoginStatus.NORMAL_INVALID);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(listener != null) listener.onFail(LoginStatus.NORMAL_INVALID);
					}
				}else{
					if(listener != null) {
						VivaLog.e(TAG, "login()_onfail()_LoginStatus.NORMAL_INVALID");
						listener.onFail(LoginStatus.NORMAL_INVALID);
					}
				}

			}
		});
	}


	/**
	 * 获取连接
	 * @param sessionId 通过登陆获取的sessionId
	 * @param listener 连接结果监听器
	 */
	public void connect(final String sessionId,final OnConnectListener listener){
		// Returns silently, with no callback, when the session id or the room host is empty.
		if(StringUtil.isNullOrEmpty(sessionId) || StringUtil.isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastRoomHost)){
			return;
		}

		//避免重复调用导致的异常
		if(mIsConnected) return;

		VivaLog.e(TAG, "connect()");

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				mIsConnected = false;
				mHeaders = new HashMap<>();
				// The login session id authenticates the socket as a SESSION cookie. The same map
				// is reused by send, sendEmjoi and sendGift.
				mHeaders.put("Cookie", "SESSION=" + sessionId);
				
				mStomp = new Stomp(VivaPlayerConfigUtil.mLiveBroadcastRoomHost, mHeaders, new ListenerWSNetwork() {
					@Override
					public void onState(int state) {
						isOrNotTimeOut = false;
						VivaLog.e(TAG, "State="+state);
						// States 4 and 3 fall through to one disconnect branch, and state 1
						// reports success. Any other state only clears the timeout flag.
						switch (state) {
							case 4:
								//NetWork Error
							case 3:
								//UnExpected shutdown
                                VivaLog.e(TAG, "listener="+mIsConnected);
								if(listener != null) {
									mIsConnected = false;
									VivaLog.e(TAG  ,"onDisconnect()_mIsConnected="+mIsConnected);
									listener.onDisconnect();
								}
								break;
							case 1: // Connect
								if(listener != null) {
									mIsConnected = true;
									VivaLog.e(TAG  ,"CONNECTED_Success()_mIsConnected="+mIsConnected);
									listener.onSuccess();
								}
								break;
							default:
								break;
						}
					}
				});
				// Armed right before connect, after the listener exists. Any later state callback
				// clears it.
				isOrNotTimeOut = true;
				mStomp.connect();
				// Example: with no state callback within 15000 ms and no connection, onFail fires.
				// If state 3 arrives at 5 s, onDisconnect fires instead, and this check does
				// nothing because the flag is false.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						VivaLog.e(TAG, "postDelayed()_mIsConnected="+mIsConnected);
						if(!mIsConnected && listener != null && isOrNotTimeOut) {
							listener.onFail();
						}
					}
				}, 15*1000);
			}
		});
	}

	/**
	 * 订阅房间消息
	 * @param roomId 房间号
	 * @param listener 订阅结果监听器
	 * @see {@link ListenerSubscription}
	 */
	public void subscrip(final int roomId, final OnSubscriptionListener listener){
		// Returns with no callback for room 0, a null listener or a missing Stomp client, so
		// connect must have run first.
		if(roomId == 0 || listener == null || mStomp == null) return;

		//订阅消息
		mSubscription = new Subscription(String.format("/topic/chat/room/%s", roomId), new ListenerSubscription() {
			@Override
			public void onMessage(Map<String, String> headers, String body) {
				VivaLog.e(TAG, "onMessage()_body="+body.toString());
				// An empty body is reported as a null message rather than skipped.
				if(StringUtil.isNullOrEmpty(body)) {listener.onMessage(null);return;}
				try {
					Message message = mGson.fromJson(body, new TypeToken<Message>(){}.getType());
					if(message == null) return;

					// Only consecutive repeats are filtered, using Message.equals. A, A, B
					// delivers A and B, while A, B, A delivers all three.
					if(mLastMessage != null){
						//若为同一条消息则直接返回不进行处理
						if(message.equals(mLastMessage)) return;
					}
					mLastMessage = message;
					listener.onMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
					VivaLog.e(TAG  , "onMessage()_message=null");
					// A body that fails to parse reaches the listener as null, the same signal as
					// an empty body.
					listener.onMessage(null);
				}
			}
		});
		// The listener object is built on the caller's thread, but the subscribe call itself runs
		// on the pool.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if(mStomp != null) mStomp.subscribe(mSubscription);
			}
		});
	}

	/**
	 * 请求消息列表，对于更多的消息列表提供首次请求
	 * @param context 上下文
	 * @param roomId 房间号
	 * @param lastId 最近id
	 * @param limit 请求数量
	 * @param deleted 是否已删除
	 * @param listener 请求结果监听器
	 */
	public void requestMessageList(final Context context, final int roomId, final String roomType, final int lastId, final int limit, final boolean deleted, final OnMessageRequestListener listener){
		// A null context, room 0 or empty roomType gives PARAM_INVALID. A null listener simply
		// returns.
		if(context == null || roomId == 0 || StringUtil.isNullOrEmpty(roomType)) {
			if(listener != null){
                listener.onFail(RequestStatus.PARAM_INVALID);
            }
			return;
		}

		//判断当前网络是否可用
		if(!NetworkUtils.isNetworkAvailable(mContext) && listener != null) {
			listener.onFail(RequestStatus.NETWORK_UNAVAILABLE);
			return;
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String response = "";
				try {
					// lastId 0 asks for the first page, with no lastId parameter. Room 7, lastId
					// 120, limit 20, deleted false gives
					// "{IMHost}/7/message?roomType=…&lastId=120&limit=20&deleted=false".
					if(lastId != 0){
						response =  CustomeHttpClient.sendHttpRequestByHttpClientGet(context, String.format(VivaPlayerConfigUtil.mLiveBroadcastIMHost+"/%s/message?roomType=%s&lastId=%d&limit=%d&deleted=%b", roomId, roomType,lastId, limit ,deleted), null,null);
					}else{
						response =  CustomeHttpClient.sendHttpRequestByHttpClientGet(context, String.format(VivaPlayerConfigUtil.mLiveBroadcastIMHost+"/%s/message?roomType=%s&limit=%d&deleted=%b", roomId, roomType, limit ,deleted), null,null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty response and an empty list both give EMPTY. Only a JSON parse error
				// gives NORMAL_INVALID.
				if(!StringUtil.isNullOrEmpty(response)){
					//请求成功,开始解析数据
					try {
						List<Message> messageList =  mGson.fromJson(response, new TypeToken<List<Message>>(){}.getType());
						if(messageList != null && messageList.size() != 0){
							listener.onSuccess(messageList);
						}else{
                            if(listener != null) listener.onFail(RequestStatus.EMPTY);
						}

					} catch (Exception e1) {
						e1.printStackTrace();
                        if(listener != null) listener.onFail(RequestStatus.NORMAL_INVALID);
					}
				}else{
                    if(listener != null) listener.onFail(RequestStatus.EMPTY);
				}
			}
		});

			
	}

	/**
	 * 发送消息
	 * @param roomId 房间号
	 * @param content 消息内容
	 * @param file 图片消息文件
	 * @param listener 发送结果监听器
	 */
	public void send(final int roomId, final String content, final Message refer, final File file, final OnSendMessageListener listener, final VivaOnAirVideo video){
		VivaLog.e(TAG, "SEND()------------roomId="+roomId+",content="+content);
		// Nothing is sent without a listener, because every outcome is reported through it.
		if(listener == null) return;
		//判断网络是否正常
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			listener.onFail(SendStatus.NETWORK_UNAVAILABLE);
			return;
		}
		
		//验证参数
		if(roomId == 0) {
			VivaLog.e(TAG, "SEND()----onfail--------roomId==0");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}
		// Needs text, an image file, or both; only a message with neither is rejected.
		if(StringUtil.isNullOrEmpty(content) && file == null){
			VivaLog.e(TAG, "SEND()----onfail--------content==''");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}


		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean result = true;
				try {
					JSONObject jsonObject = new JSONObject();
					
					jsonObject.put("roomId",roomId);
					jsonObject.put("content",content);
					// The player position is attached only when the video status is exactly
					// "STOPPED".
					if(video != null && "STOPPED".equals(video.videoStatus)){
						jsonObject.put("position", VivaPlayerInstance.getCurrentPosition());
					}
					// The file goes through ImageUtils.getBitmap with 720 and 1280, is decoded and
					// converted to a string for "image". A file that does not exist is left out
					// without an error.
					if(file != null && file.exists()){
						String messageImage = ImageUtils.bitmapToString(BitmapFactory.decodeStream(ImageUtils.getBitmap(file, 720, 1280)));
						jsonObject.put("image", messageImage);
					}

					// A reply reference is sent as {"id": …}, and only when the referenced id is
					// positive.
					if(refer != null && refer.id > 0){
						JSONObject referObject = new JSONObject();
						referObject.put("id", refer.id);
						jsonObject.put("refer",referObject);
					}

					// Success here only means mStomp.send returned without throwing. If connect
					// never ran, mStomp is null, the call throws, and the listener gets
					// NORMAL_INVALID.
					mStomp.send("/app/chat/room/message", mHeaders, jsonObject.toString());

					
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

				if(!result){
					listener.onFail(SendStatus.NORMAL_INVALID);
				}else{
					listener.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 发送表情信息
	 * @param roomId 房间号
	 * @param messageImagePackageId 表情包id，为空时提交失败
	 * @param messageImageId 表情id，为空时提交失败
	 * @param listener 发送结果监听器
	 */
	public void sendEmjoi(final int roomId , final Message refer, final String messageImagePackageId, final String messageImageId, final OnSendMessageListener listener, final VivaOnAirVideo video){
		if(listener == null) return;
		//判断网络是否正常
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			listener.onFail(SendStatus.NETWORK_UNAVAILABLE);
			return;
		}
		
		//验证参数
		if(roomId == 0) {
			VivaLog.e(TAG, "SEND()----onfail--------roomId==0");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}
		// Both the package id and the emoji id must be non-empty; otherwise the send fails with
		// PARAM_INVALID.
		if(StringUtil.isNullOrEmpty(messageImagePackageId) || StringUtil.isNullOrEmpty(messageImageId)){
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean result = true;
				try {
					JSONObject jsonObject = new JSONObject();
                    jsonObject.put("roomId",roomId);
                    // The body carries messageImage true plus the two ids, with no content field.
                    // It uses the same destination as text and gifts.
                    jsonObject.put("messageImage",true);
                    jsonObject.put("messageImagePackageId",messageImagePackageId);
                    jsonObject.put("messageImageId",messageImageId);
					if(video != null && "STOPPED".equals(video.videoStatus)){
						jsonObject.put("position", VivaPlayerInstance.getCurrentPosition());
					}

					if(refer != null && refer.id > 0){
						JSONObject referObject = new JSONObject();
						referObject.put("id", refer.id);
						jsonObject.put("refer",referObject);
					}
					mStomp.send("/app/chat/room/message", mHeaders, jsonObject.toString());

					
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

				if(!result){
					listener.onFail(SendStatus.NORMAL_INVALID);
				}else{
					listener.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 发送礼物信息
	 * @param roomId 房间号
	 * @param listener 发送结果监听器
	 */
	public void sendGift(final int roomId,final boolean messageGift ,final long messageGiftId, final String messageGiftName ,final String messageGiftUrl ,final String messageGiftAnimatedUrl, final OnSendMessageListener listener, final VivaOnAirVideo video){
		if(listener == null) return;
		//判断网络是否正常
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			listener.onFail(SendStatus.NETWORK_UNAVAILABLE);
			return;
		}
		
		//验证参数
		if(roomId == 0) {
			VivaLog.e(TAG, "SEND()----onfail--------roomId==0");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}
		// Only the gift URL is checked. A null name or animated URL is dropped from the JSON,
		// because JSONObject.put with a null value removes the key.
		if(StringUtil.isNullOrEmpty(messageGiftUrl)){
			VivaLog.e(TAG, "SEND()----onfail--------messageGiftUrl==''");
			listener.onFail(SendStatus.PARAM_INVALID);
			return;
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				boolean result = true;
				try {
					JSONObject jsonObject = new JSONObject();
                    jsonObject.put("roomId",roomId);
                    jsonObject.put("messageGift",messageGift);
                    jsonObject.put("messageGiftId",messageGiftId);
                    jsonObject.put("messageGiftName",messageGiftName);
                    jsonObject.put("messageGiftUrl",messageGiftUrl);
                    jsonObject.put("messageGiftAnimatedUrl",messageGiftAnimatedUrl);
					if(video != null && "STOPPED".equals(video.videoStatus)){
						jsonObject.put("position", VivaPlayerInstance.getCurrentPosition());
					}
                    
                    // Logs the full gift payload before sending it.
                    VivaLog.e(TAG  , "sendGift()--------jsonObject="+jsonObject.toString());
                    
					mStomp.send("/app/chat/room/message", mHeaders, jsonObject.toString());

					
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

				if(!result){
					listener.onFail(SendStatus.NORMAL_INVALID);
				}else{
					listener.onSuccess();
				}
			}
		});
	}

	/**
	 * 断开连接释放资源
	 */
	public void disconnect(){
		// Runs on the pool after any tasks queued before it. Unsubscribe comes before closing the
		// client. mStomp is then nulled so subscrip stops, and mIsConnected is reset so connect
		// can run again.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					VivaLog.e(TAG,"disconnect()");
					if(mStomp != null){
						VivaLog.e(TAG,"mStom != null");
						// Unsubscribes only when the subscription has a non-empty id. Otherwise it
						// is left and the client is just closed.
						if(mSubscription != null && !StringUtil.isNullOrEmpty(mSubscription.getId())){
							VivaLog.e(TAG,"unsubscribe()");
							mStomp.unsubscribe(mSubscription.getId());
							mSubscription = null;
						}
						VivaLog.e(TAG,"disconnect()");
						mStomp.disconnect();
						mStomp = null;
						mIsConnected = false;
					}

					// Resetting the filter means the first message after a reconnect is not
					// dropped as a repeat of the old session's last message.
					if(mLastMessage != null) mLastMessage = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void logout(){
		VivaLog.e(TAG,"logout()_start");
		//删除所有将要执行的任务
		mHandler.removeCallbacksAndMessages(null);
		// Queued before shutdown. ExecutorService.shutdown still runs tasks already submitted, so
		// the unsubscribe and close still happen.
		disconnect();
		//销毁此线程池，并且无法再执行任务
		fixedThreadPool.shutdown();
		fixedThreadPool = null;
		mReconnectListener = null;
		// This object can no longer run pool tasks after this. The next getInstance builds a fresh
		// manager.
		sInstance = null;
		VivaLog.e(TAG,"logout()_end");
	}

	/**
	 * Never creates an instance. Returns null before the first getInstance and after logout.
	 */
	public static WebSocketManager getWebSocket() {
		return sInstance;
	}

	/**
	 * Fires onReconnect only when the recorded state was "NONE", the network is now available and
	 * the socket is not connected. It never writes the new state itself, so mLastNetState leaves
	 * "NONE" only when getInstance runs again.
	 */
	public void reconnect() {
		if(!NetworkUtils.isNetworkAvailable(mContext)) {
			VivaPlayerConfigUtil.mLastNetState = "NONE";
			return;
		}
		String currentNetState = AppConfigUtils.getNet(mContext);
		if(StringUtil.isNullOrEmpty(currentNetState)) {
			VivaPlayerConfigUtil.mLastNetState = "NONE";
			return;
		}

		//网络没有切换
		if (!VivaPlayerConfigUtil.mLastNetState.equals("NONE")) return;

		if(mReconnectListener != null) {
			//websocket断开连接则重新连接
			if (!mIsConnected) {
				mReconnectListener.onReconnect();
				return;
			}
		}
	}

	/**
	 * "NONE" when the network is down or its type is empty, "WIFI" only for an exact "WIFI" from
	 * getNet, and "CELLAR" for anything else.
	 */
	private static String getNetState(){
		if(!NetworkUtils.isNetworkAvailable(mContext)) return "NONE";
		String currentNetState = AppConfigUtils.getNet(mContext);
		if(StringUtil.isNullOrEmpty(currentNetState)) return  "NONE";
		if(currentNetState.equals("WIFI")) return "WIFI";
		else return "CELLAR";
	}

	/**
	 * 对AppToken进行加密
	 */
	private String encodeAppToken() {

		// The plaintext is the current millisecond timestamp followed by its MD5 digest from
		// MD5Util. It is then DES-encrypted with a fixed key and Base64-encoded.
		String time = String.valueOf(System.currentTimeMillis());
		String md5Token = MD5Util.getMD5(time);
		String text = time + md5Token;
		String encodedToken = "";
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());// 密钥
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// A bare "DES" transformation uses the provider's default mode and padding.
			Cipher cipher = Cipher.getInstance("DES");// 名称为 DES 的 Cipher ，具有加密和解密功能
			cipher.init(Cipher.ENCRYPT_MODE, securekey, random);// 加密模式
			byte[] bt = cipher.doFinal(text.getBytes());// 进行加密，返回加密后的数据
			encodedToken = Base64.encodeToString(bt, Base64.DEFAULT);// 将加密后的数据编码成字符串
			if(StringUtil.isNullOrEmpty(encodedToken)){
				encodedToken = "";
			}
		} catch (Exception e) {
			// On any failure the method returns the empty string, and login sends that as the
			// token.
			e.printStackTrace();
		}

		return encodedToken;
	}

	/**
	 * Returns the barrage host from configLiveBroadcast, or whatever the shared config holds
	 * before it runs.
	 */
	public String getLiveBroadcastBarrageHost() {
		return VivaPlayerConfigUtil.mLiveBroadcastBarrageHost;
	}

	public boolean subscribeShotSocket(int liveRoomId, long startTimestamp, final OnSubscriptionListener listener) {
		// Returns false without subscribing unless connected. True means only that the subscribe
		// task was queued.
		if(!mIsConnected) return false;

		// Room 42 with start 1000 gives "/topic/chat/room/42?start=1000".
		String shotSubscription = String.format("/topic/chat/room/%s?start=%s",liveRoomId,startTimestamp);

		// Not stored in mSubscription, so disconnect does not unsubscribe it by id.
		final Subscription shotSubscriptionEntity = new Subscription(shotSubscription, new ListenerSubscription() {
			@Override
			public void onMessage(Map<String, String> headers, String body) {
				if(StringUtil.isNullOrEmpty(body)) {listener.onMessage(null);return;}
				try {
					Message message = mGson.fromJson(body, new TypeToken<Message>(){}.getType());
					// Only messages whose type is exactly "MESSAGE" reach the listener. Other
					// types are dropped without a callback.
					if(message == null || StringUtil.isNullOrEmpty(message.type) || !message.type.equals("MESSAGE")) return;

					if(mLastShotMessage != null){
						//若为同一条消息则直接返回不进行处理
						if(message.equals(mLastShotMessage)) return;
					}
					mLastShotMessage = message;
					listener.onMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onMessage(null);
				}
			}
		});

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				//订阅消息
				if(mStomp != null) mStomp.subscribe(shotSubscriptionEntity);
			}
		});

		return true;



	}
}
