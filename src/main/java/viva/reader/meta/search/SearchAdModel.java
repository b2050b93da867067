/*
 * Read-only bean with an id, an ad string and a show URL; only getters exist and nothing in the
 * class assigns the fields.
 */
package viva.reader.meta.search;

public class SearchAdModel {
	private String id;
	private String ad;
	private String showurl;

	public String getId() {
		return id;
	}

	public String getAd() {
		return ad;
	}

	public String getShowurl() {
		return showurl;
	}
}
