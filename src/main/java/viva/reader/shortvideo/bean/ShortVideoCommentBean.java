/*
 * Mutable bean of one comment on a short video: author id, nickname, portrait and user type, the
 * text and time, and two int counters for likes. quote holds the quoted comment as another bean of
 * the same type, so quoted comments can nest.
 */
package viva.reader.shortvideo.bean;

import java.io.Serializable;

public class ShortVideoCommentBean implements Serializable {
	private long id;
	private long uid;
	private String nickname;
	private String portrait;
	private int userType;
	private String content;
	private long time;
	private int like;
	private int likeCount;
	/**
	 * Null unless set; its own quote field may point further down the chain.
	 */
	private ShortVideoCommentBean quote;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public ShortVideoCommentBean getQuote() {
		return quote;
	}

	public void setQuote(ShortVideoCommentBean quote) {
		this.quote = quote;
	}
}
