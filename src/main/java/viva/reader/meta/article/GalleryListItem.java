/*
 * Holds one picture entry of a gallery. The JSON constructor reads only img and desc, and every
 * other field keeps its default value of null or 0.
 */
package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图集文章列表项
 */
public class GalleryListItem implements Serializable{

	private static final long serialVersionUID = 3347960071185269568L;
        
	private int action;
	
	/**
	 *	id 
	 */
	private String id;
 
	private int status;
	
	/**
	 *文章标题
	 */
	private String title;
	
	/**
	 *分类id
	 */
	private String stypeid;
	
	/**
	 *分类名
	 */
	private String stypename;
	
	/**
	 *二级标题/摘要
	 */
	private String subtitle;
	
	/**
	 *来源
	 */
	private String source;
	
	/**
	 *图片个数
	 */
	private int piccount;
	
	/**
	 *缩略图
	 */
	private String img;
	
	

	/**
	 *中图
	 */
	private String mimg;
	
	/**
	 *大图
	 */
	private String bigimg;
	
	/**
	 *时间
	 */
	private long time;
	
	
	/**
	 *如果是图片，则表示图片的宽度
	 */
	private int imgWidth;
	
	/**
	 *如果是图片，则表示图片的高度
	 */
	private int imgHeight;
	
	/**
	 *链接
	 */
	private String url;
	
	private String ext;
	
	/**
	 * 热门标识
	 */
	private int hot;

	/**
	 * 图集描述
	 */
	private String desc;
	
	
	public String getImg(){
		return img;
	}
	
	
	public String getDesc() {
		return desc;
	}


	/**
	 * 通过json构造
	 * @param object
	 * @throws JSONException
	 */
	public GalleryListItem(JSONObject object) throws JSONException {
		// optString does not throw and yields an empty string for a missing key, so neither read
		// can raise the declared JSONException.
		img = object.optString("img");
		desc = object.optString("desc");
	}
}
