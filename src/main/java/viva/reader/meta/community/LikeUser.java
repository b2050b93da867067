package viva.reader.meta.community;

/**
 * A user who liked a comment, with accessors over the fields of the comment bean of the same name.
 */
public class LikeUser extends viva.reader.comment.bean.LikeUser {
	private static final long serialVersionUID = 1L;

	/**
	 * These accessors read and write the uid, headIcon and status fields declared in the comment
	 * bean.
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
