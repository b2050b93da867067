package viva.reader.classlive.bean;

import java.io.Serializable;

/**
 * A student's free trial-class work: its video, cover, length, number of replies and the student
 * who made it.
 */
public class FreeTestClassBean implements Serializable {
	public long id;
	public String title;
	public String headImg;
	public String videoUrl;
	public int duration;
	public int repliesNum;
	public StudentBean UserInfo;

	public long getId() {
		return id;
	}

	/**
	 * Never returns null: a missing title or video URL comes back as "", while getHeadImg returns
	 * its field as it is.
	 */
	public String getTitle() {
		return title == null ? "" : title;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getVideoUrl() {
		return videoUrl == null ? "" : videoUrl;
	}

	public int getDuration() {
		return duration;
	}

	public int getRepliesNum() {
		return repliesNum;
	}

	public StudentBean getUserInfo() {
		return UserInfo;
	}
}
