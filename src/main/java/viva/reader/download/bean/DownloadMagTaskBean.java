/*
 * A serializable record of one download task, holding a name, a type, a limit and a count.
 */
package viva.reader.download.bean;

import java.io.Serializable;

/**
 * 下载任务对应的内部实体
 */
public class DownloadMagTaskBean implements Serializable{
	public String name;
	public int limit,count;
	public int type;

}
