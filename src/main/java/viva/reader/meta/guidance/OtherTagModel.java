/*
 * Serializable bean for a tag with an id, name, description, two icon strings and the list of
 * Subscription entries under it, all accessed through plain getters and setters.
 */
package viva.reader.meta.guidance;

import java.io.Serializable;
import java.util.List;

import viva.reader.meta.guidance.Subscription;

public class OtherTagModel implements Serializable {
	private int id;
	private String name;
	private String desc;
	private String icon1;
	private String icon2;
	/**
	 * Null until setSubscriptionList is called. The setter stores the given list itself, so
	 * changes made to it elsewhere show through the getter.
	 */
	private List<Subscription> subscriptionList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public List<Subscription> getSubscriptionList() {
		return subscriptionList;
	}

	public void setSubscriptionList(List<Subscription> subscriptionList) {
		this.subscriptionList = subscriptionList;
	}
}
