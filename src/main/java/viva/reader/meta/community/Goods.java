package viva.reader.meta.community;

/**
 * A decoration a user wears on the avatar (the comment bean of the same name) with its status.
 */
public class Goods extends viva.reader.comment.bean.Goods {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared here, not in the comment bean. The setters below write the inherited id, type and
	 * img fields.
	 */
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
