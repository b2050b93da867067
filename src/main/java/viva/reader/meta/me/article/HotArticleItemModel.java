/*
 * Holds one article entry: titles, image links and sizes, brand and node details, counts and
 * sizes. It is built from a single JSON object plus a template number chosen by the caller. The
 * only constructor copies 28 keys through the setters with opt getters. Absent keys therefore
 * leave 0 for numbers and an empty string for text instead of throwing. The rest of the class is
 * plain accessors with no validation.
 */
package viva.reader.meta.me.article;

import org.json.JSONObject;

public class HotArticleItemModel {
    private int id;
    private int stypeid;
    private int action;
    private int brandid;
    private int nodeId;
    private int hot;
    private int piccount;
    private int pv;
    private int imgwidth;
    private int imgheight;
    /**
     * The only field not filled from JSON. It comes from the constructor argument or from
     * setTemplate.
     */
    private int template;
    private String title;
    private String subtitle;
    private String img;
    private String mimg;
    private String bigimg;
    private String url;
    private String ext;
    private String desc;
    private String source;
    private String stypename;
    private String caption;
    private String brandname;
    /**
     * Holds the text of the size key, separate from the numeric realSize value kept in realsize.
     */
    private String size;
    private String brandperiod;
    /**
     * time and realsize are longs read with optLong, so values beyond int range survive parsing.
     */
    private long time;
    private String nodeName;
    private long realsize;
    private String downtype;

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public int getStypeid() {
	return stypeid;
    }

    public void setStypeid(int stypeid) {
	this.stypeid = stypeid;
    }

    public int getAction() {
	return action;
    }

    public void setAction(int action) {
	this.action = action;
    }

    public int getHot() {
	return hot;
    }

    public void setHot(int hot) {
	this.hot = hot;
    }

    public int getPiccount() {
	return piccount;
    }

    public void setPiccount(int piccount) {
	this.piccount = piccount;
    }

    public int getBrandid() {
	return brandid;
    }

    public void setBrandid(int brandid) {
	this.brandid = brandid;
    }

    public int getPv() {
	return pv;
    }

    public void setPv(int pv) {
	this.pv = pv;
    }

    public int getNodeId() {
	return nodeId;
    }

    public void setNodeId(int nodeId) {
	this.nodeId = nodeId;
    }

    public String getStypename() {
	return stypename;
    }

    public void setStypename(String stypename) {
	this.stypename = stypename;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getSubtitle() {
	return subtitle;
    }

    public void setSubtitle(String subtitle) {
	this.subtitle = subtitle;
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

    public String getBigimg() {
	return bigimg;
    }

    public void setBigimg(String bigimg) {
	this.bigimg = bigimg;
    }

    public String getUrl() {
	return url;
    }

    public void setUrl(String url) {
	this.url = url;
    }

    public String getExt() {
	return ext;
    }

    public void setExt(String ext) {
	this.ext = ext;
    }

    public String getDesc() {
	return desc;
    }

    public void setDesc(String desc) {
	this.desc = desc;
    }

    public String getSource() {
	return source;
    }

    public void setSource(String source) {
	this.source = source;
    }

    public String getCaption() {
	return caption;
    }

    public void setCaption(String caption) {
	this.caption = caption;
    }

    public String getBrandname() {
	return brandname;
    }

    public void setBrandname(String brandname) {
	this.brandname = brandname;
    }

    public String getBrandperiod() {
	return brandperiod;
    }

    public void setBrandperiod(String brandperiod) {
	this.brandperiod = brandperiod;
    }

    public String getSize() {
	return size;
    }

    public void setSize(String size) {
	this.size = size;
    }

    public String getDowntype() {
	return downtype;
    }

    public void setDowntype(String downtype) {
	this.downtype = downtype;
    }

    public String getNodeName() {
	return nodeName;
    }

    public void setNodeName(String nodeName) {
	this.nodeName = nodeName;
    }

    public long getTime() {
	return time;
    }

    public void setTime(long time) {
	this.time = time;
    }

    public long getRealsize() {
	return realsize;
    }

    public void setRealsize(long realsize) {
	this.realsize = realsize;
    }

    public int getTemplate() {
	return template;
    }

    public void setTemplate(int template) {
	this.template = template;
    }

    public int getImgwidth() {
	return imgwidth;
    }

    public void setImgwidth(int imgwidth) {
	this.imgwidth = imgwidth;
    }

    public int getImgheight() {
	return imgheight;
    }

    public void setImgheight(int imgheight) {
	this.imgheight = imgheight;
    }

    /**
     * json must be non-null, because the first call dereferences it. Several keys are camelCase
     * while their fields are lowercase: imgWidth, imgHeight, brandId, brandName, brandPeriod,
     * realSize and downType. Renaming a field does not change the key it is read from, so keep the
     * string literals in step with the response.
     */
    public HotArticleItemModel(JSONObject json, int template) {
	setId(json.optInt("id"));
	setStypeid(json.optInt("stypeid"));
	setStypename(json.optString("stypename"));
	setAction(json.optInt("action"));
	setTitle(json.optString("title"));
	setSubtitle(json.optString("subtitle"));
	setImg(json.optString("img"));
	setMimg(json.optString("mimg"));
	setBigimg(json.optString("bigimg"));
	setUrl(json.optString("url"));
	setExt(json.optString("ext"));
	setDesc(json.optString("desc"));
	setHot(json.optInt("hot"));
	setTime(json.optLong("time"));
	setSource(json.optString("source"));
	setPiccount(json.optInt("piccount"));
	setImgwidth(json.optInt("imgWidth"));
	setImgheight(json.optInt("imgHeight"));
	setCaption(json.optString("caption"));
	setBrandid(json.optInt("brandId"));
	setBrandname(json.optString("brandName"));
	setBrandperiod(json.optString("brandPeriod"));
	setNodeId(json.optInt("nodeId"));
	setNodeName(json.optString("nodeName"));
	setPv(json.optInt("pv"));
	setRealsize(json.optLong("realSize"));
	setSize(json.optString("size"));
	setDowntype(json.optString("downType"));

	// Set last and taken only from the argument, so any template key in the JSON is ignored and
	// the caller alone decides the value.
	setTemplate(template);
    }
}
