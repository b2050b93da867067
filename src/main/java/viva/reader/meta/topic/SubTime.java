/*
 * Serializable holder for three long values (oldtime, newtime and time), each exposed through a
 * plain getter and setter with no validation or derived logic.
 */
package viva.reader.meta.topic;

import java.io.Serializable;

public class SubTime implements Serializable{
	
	private static final long serialVersionUID = 13456768998765L;
	public long getOldtime() {
		return oldtime;
	}
	public void setOldtime(long oldtime) {
		this.oldtime = oldtime;
	}
	public long getNewtime() {
		return newtime;
	}
	public void setNewtime(long newtime) {
		this.newtime = newtime;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	private long oldtime;
	private long newtime;
	private long time;
	
}
