/*
 * Plain holder filled through setters. PhotoFolderAdapter shows name_album as the row title, loads
 * path_absolute as the cover file when it is non-null, and shows the size of list as the count, or
 * 0 for a null list.
 */
package viva.reader.bean;

import java.util.ArrayList;

/**
 * A photo album on the device: its name, its folder and its photos.
 */
public class AlbumInfo {
	private String name_album;
	private String path_absolute;
	private ArrayList<PhotoInfo> list;
	private boolean check;

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getName_album() {
		return name_album;
	}

	public void setName_album(String name_album) {
		this.name_album = name_album;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public ArrayList<PhotoInfo> getList() {
		return list;
	}

	public void setList(ArrayList<PhotoInfo> list) {
		this.list = list;
	}

	public boolean isCheck() {
		return check;
	}
}
