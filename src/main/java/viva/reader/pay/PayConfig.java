/*
 * Shared payment constants: payment method codes, callback result codes, order types, order
 * statuses, currency and page types, and VIP billing period letters. getTextPayFunction turns a
 * payment method code into the label shown to the user.
 */
package viva.reader.pay;

public class PayConfig {


	/**
	 * 支付方式类型 0-钻石、喵钻,1、5--微信，2、6--支付宝
	 * */
	public static final int PAYMENTTYPE_VB_OR_VZ = 0;
	/**
	 * Codes 1 and 5 share one label, as do 2 and 6; getTextPayFunction maps each pair to a single
	 * text.
	 */
	public static final int PAYMENTTYPE_WX = 1;
	public static final int PAYMENTTYPE_ZFB = 2;
	public static final int PAYMENTTYPE_WX_SANXING = 5;
	public static final int PAYMENTTYPE_ZFB_SANXING = 6;
	
	//以下是支付的回调结果
	public static final int RESULT_FILE_CODE_ONE=8000;
	public static final int RESULT_FILE_CODE_TWO=4000;
	public static final int RESULT_FILE_CODE_THREE=5000;
	public static final int RESULT_FILE_CODE_FOUR=6001;
	public static final int RESULT_FILE_CODE_FIVE=6002;
	public static final int RESULT_FILE_CODE_SIX=6004;
	public static final int RESULT_SUCCESS_CODE=200;     //支付成功
	public static final int RESULT_SUCCESS_STATUS=9000;
	
	//以下是微信支付的回调结果
	public static final int RESULT_WX_PAYMENT_SUCCESS =0;//支付成功
	public static final int RESULT_WX_PAYMENT_FAIL =-1;//支付失败
	public static final int RESULT_WX_PAYMENT_CANCEL =-2;//用户取消
	
	public static final String MAG_VIP_PAY_FUNCTION_ORDINARY_MOTH="M";        //  普通包月缴费
	public static final String MAG_VIP_PAY_FUNCTION_CONTINUOUS_MOTH="LM";   //  连续包月缴费
	public static final String MAG_VIP_PAY_FUNCTION_QUARTER="S";          //  季度缴费
	public static final String MAG_VIP_PAY_FUNCTION_YEARS="Y";           //  年度缴费
	
	
	
	
	//文字支付类型
	public static String getTextPayFunction(int payType){
		
		// Starting empty means an unknown code such as 3 returns "" rather than null. Example: 5
		// falls through with 1 to "微信".
		String typeText="";
		switch (payType) {
		case  PAYMENTTYPE_VB_OR_VZ:
			typeText="V钻";
			break;
		case  PAYMENTTYPE_WX:
		case  PAYMENTTYPE_WX_SANXING:
			typeText="微信";
			break;
		case  PAYMENTTYPE_ZFB:
		case  PAYMENTTYPE_ZFB_SANXING:
			typeText="支付宝";
			break;
		default:
			break;
		}
		
		return typeText;
		
	}

	//订单类型
	public static final int ORDERTYPE_ARTICLE = 2;
	public static final int ORDERTYPE_CHANGE = 5;//兑换商品
	public static final int ORDERTYPE_RECORD = 3; //直播打赏
	
	public static final int ORDERTYPE_BRING = 6;
	/**
	 * Order type values are not in numeric order, and ORDERTYPE_ONLINE_CLASS (26) is declared
	 * further down among the currency types.
	 */
	public static final int OREDERTYPE_DS = 1; //点赞
	public static final int ORDERTYPE_RECHENGE = 8; //充值
	public static final int ORDERTYPE_READARTICLE_AWARD= 10; //阅读文章
	public static final int ORDERTYPE_TOPIC_BET_ON_BLUE = 11; //话题投注蓝方
	public static final int ORDERTYPE_TOPIC_BET_ON_RED = 12; //话题投注红方
	public static final int ORDERTYPE_TOPIC_BET_ON_AWARD = 13; //话题投注获得奖品
	public static final int ORDERTYPE_VIP_GIVING = 20; //会员赠书
	public static final int ORDERTYPE_MAG_DONWLOAD_BUY_NUM= 14; //杂志下载购买次数

	
	
	
	//0: 未支付 1:支付成功 2: 未支付成功
	public static final int ORDERSTATUS_NO_PAY = 0;
	public static final int ORDERSTATUS_SUCCESS = 1;
	public static final int ORDERSTATUS_UNSUCCESS = 2;

	
	/**
	 * Currency values 1 to 3 match PAGE_TYPE_CRASH, PAGE_TYPE_VZ and PAGE_TYPE_VB; page type 0
	 * selects all.
	 */
	public static final int CURRENCYTYPE_CRASH = 1;
	public static final int CURRENCYTYPE_VZ = 2;
	public static final int CURRENCYTYPE_VB = 3;
	public static final int ORDERTYPE_ONLINE_CLASS = 26;
	
	public static final int PAGE_TYPE_ALL = 0; //默认全部
	public static final int PAGE_TYPE_CRASH = 1; //人民币
	public static final int PAGE_TYPE_VZ = 2; //喵钻
	public static final int PAGE_TYPE_VB = 3; //喵疙瘩
	public static final int PAGE_TYPE_RECHARGE_VZ = 21; //充值喵钻
}
