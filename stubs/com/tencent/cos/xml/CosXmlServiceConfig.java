// Stand-in for Tencent COS (com.tencent.cos.xml.CosXmlServiceConfig): app id, region and scheme of the COS service.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
	private CosXmlServiceConfig() {
	}

	/**
	 * Setters are ignored here, unlike the SDK's builder.
	 */
	public static class Builder {
		public Builder isHttps(boolean https) {
			return this;
		}

		public Builder setAppidAndRegion(String appId, String region) {
			return this;
		}

		public Builder setDebuggable(boolean debuggable) {
			return this;
		}

		public CosXmlServiceConfig builder() {
			return new CosXmlServiceConfig();
		}
	}
}
