/*
 * Serializable bean for like data: a like count, a liked flag and the list of LikeUser entries,
 * each with a plain getter and setter.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

public class LikeInfo implements Serializable {
	private int likeCount;
	private boolean liked;
	/**
	 * Null until setLikeUser is called, so getLikeUser can return null even when likeCount is
	 * above 0.
	 */
	private List<LikeUser> likeUser;

	public boolean getLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public List<LikeUser> getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(List<LikeUser> likeUser) {
		this.likeUser = likeUser;
	}
}
