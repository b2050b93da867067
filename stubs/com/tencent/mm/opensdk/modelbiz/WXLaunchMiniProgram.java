// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram): opens a mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {
	public static final class Req extends BaseReq {
		/**
		 * Only the release type here; the SDK also defines test and preview.
		 */
		public static final int MINIPROGRAM_TYPE_RELEASE = 0;

		public String userName;
		public String path;
		public int miniprogramType;
	}
}
