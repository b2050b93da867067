package viva.reader.app;

/**
 * 应用配置：分享平台的 key 与分享图片路径取自 ShareConfig
 */
public class AppConfig implements ShareConfig {

	/** 微信 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/** 本应用为畅读（支付类型取 1、2） */
	public static final boolean IS_VIVA_READER = true;
}
