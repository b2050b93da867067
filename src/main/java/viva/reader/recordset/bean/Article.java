/*
 * Plain bean of one article, with getters and a few setters. list holds further Article beans of
 * the same type, so a pack is an Article whose list carries its members. check is a flag that only
 * this bean's setter changes.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article the user created or collected, as listed by the server (read by Gson); a pack of
 * articles carries them in list.
 */
public class Article implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private int type;
	private String title;
	private String desc;
	private String img;
	private String url;
	private String editurl;
	private String author;
	private long time;
	private int status;
	private int hot;
	private int commentCount;
	private String videoUrl;
	private int videoDuration;
	/**
	 * Null unless filled. The entries are themselves Articles, so they may carry lists of their
	 * own.
	 */
	private ArrayList<Article> list;
	/**
	 * False until setCheck is called; no other member here reads or writes it.
	 */
	private boolean check;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEditurl() {
		return editurl;
	}

	public void setEditurl(String editurl) {
		this.editurl = editurl;
	}

	public String getAuthor() {
		return author;
	}

	public long getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getHot() {
		return hot;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public ArrayList<Article> getList() {
		return list;
	}

	public void setList(ArrayList<Article> list) {
		this.list = list;
	}
}
