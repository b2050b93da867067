/*
 * Read-only profile summary: level, head icon, title, status, the collect, comment, like, fans and
 * friends counts, a currency string and a feed share URL. The class has only getters, and nothing
 * in it assigns the fields.
 */
package viva.reader.meta.me;

public class UserPersonalInfo {
	private int lvl;
	private String headIcon;
	private String title;
	private int status;
	private int collectCount;
	private int commentCount;
	private int likeCount;
	private int fansCount;
	private int friendsCount;
	/**
	 * Kept as a String, unlike the int counts above it.
	 */
	private String currency;
	private String feedShareUrl;

	public int getLvl() {
		return lvl;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public String getTitle() {
		return title;
	}

	public int getStatus() {
		return status;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getFeedShareUrl() {
		return feedShareUrl;
	}
}
