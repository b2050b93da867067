/*
 * A serializable pair of a banner position and an AdData instance. It is built whole through the
 * two-argument constructor or filled one field at a time.
 */
package viva.reader.meta.topic;

import com.solnorix.model.AdData;

import java.io.Serializable;

public class ChannelBannerData implements Serializable{
	private Integer position;
	private AdData adData;

	public ChannelBannerData(Integer position, AdData adData) {
		super();
		this.position = position;
		this.adData = adData;
	}

	public ChannelBannerData() {
		super();
	}

	/**
	 * getPositon and setAdPositon have different names but read and write the same position field,
	 * which may be null because it is a boxed Integer.
	 */
	public Integer getPositon() {
		return position;
	}

	public void setAdPositon(Integer adPositon) {
		this.position = adPositon;
	}

	public AdData getAdData() {
		return adData;
	}

	public void setAdData(AdData adData) {
		this.adData = adData;
	}
	
	
}
