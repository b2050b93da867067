/*
 * Serializable comment record with public fields, which callers may read and write directly; the
 * accessors cover only a few of them, such as id, name and uid.
 */
package viva.reader.meta;

import java.io.Serializable;

public class CommentModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Int fields hold 0 and String fields hold null until something assigns them.
	 */
	public int lvl;
	public String name;
	public String fsid;
	public String id;
	public int uid;
	public int action;
	public String content;
	public String contentMeta;
	public int position;
	public int publish;
	public String title;
	public String nickName;
	public String source;
	public String tagId;
	public String type;
	public String magId;
	public String pageNo;

	public void setAction(int action) {
		this.action = action;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFsid(String fsid) {
		this.fsid = fsid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
