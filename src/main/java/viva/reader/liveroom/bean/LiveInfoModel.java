/*
 * Describes one live broadcast: ids, titles, times, counters, stream and record URLs, server
 * hosts, chat data and payment details. The JSON constructor reads every key with opt* calls, so
 * missing keys become defaults rather than errors. addData overwrites this instance from another
 * one, field by field, as an in-place refresh. Neither path assigns type, isRecodeVideo, tagId or
 * chatTabStatus. Both paths only ever set isPayVideo to true, never to false.
 */
package viva.reader.liveroom.bean;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.util.AndroidUtil;

public class LiveInfoModel implements Serializable {

	/**
	 * Fixed so serialized copies stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Hosts start as "" so a model built with the no-arg constructor holds no null host.
	 */
	public String liveBroadcastLoginHost = "";
	public String liveBroadcastRoomHost = "";
	public String liveBroadcastBarrageHost = "";
	public String liveBroadcastIMHost = "";
	public int isLiveTab;
	public int isChatTab;
	public String type;
	public boolean isRecodeVideo;// 是否是录播
	public String tagId;
	public String chatTabStatus;

	public LiveInfoModel() {}
	/**
	 * json must be non-null. Absent string keys become "" and absent numeric keys become 0.
	 */
	public LiveInfoModel(JSONObject json) {
        liveId = json.optString("id");
        liveTitle = json.optString("title");
        liveType = json.optInt("type");
        templateId = json.optInt("templateId");
        liveStartTime = json.optLong("startTime");
        liveEndTime = json.optLong("endTime");
        liveCoverUrl = json.optString("pic");
        isLiveTab = json.optInt("isLiveTab");
        isChatTab = json.optInt("isChatTab");
        totalNum = json.optInt("totalNum");
        onlineNum = json.optInt("onlineNum");
        bulletCurtain = json.optInt("bulletCurtain");
        status = json.optInt("status");
        weight = json.optInt("weight");
        editor = json.optString("editor");
        createTime = json.optLong("createTime");
        updateTime = json.optLong("updateTime");
        releaseTime = json.optLong("releaseTime");
        liveRoomType = json.optInt("liveRoomType");
        liveRoomId = json.optInt("liveRoomId");
        liveSrcUrl = json.optString("liveSrcUrl");
        liveUploadPath = json.optString("liveUploadPath");
        chatRoomId = json.optInt("chatRoomId");
        liveChannelId = json.optInt("liveChannelId");
        liveTemplateId = json.optInt("liveTemplateId");
        livePushUrl = json.optString("livePushUrl");
        liveHlsUrl = json.optString("liveHlsUrl");
        liveRtmpUrl = json.optString("liveRtmpUrl");
        liveOfflineUrl = json.optString("liveOfflineUrl");
        isFeed = json.optInt("isFeed");
        videoId = json.optString("videoId");
        // optDouble yields NaN, not 0, when the key is missing, so videoDuration can be NaN.
        videoDuration = json.optDouble("videoDuration");
        liveTaskId = json.optInt("liveTaskId");
        liveTaskStatus = json.optInt("liveTaskStatus");
        liveStatus = json.optInt("liveStatus");
        liveShareUrl = json.optString("liveShareUrl");
        chatToken = json.optString("chatToken");
        isFollowed = json.optInt("isFollowed");

        liveBroadcastLoginHost = json.optString("liveBroadcastLoginHost");
        liveBroadcastRoomHost = json.optString("liveBroadcastRoomHost");
        liveBroadcastBarrageHost = json.optString("liveBroadcastBarrageHost");
        liveBroadcastIMHost = json.optString("liveBroadcastIMHost");
        
        aliLiveHlsUrl = json.optString("aliLiveHlsUrl");
        aliLiveRtmpUrl = json.optString("aliLiveRtmpUrl");
        // The Ali duration is a long while videoDuration is a double. The Ali start and end values
        // are kept as strings, unlike the long liveStartTime and liveEndTime.
        aliVideoDuration = json.optLong("aliVideoDuration");
        aliRecordId = json.optString("aliRecordId");
        aliRecordUrl = json.optString("aliRecordUrl");
        aliLiveStart = json.optString("aliLiveStart");
        aliLiveEnd = json.optString("aliLiveEnd");

        // 支付相关
        priceVZ = AndroidUtil.getDouble(json.optString("priceVZ"));
        // Both prices arrive as strings and are converted through AndroidUtil.getDouble.
        priceRMB = AndroidUtil.getDouble(json.optString("priceRMB"));
        currencyType = json.optInt("currencyType");
        // Only exactly 1 counts as purchased. A missing key, 0 or 2 all give false.
        purchased = json.optInt("purchased") == 1;
        // Paid status depends on the RMB price alone. For example, priceRMB 0 with priceVZ 10
        // leaves isPayVideo false.
        if (priceRMB > 0) {
            isPayVideo = true;
        }
    }
	
	/**
	 * Copies object references, so the Strings are shared with info. isPayVideo is recomputed from
	 * the copied priceRMB, not copied. If this instance was already marked paid, it stays paid
	 * even when info has priceRMB 0.
	 */
	public void addData(LiveInfoModel info) {
		liveId = info.liveId;
        liveTitle = info.liveTitle;
        liveType = info.liveType;
        templateId = info.templateId;
        liveStartTime = info.liveStartTime;
        liveEndTime = info.liveEndTime;
        liveCoverUrl = info.liveCoverUrl;
        isLiveTab = info.isLiveTab;
        isChatTab = info.isChatTab;
        totalNum = info.totalNum;
        onlineNum = info.onlineNum;
        bulletCurtain = info.bulletCurtain;
        status = info.status;
        weight = info.weight;
        editor = info.editor;
        createTime = info.createTime;
        updateTime = info.updateTime;
        releaseTime = info.releaseTime;
        liveRoomType = info.liveRoomType;
        liveRoomId = info.liveRoomId;
        liveSrcUrl = info.liveSrcUrl;
        liveUploadPath = info.liveUploadPath;
        chatRoomId = info.chatRoomId;
        liveChannelId = info.liveChannelId;
        liveTemplateId = info.liveTemplateId;
        livePushUrl = info.livePushUrl;
        liveHlsUrl = info.liveHlsUrl;
        liveRtmpUrl = info.liveRtmpUrl;
        liveOfflineUrl = info.liveOfflineUrl;
        isFeed = info.isFeed;
        videoId = info.videoId;
        videoDuration = info.videoDuration;
        liveTaskId = info.liveTaskId;
        liveTaskStatus = info.liveTaskStatus;
        liveStatus = info.liveStatus;
        liveShareUrl = info.liveShareUrl;
        chatToken = info.chatToken;
        isFollowed = info.isFollowed;

        liveBroadcastLoginHost = info.liveBroadcastLoginHost;
        liveBroadcastRoomHost = info.liveBroadcastRoomHost;
        liveBroadcastBarrageHost = info.liveBroadcastBarrageHost;
        liveBroadcastIMHost = info.liveBroadcastIMHost;
        
        aliLiveHlsUrl = info.aliLiveHlsUrl;
        aliLiveRtmpUrl = info.aliLiveRtmpUrl;
        aliVideoDuration = info.aliVideoDuration;
        aliRecordId = info.aliRecordId;
        aliRecordUrl = info.aliRecordUrl;
        aliLiveStart = info.aliLiveStart;
        aliLiveEnd = info.aliLiveEnd;

        // 支付相关
        priceVZ = info.priceVZ;
        priceRMB = info.priceRMB;
        currencyType = info.currencyType;
        purchased = info.purchased;
        if (priceRMB > 0) {
            isPayVideo = true;
        }
	}
	
	/**
	 * 直播ID
	 */
	public String liveId;
    /**
     * 直播标题
     */
    public String liveTitle;
    /**
     * 直播类型
     */
    public int liveType;
    /**
     * 模板ID
     */
    public int templateId;
    /**
     * 开始时间
     */
    public long liveStartTime;
    /**
     * 结束时间
     */
    public long liveEndTime;
    /**
     * 直播封面图地址
     */
    public String liveCoverUrl;
    /**
     * 总参与人数
     */
    public int totalNum;
    /**
     * 在线人数
     */
    public int onlineNum;
    /**
     * 评论是否上墙
     */
    public int bulletCurtain;
    /**
     * 上下线标示
     */
    public int status;
    /**
     * 置顶标志
     */
    public int weight;
    /**
     * 编辑
     */
    public String editor;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 更新时间
     */
    public long updateTime;
    /**
     * 发布时间
     */
    public long releaseTime;
    /**
     * 直播间类型
     */
    public int liveRoomType;
    /**
     * Read from "liveRoomId" as an int, defaulting to 0 when absent.
     */
    public int liveRoomId;
    /**
     * 视频源地址
     */
    public String liveSrcUrl;
    /**
     * 视频上传路径
     */
    public String liveUploadPath;
    /**
     * 视频直播聊天室id
     */
    public int chatRoomId;
    /**
     * 视频直播频道id
     */
    public int liveChannelId;
    /**
     * 视频直播模板id
     */
    public int liveTemplateId;
    /**
     * 视频直播推流地址
     */
    public String livePushUrl;
    /**
     * m3u8直播流地址
     */
    public String liveHlsUrl;
    /**
     * rtmp直播流地址
     */
    public String liveRtmpUrl;
    /**
     * 视频直播离线文件路径
     */
    public String liveOfflineUrl;
    
    public String aliLiveHlsUrl;
    public String aliLiveRtmpUrl;
    public long aliVideoDuration;
    public String aliRecordId;
    public String aliRecordUrl;
    public String aliLiveStart;
    public String aliLiveEnd;

    /**
     * An int flag read from "isFeed", 0 when absent.
     */
    public int isFeed;
    
    public String videoId;
    public double videoDuration;
    
    public int liveTaskId;
    public int liveTaskStatus;

    public int liveStatus;
    
    public String liveShareUrl;
    public String chatToken;

	/**
	 * An int flag from "isFollowed", not a boolean, so callers compare it numerically.
	 */
	public int isFollowed;



    /**
     * 视频付费钻石
     */
    public double priceVZ;
    /**
     * 人民币价格
     */
    public double priceRMB;
    /**
     * 付费货币类型
     */
    public int currencyType;
    /**
     * 是否已付过费
     */
    public boolean purchased;
    /**
     * 是否付费视频
     */
    public boolean isPayVideo;


}
