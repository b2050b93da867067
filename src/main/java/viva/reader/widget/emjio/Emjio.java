/*
 * Serializable emoticon entry: image id, image resource id, package id.
 */
package viva.reader.widget.emjio;

import java.io.Serializable;

public class Emjio implements Serializable {
	public String messageImageId;
	public int resId;
	public String messageImagePackageId;
}
