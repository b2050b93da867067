package viva.reader.meta.me;

/**
 * Read-only bean with a name, icon, description and URL; only getters exist and nothing in the
 * class assigns the fields.
 */
public class RecommendSoftModel {
	private String name;
	private String icon;
	private String desc;
	private String url;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}
}
