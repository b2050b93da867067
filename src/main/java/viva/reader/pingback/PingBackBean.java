/*
 * Carries one tracking event: four identifiers, a creation time and optional extra key-value
 * pairs. PingBackUtil turns it into a JSON record.
 */
package viva.reader.pingback;

public class PingBackBean {
	private String traceId;
	private String source;
	private String current;
	private String target;
	private long stamp;
	
	private PingBackExtra jsonBeanExtra;//扩展参数字段
	
	/**
	 * Null identifiers become empty strings, so the four getters never return null. The stamp is
	 * taken when the bean is constructed, not when the record is sent.
	 */
	public PingBackBean(String traceId , String source , String current, String target) {
		this.traceId = traceId==null?"":traceId;
		this.source = source==null?"":source;
		this.current = current==null?"":current;
		this.target = target==null?"":target;
		this.stamp = System.currentTimeMillis();
	}
	
	public String getTrace_id(){
		return traceId;
	}
	
	public String getSource(){
		return source;
	}
	
	public String getCurrent(){
		return current;
	}
	
	public String getTarget(){
		return target;
	}
	
	public long getStamp(){
		return stamp;
	}
	
	public PingBackExtra getJsonBeanExtra() {
		return jsonBeanExtra;
	}

	public void setJsonBeanExtra(PingBackExtra jsonBeanExtra) {
		this.jsonBeanExtra = jsonBeanExtra;
	}

	
}
