package viva.reader.meta.me;

import java.io.Serializable;

public class MyLuckyGuyModel implements Serializable{
	private static final long serialVersionUID = 8644576192271674286L;
	private String luckyUrl;
	private int code;
	/**
	 * Plain holder for a URL and a code; no parsing or checking is done here.
	 */
	public MyLuckyGuyModel(String luckyUrl, int code){
		this.luckyUrl = luckyUrl;
		this.code = code;
	}
	public String getLuckyUrl() {
		return luckyUrl;
	}
	public void setLuckyUrl(String luckyUrl) {
		this.luckyUrl = luckyUrl;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

}
