/*
 * Integer codes for the pay package: COUPONS_ACTION values label user actions such as reading,
 * sharing or registering, and PAY_SALE values label the pricing scope a coupon applies to.
 */
package viva.reader.pay;

public class CouponsConfig {

	public static final int COUPONS_ACTION_READ = 1;// 阅读
	public static final int COUPONS_ACTION_SHARE = 5; // 分享
	public static final int COUPONS_ACTION_COMMENT = 3;// 评论

	public static final int COUPONS_ACTION_PURCHASE = 20; //消费
	public static final int COUPONS_ACTION_LOGIN = 21;  //登陆
	public static final int COUPONS_ACTION_REGISTER = 25;  //注册
	public static final int COUPONS_ACTION_UPDATE_CLIENT = 26; //客户端升级
	
	
	/**
	 * Values 1 to 4 pair magazine or column pricing with store-wide or single-item use; 5 to 7 are
	 * broader scopes.
	 */
	public static final int PAY_SALE_MAG_ALL_COUPON = 1;//杂志定价全场可用
	public static final int PAY_SALE_MAG_SIMPLE_COUPON = 2;//杂志定价单品可用
	
	public static final int PAY_SALE_CLASS_ALL_COUPON= 3;//专栏定价全场可用
	public static final int PAY_SALE_CLASS_SIMPLE_COUPON = 4;//专栏定价单品可用
	
	public static final int PAY_SALE_COUPON = 5;//全场通用
	
	public static final int PAY_SALE_MAG_COUPON = 6;   //杂志可用
	public static final int PAY_SALE_CLASS_COUPON = 7;   //专栏可用
	

}
