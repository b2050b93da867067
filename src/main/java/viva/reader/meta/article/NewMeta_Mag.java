/*
 * Holds five string values for a magazine entry, namely caption, download type, id, image and list
 * URL, each filled through its own setter.
 */
package viva.reader.meta.article;

public class NewMeta_Mag {
	private String caption;
	private String downType;
	private String id;
	private String img;
	private String listUrl;

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDownType(String downType) {
		this.downType = downType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setListUrl(String listUrl) {
		this.listUrl = listUrl;
	}
}
