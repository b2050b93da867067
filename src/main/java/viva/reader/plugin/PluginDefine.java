package viva.reader.plugin;

/**
 * 插件页面使用的接口地址
 */
public class PluginDefine {

	/** 口袋杂志接口地址，与 HttpAddressUtil.SERVER_DOMAIN_NAME_URL 同为发布时配置的域名 */
	public static final String URL_API_MAGSHOW = "https://magshow.reader.example";
}
