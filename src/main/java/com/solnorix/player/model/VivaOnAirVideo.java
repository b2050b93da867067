/*
 * Plain serializable data holder for one live-room video: room id and type, title and cover,
 * live-stream and recorded-playback addresses with their start and end values, status, source,
 * owner, portrait and landscape sizes, and flags. It has no behaviour, so callers read and write
 * the public fields directly.
 */
package com.solnorix.player.model;

import java.io.Serializable;

public class VivaOnAirVideo implements Serializable{

	public int videoRoomId;
	public int liveRoomType;

	public String videoTitle;
	public String videoCoverUrl;

	//ali ！实时流地址
	public String aliLiveHlsUrl;
	public String aliLiveRtmpUrl;
	public long aliLiveStart;
	public long aliLiveEnd;

	//ali ! 录播地址
	public String aliRecordUrl;
	public String aliVideoDuration;
	public String aliRecordId;


	public String videoStatus;
	public String videoDuration;
	public String videoShotUrl;
	public String videoSource;
	public long videoStartTime;
	public long videoEndTime;
	public String userId;
	//竖屏宽高
	public int videoPWidth;
	public int videoPHeight;
	//横屏宽高
	public int videoLWidth;
	public int videoLHeight;
	//是否是录播视频
	public boolean isRecodeVideo;

	public boolean isShotDefaultOpen;
}
