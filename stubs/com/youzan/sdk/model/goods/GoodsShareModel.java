// Stand-in for the Youzan shop SDK (com.youzan.sdk.model.goods.GoodsShareModel): share data of a shop page.
package com.youzan.sdk.model.goods;

public class GoodsShareModel {
	private String link;
	private String imgUrl;
	private String desc;
	private String title;

	public String getLink() {
		return link;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getTitle() {
		return title;
	}
}
