/*
 * Holds one income or payout record. It is Serializable with a fixed serialVersionUID of 1, so a
 * stored or passed copy stays readable while the fields do not change.
 */
package viva.reader.mine.bean;

import java.io.Serializable;

public class InComeDetailRecordsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderId;
	private int orderType;
	private String description;
	/**
	 * Kept as text, so no rounding happens here. Parse it before doing any arithmetic.
	 */
	private String amount;
	private int currencyType;
	private long createDate;

	public String getOrderId() {
		return orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getDescription() {
		return description;
	}

	public String getAmount() {
		return amount;
	}

	public int getCurrencyType() {
		return currencyType;
	}

	public long getCreateDate() {
		return createDate;
	}
}
