package com.evterio.onairlibrary;

/**
 * One definition a live video is offered in: its code and its display name.
 */
public class VideoClarity {

	/**
	 * Both fields are null until their setters are called.
	 */
	private String code;
	private String name;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
