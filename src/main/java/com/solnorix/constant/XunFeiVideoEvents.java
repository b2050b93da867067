/*
 * A playback time point and the report URLs that belong to it.
 */
package com.solnorix.constant;

import java.io.Serializable;
import java.util.ArrayList;

public class XunFeiVideoEvents implements Serializable {

	//道过的节点时间 上报方式均同 TrackingEvents
	public long time;
	public ArrayList<String> action;
}
