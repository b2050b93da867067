/*
 * Serializable record for one sign-in submission: ids, picture and text content, author details,
 * and int flags and counts such as like and likeCount.
 */
package viva.reader.home.bean;

import java.io.Serializable;

public class DaySignSubmitListBean implements Serializable {
	
	public long id;
	public int uid;
	public String picUrl;
	public String createTime;
	
	public int isMine;
	public int isOriginal;
	public String content;
	public String desc;
	public String nickname;
	public String headIcon;
	public int isFollow;
	public long checkTime;
	public int type;
	public int like;
	public int likeCount;


	
}
