/*
 * Holds one account entry of a user: the user id, an int currency type and the amount. The amount
 * is kept as text, so it is never rounded here.
 */
package viva.reader.pay.bean;

import java.io.Serializable;

public class UserAccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private int currencyType;
	private String amount;

	public String getUserId() {
		return userId;
	}

	public int getCurrencyType() {
		return currencyType;
	}

	public String getAmount() {
		return amount;
	}
}
