/*
 * Holds a string id, icon URL and name, each set through a setter; only the id has a getter.
 */
package viva.reader.meta.article;

public class NewMeta_Brand_Mag {
	private String id;
	private String iconUrl;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}
}
