/*
 * Ranking row holding an id, user id, nickname, score text, description and serial number. The
 * getters turn missing text into display text rather than returning null.
 */
package com.solnorix.player.model;

import viva.reader.util.StringUtil;

public class VivaPhbScore {
	public VivaPhbScore(long id, long uid, String nickName, String score,String desc,
			int serial) {
		super();
		this.id = id;
		this.uid = uid;
		this.nickName = nickName;
		this.score = score;
		this.desc = desc;
		this.serial = serial;
	}

	public long id;
	public long uid;
	public String nickName;
	public String score;
	public String desc;
	public int serial;
	/**
	 * A two-character name comes back with two spaces between its characters, so "ab" becomes "a
	 * b". Longer names are returned as they are, and an empty name (per StringUtil.isEmpty) gives
	 * an empty string.
	 */
	public String getNickName() {
		if (!StringUtil.isEmpty(nickName)) {
			if (nickName.length() == 2) {
				return nickName.charAt(0) + "  " + nickName.charAt(1);
			}
			return nickName;
		} else {
			return "";
		}
	}
	
	/**
	 * An empty score is replaced with a fixed Chinese placeholder string, so the caller always
	 * gets something to show.
	 */
	public String getScore() {
		if (!StringUtil.isEmpty(score)) {
			return score;
			} else {
			return "暂未打分";
		}
	}

	public String getDesc() {
		if (!StringUtil.isEmpty(desc)) {
			return desc;
		} else {
			return "";
		}
	}
}
