/*
 * Lists of report URLs grouped by playback event, plus timed play events; serializable so the
 * object can be persisted or passed along.
 */
package com.solnorix.constant;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackingEvents implements Serializable {

	//开始 暂停 恢复 重播 声音开关 曝光
	public ArrayList<String> creativeView;
	public ArrayList<String> pause;
	public ArrayList<String> resume;
	public ArrayList<String> replay;
	public ArrayList<String> mute;
	public ArrayList<String> unmute;
	public ArrayList<XunFeiVideoEvents> play;
}
