package viva.reader.meta.me;

import java.io.Serializable;

/**
 * Serializable, immutable pair of an int code and a URL string, set once by the constructor and
 * read through two getters.
 */
public class VShoppingModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private String url;

	public VShoppingModel(int code, String url) {
		this.code = code;
		this.url = url;
	}

	public int getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}
}
