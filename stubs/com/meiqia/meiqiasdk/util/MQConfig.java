// Stand-in for the Meiqia customer-service SDK (com.meiqia.meiqiasdk.util.MQConfig): chat screen options.
package com.meiqia.meiqiasdk.util;

public class MQConfig {
	public static boolean isShowClientAvatar;
}
