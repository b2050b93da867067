package viva.reader.meta.community;

/**
 * The author of a dynamic-feed comment, with accessors over the fields of the comment bean of the
 * same name.
 */
public class CommunityUser extends viva.reader.comment.bean.CommunityUser {
	/**
	 * Fixed so that serialized instances stay readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	public int getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}
}
