/*
 * Serializable holder of one authorization record: a type, a share id, a token and a refresh
 * token, a time, a name, an image and a code. All of it is set and read through plain accessors
 * with no validation.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class AuthorizeModel implements Serializable {
	/**
	 * A fixed serialization id keeps stored copies loadable as long as the fields keep compatible
	 * types.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private String share_id;
	private String token;
	private String refreshToke;
	/**
	 * time is a long stored exactly as given; the class neither checks nor converts it.
	 */
	private long time;
	private String name;
	private String image;
	private String code;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefreshToke() {
		return refreshToke;
	}

	public void setRefreshToke(String refreshToke) {
		this.refreshToke = refreshToke;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
