/*
 * Holds one coupon: name, type, discount, limits, validity period and the object it applies to.
 * The selected flag is the only field with a setter. The class is Serializable with a fixed
 * serialVersionUID, so an instance can be put into an Intent or a Bundle.
 */
package viva.reader.pay.bean;

import java.io.Serializable;

public class CouponsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	/**
	 * The only numeric amount. discount, amountLimit, useLimit and objDiscountAmount stay text and
	 * must be parsed before they are compared.
	 */
	private double discountAmount;
	private String discount;
	private String amountLimit;
	private String useLimit;
	private String useDateType;
	/**
	 * Validity start and end are kept as longs. Nothing in this class fixes their unit, and
	 * useDateType sits beside them as text.
	 */
	private long useStartDate;
	private long useEndDate;
	private String objId;
	private String objName;
	private String objUrl;
	private String objDiscountAmount;
	/**
	 * Choice state kept on the client. It is not transient, so a serialized copy keeps it.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public String getDiscount() {
		return discount;
	}

	public String getAmountLimit() {
		return amountLimit;
	}

	public String getUseLimit() {
		return useLimit;
	}

	public String getUseDateType() {
		return useDateType;
	}

	public long getUseStartDate() {
		return useStartDate;
	}

	public long getUseEndDate() {
		return useEndDate;
	}

	public String getObjId() {
		return objId;
	}

	public String getObjName() {
		return objName;
	}

	public String getObjUrl() {
		return objUrl;
	}

	public String getObjDiscountAmount() {
		return objDiscountAmount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
