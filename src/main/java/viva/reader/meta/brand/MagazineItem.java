/*
 * Holds one magazine issue, built either from a JSON object or from a TopicItem, with getters and
 * setters for each field. The JSON constructor reads keys with opt getters and turns image and
 * link paths into absolute URLs through DataTools. Prices arrive as strings and are stored as
 * doubles parsed by AndroidUtil.getDouble, both in the JSON constructor and in the price setters.
 * The TopicItem constructor maps that item's generic fields onto magazine fields and fixes type
 * and vmagtype at 2.
 */
package viva.reader.meta.brand;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DataTools;
import viva.reader.util.StringUtil;

/** 
 * 杂志实体类
 */

public class MagazineItem implements Serializable  {

	private static final long serialVersionUID = 3551397591234733192L;
	
	private int brandId;
	private int nodeId;
	private int pv;
	private int realSize;
	private int type;
	private int vmagtype;
	private String caption; //杂志名称
	private String brandName;
	private String brandPeriod;
	private String nodeName;
	private String img;
	private String mimg;
	private String bimg;
	private String desc;
	private String size;
	private String downType;
	private String url;
	private String id;
	private long time;
	private int hot;
	private double price;//小杂志的购买金钱币
	private int currencyType;//小杂志的购买货币类型
	private int purchased;//是否已经购买
	private int downloadable;//是否能下载
	private double priceRMB;//人民币
	private int newCorner;//更新状态
	/**
	 * Read this as a number. setPriceRMB takes text and stores the double that
	 * AndroidUtil.getDouble parses from it.
	 */
	public  double getPriceRMB() {
		return priceRMB;
	}
	public void setPriceRMB(String priceRMB) {
		this.priceRMB = AndroidUtil.getDouble(priceRMB);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getBrandid() {
		return brandId;
	}
	public void setBrandid(int brandid) {
		this.brandId = brandid;
	}
	public int getNodeid() {
		return nodeId;
	}
	public void setNodeid(int nodeid) {
		this.nodeId = nodeid;
	}
	public int getPv() {
		return pv;
	}
	public void setPv(int pv) {
		this.pv = pv;
	}
	public int getRealsize() {
		return realSize;
	}
	public void setRealsize(int realsize) {
		this.realSize = realsize;
	}


	public String getCatpion() {
		return caption;
	}
	public void setCatpion(String catpion) {
		this.caption = catpion;
	}
	public String getBrandname() {
		return brandName;
	}
	public void setBrandname(String brandname) {
		this.brandName = brandname;
	}
	public String getBrandperiod() {
		return brandPeriod;
	}
	public void setBrandperiod(String brandperiod) {
		this.brandPeriod = brandperiod;
	}
	public String getNodename() {
		return nodeName;
	}
	public void setNodename(String nodename) {
		this.nodeName = nodename;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getMimg() {
		return mimg;
	}
	public void setMimg(String mimg) {
		this.mimg = mimg;
	}
	public String getBimg() {
		return bimg;
	}
	public void setBimg(String bimg) {
		this.bimg = bimg;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDowntype() {
		return downType;
	}
	public void setDowntype(String downtype) {
		this.downType = downtype;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getVmagtype() {
		return vmagtype;
	}
	public void setVmagtype(int vmagtype) {
		this.vmagtype = vmagtype;
	}
	
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public double getPrice() {
		return price;
	}
	/**
	 * Takes the price as text rather than a number; the stored value is whatever
	 * AndroidUtil.getDouble returns for that string.
	 */
	public void setPrice(String price) {
		this.price = AndroidUtil.getDouble(price);
	}
	public int getCurrencyType() {
		return currencyType;
	}
	public void setCurrencyType(int currencyType) {
		this.currencyType = currencyType;
	}
	public int getDownloadable() {
		return downloadable;
	}
	public void setDownloadable(int downloadable) {
		this.downloadable = downloadable;
	}
	public int getPurchased() {
		return purchased;
	}
	public void setPurchased(int purchased) {
		this.purchased = purchased;
	}
	
	public int getNewCorner() {
		return newCorner;
	}
	public void setNewCorner(int newCorner) {
		this.newCorner = newCorner;
	}
	/**
	 * Leaves every number at 0 and every string at null, for callers that fill the item through
	 * the setters.
	 */
	public MagazineItem(){
		
	}
	/**
	 * obj must be non-null. Fields read directly with optString get an empty string for a missing
	 * key rather than null.
	 */
	public MagazineItem(JSONObject obj) {
		id = obj.optString("id");
		caption = obj.optString("caption");
		brandId = obj.optInt("brandId");
		brandName = obj.optString("brandName");
		brandPeriod = obj.optString("brandPeriod");
		nodeId = obj.optInt("nodeId");
		nodeName  = obj.optString("nodeName");
		// These optional keys are guarded by has(), so an absent key keeps 0 instead of being
		// parsed from an empty string.
		if (obj.has("price")) {
			price = AndroidUtil.getDouble(obj.optString("price"));
		}
		if (obj.has("currencyType")) {
			currencyType = obj.optInt("currencyType");
		}
		// Only img, mimg, bimg and url pass through DataTools.getAbsoluteUrl. Every other string
		// is stored as sent.
		img = DataTools.getAbsoluteUrl(obj.optString("img"));
		mimg = DataTools.getAbsoluteUrl(obj.optString("mimg"));
		bimg =DataTools.getAbsoluteUrl( obj.optString("bimg"));
	    pv = obj.optInt("pv");			
		time = obj.optLong("time");
		desc = obj.optString("desc");
		realSize = obj.optInt("realSize");
		size =    obj.optString("size");
		downType = obj.optString("downType");
		url = DataTools.getAbsoluteUrl(obj.optString("url"));	
		vmagtype = obj.optInt("vmagtype");
		type = obj.optInt("type");
		hot = obj.optInt("hot");
		if (obj.has("purchased")) {
			purchased = obj.optInt("purchased");
		}
		if (obj.has("downloadable")) {
			downloadable = obj.optInt("downloadable");
		}
		if(obj.has("priceRMB")){
			priceRMB = AndroidUtil.getDouble(obj.optString("priceRMB"));
		}
		if (obj.has("newCorner")) {
			newCorner = obj.optInt("newCorner");
		}
		
	}
	/**
	 * video must be non-null. Several magazine fields are taken from TopicItem fields with
	 * unrelated names, such as brandName from getSource and downType from getImage02.
	 */
	public MagazineItem(TopicItem video){
		price = video.getPrice();
		currencyType =video.getCurrencyType();
		img = video.getImg();
		brandName = video.getSource();
		nodeId = video.getSubCount();//虚拟节点Id
		nodeName = video.getImage03();//虚拟节点Name
		url = video.getFileurl();
		downType = video.getImage02();
		time = video.getTime();
		desc = video.getDesc();
		// Integer.valueOf throws NumberFormatException when ext is non-empty but not a decimal
		// integer. For example, "34" sets brandId to 34, while "12a" throws out of the
		// constructor.
		if(!StringUtil.isEmpty(video.getExt())){
			brandId = Integer.valueOf((video.getExt()));
		}
		// The id is the text before the first colon: "1024:3" gives "1024", and ":5" gives an
		// empty string. "::" splits into zero parts because trailing empty strings are dropped, so
		// the length check leaves id null. Without a colon, id is the whole url, or null.
		if(video.getUrl()!=null&&video.getUrl().contains(":")){
			String[] urls = video.getUrl().split(":");
			if(urls.length>0){
				id = urls[0];
			}
		}else{
			id = video.getUrl();
		}
		bimg = video.getBigimg();
		mimg = video.getMimg();
		brandPeriod = video.getSubtitle();
		caption = video.getTitle();
		// Every item built from a TopicItem gets type 2 and vmagtype 2, whatever the source item
		// holds.
		type = 2;
		vmagtype = 2;
		purchased = video.getPurchased();
		downloadable = video.getDownloadable();
		priceRMB = video.getPriceRMB();
		newCorner = video.getNewCorner();
		
	}
	/**
	 * The text leaves out price, currencyType, purchased, downloadable, priceRMB and newCorner.
	 */
	@Override
	public String toString() {
		return "MagazineItem{brandId=" + brandId
				+ ", nodeId=" + nodeId + ", pv=" + pv + ", realSize="
				+ realSize + ", type=" + type + ", vmagtype=" + vmagtype
				+ ", caption='" + caption + "', brandName='" + brandName
				+ "', brandPeriod='" + brandPeriod + "', nodeName='" + nodeName
				+ "', img='" + img + "', mimg='" + mimg + "', bimg='" + bimg
				+ "', desc='" + desc + "', size='" + size + "', downType='"
				+ downType + "', url='" + url + "', id='" + id + "', time=" + time
				+ ", hot="+ hot + "}";
	}
}
