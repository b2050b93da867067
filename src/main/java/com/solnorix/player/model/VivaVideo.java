/*
 * Serializable video entry carrying playback source, cover, duration and title, plus the on-screen
 * rectangle and index stored by setIndexMessage and ranking-score data. setScores appends one
 * VivaPhbScore per call to a lazily created list, and also keeps a copy as phbScore when the row
 * belongs to the viewer. setPhbScore replaces that entry with one that has no score and serial 0.
 * getSerial and the isXgz checks read these fields to decide display state.
 */
package com.solnorix.player.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VivaVideo implements Serializable{


	public String videoSource;
	public String videoCoverUrl;

	public long videoDuration;
	public String sVideoDuration;

	public String videoTitle;

	public int xPosition;
	public int yPosition;
	public int width;
	public int height;
	public int position;

	public int limitNum;
	public int passNum;
	public String keyTitle;
	public boolean isGradeView;
	public ArrayList<VivaVideo> arrayList;

	public VivaPhbScore phbScore;
	public int activity;
	public String params;
	public int score;// 分数信息

	public ArrayList<VivaPhbScore> scores;

	/**
	 * An activity value of 6 is what isXgz tests for. A score of 1 or -1 is one of the two results
	 * tested by isXgzPass and isXgzNoPass, so any other score, such as the default 0, is neither.
	 */
	private static final int XGZ_VIDEO_TYPE = 6;
	private static final int XGZ_SCORE_PASS = 1;
	private static final int XGZ_SCORE_NO_PASS = -1;

	public VivaVideo() {

	}


	public VivaVideo(String videoSource, String videoCoverUrl, long videoDuration, String videoTitle, String keyTitle) {
		super();
		this.videoSource = videoSource;
		this.videoCoverUrl = videoCoverUrl;
		this.videoDuration = videoDuration;
		this.videoTitle = videoTitle;
		this.keyTitle = keyTitle;
	}

	public VivaVideo(String videoSource, String videoCoverUrl, long videoDuration, String videoTitle) {
		super();
		this.videoSource = videoSource;
		this.videoCoverUrl = videoCoverUrl;
		this.videoDuration = videoDuration;
		this.videoTitle = videoTitle;
	}


	public void setIndexMessage(int x, int y, int width, int height, int position) {
		this.xPosition = x;
		this.yPosition = y;
		this.width = width;
		this.height = height;
		this.position = position;
	}

	/**
	 * The list is created on first use, so scores stays null until the first call, and repeated
	 * calls with the same values add duplicate rows. When MyId equals uid, a second VivaPhbScore
	 * with the same values becomes phbScore, so changing one object does not change the other.
	 */
	public void setScores(long sId, long uid, String nickName, String score, String desc,
			int serial, long MyId) {
		if (scores == null) {
			scores = new ArrayList<VivaPhbScore>();
		}
		VivaPhbScore vivaPhbScore = new VivaPhbScore(sId, uid, nickName, score,desc,
				serial);
		if (MyId == uid) {
			this.phbScore = new VivaPhbScore(sId, uid, nickName, score,desc,
					serial);
		}
		scores.add(vivaPhbScore);
	}

	public void setPhbScore(long id, long uid, String nickName) {
		this.phbScore = new VivaPhbScore(id, uid, nickName, null,null, 0);
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	/**
	 * Returns false when no own entry exists. It is also false after setPhbScore, because that
	 * passes serial 0.
	 */
	public boolean getSerial() {
		if (phbScore == null) {
			return false;
		}
		return phbScore.serial != 0;
	}

	public boolean isXgz() {
		return activity == XGZ_VIDEO_TYPE;
	}

	public boolean isXgzPass() {
		return score == XGZ_SCORE_PASS;
	}

	public boolean isXgzNoPass() {
		return score == XGZ_SCORE_NO_PASS;
	}

	@Override
	public String toString() {
		return "VivaVideo{" +
				"videoSource='" + videoSource + '\'' +
				", videoCoverUrl='" + videoCoverUrl + '\'' +
				", videoDuration=" + videoDuration +
				", sVideoDuration='" + sVideoDuration + '\'' +
				", videoTitle='" + videoTitle + '\'' +
				", xPosition=" + xPosition +
				", yPosition=" + yPosition +
				", width=" + width +
				", height=" + height +
				", position=" + position +
				", keyTitle='" + keyTitle + '\'' +
				", isGradeView=" + isGradeView +
				", arrayList=" + arrayList +
				", phbScore=" + phbScore +
				", activity=" + activity +
				", params='" + params + '\'' +
				", scores=" + scores +
				'}';
	}
}
