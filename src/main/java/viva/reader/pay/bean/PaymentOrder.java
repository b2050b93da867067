/*
 * Holds the order data a payment provider needs, read by Gson. It carries either a single alipay
 * string or the WeChat order fields appid, partnerid, prepayid, package, noncestr, timestamp and
 * sign.
 */
package viva.reader.pay.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentOrder implements Serializable {
	/**
	 * The whole order is kept in one string rather than split into fields.
	 */
	private String alipay;
	private String appid;
	private String partnerid;
	private String prepayid;
	// The WeChat order names this "package", a Java keyword.
	@SerializedName("package")
	private String weChatPackage;
	private String noncestr;
	private String timestamp;
	private String sign;

	/**
	 * Applies to the whole class even though it is declared after the fields. It is static, so
	 * Gson neither reads nor writes it.
	 */
	private static final long serialVersionUID = 1L;
	public String getWeChatPackage() {
		return weChatPackage;
	}

	public String getAlipay() {
		return alipay;
	}

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
