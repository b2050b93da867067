/*
 * Holds a payment request's answer: order id and status, payment type, the provider order data and
 * a list of the user's account entries. All of these are read through getters only.
 */
package viva.reader.pay.bean;

import java.io.Serializable;
import java.util.List;

public class PayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderId;
	private int orderStatus;
	private int paymentType;
	private PaymentOrder paymentOrder;
	/**
	 * May be null or empty. Each entry carries its own currencyType and its amount as text.
	 */
	private List<UserAccountInfo> userAccountInfo;

	public String getOrderId() {
		return orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public PaymentOrder getPaymentOrder() {
		return paymentOrder;
	}

	public List<UserAccountInfo> getUserAccountInfo() {
		return userAccountInfo;
	}
}
