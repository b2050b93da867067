/*
 * Serializable result for one magazine: id, titles, cover, download flag and counts, vb prices,
 * type and its task list.
 */
package viva.reader.download.bean;

import java.io.Serializable;
import java.util.List;

public class DownloadMagVerifyBean implements Serializable{
	public String magId;
	public String title,subTitle;
	public String coverImgUrl,coverImgPath;
	public int downloadable,downloadCount,downloadLimit;
	public double vb;
	public double buyVb;
	public int buyVbCount;
	public int type;
	public List<DownloadMagTaskBean> tasks;
}
