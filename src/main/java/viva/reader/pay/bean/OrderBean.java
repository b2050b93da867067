/*
 * Holds an order id and its int status. It is Serializable but declares no serialVersionUID, so
 * Java derives one from the class's shape.
 */
package viva.reader.pay.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
	private String orderId;
	private int orderStatus;

	public String getOrderId() {
		return orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}
}
