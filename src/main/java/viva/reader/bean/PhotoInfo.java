/*
 * Serializable record of one photo: its absolute path plus the public isChecked field, which the
 * isChecked and setChecked accessors read and write directly.
 */
package viva.reader.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isChecked;
	public int num;
	public boolean isYT;
	private String path_absolute;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		this.isChecked = checked;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
}
