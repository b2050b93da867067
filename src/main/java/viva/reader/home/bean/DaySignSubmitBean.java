/*
 * Serializable page of DaySignSubmitListBean entries with two long timestamps, ot and nt.
 */
package viva.reader.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DaySignSubmitBean implements Serializable {
	
	public long ot;
	public long nt;
	
	public ArrayList<DaySignSubmitListBean> list;
}
