/*
 * Holds a named group of downloads: three text fields plus a list of Download objects, reached
 * through plain getters and setters. Two groups are equal when their textGroupName strings match;
 * text, textName and list play no part in equality.
 */
package viva.reader.download;

import java.util.ArrayList;

public class DownloadGroup {
	String textGroupName=null;
     String textName=null;
     String text=null;
     ArrayList<Download> list=null;
     
     public String getText() {
		return text;
	}
     public void setText(String text) {
		this.text = text;
	}
     public String getTextName() {
		return textName;
	}
     public void setTextName(String textName) {
		this.textName = textName;
	}
     public String getTextGrupName() {
		return textGroupName;
	}
     public void setTextGroupName(String textGrupName) {
		this.textGroupName = textGrupName;
	}
     public ArrayList<Download> getList() {
		return list;
	}
     public void setList(ArrayList<Download> list) {
		this.list = list;
	}

     @Override
     public boolean equals(Object o) {
    	 if (o instanceof DownloadGroup) {
				return  ((DownloadGroup)o).textGroupName.equals(this.textGroupName);
		}
		// For anything that is not a DownloadGroup, equality falls back to Object's identity
		// comparison.
		return super.equals(o);
     }
     
}
