/*
 * Assembles a gallery article from one JSON object: the gallery's own metadata, its picture items
 * from items, and the related galleries from newestList and hotestList. Most
 * ArticleMoreMetaInterface getters delegate to galleryData, while the magazine, brand, footer and
 * tag accessors return null or 0 because this model stores none of them.
 */
package viva.reader.meta.article;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图集文章
 */
public class GalleryModel implements ArticleMoreMetaInterface {

	private static final long serialVersionUID = -749208126835888216L;
	
	/**
	 * 图集的实体
	 */
	private GalleryMeta galleryData;
	
	/**
	 * 图集列表
	 */
	private GalleryList  galleryList;
	
	/**
	 * 最新图集列表
	 */
	private List<GalleryMeta> relativeLatest;
	
	/**
	 * 热门图集列表
	 */
	private List<GalleryMeta> relativeHotest;
	
	/**
	 * 通过json构造
	 * @param object
	 */
	public GalleryModel(JSONObject object){
		try {
		
			// getJSONArray throws when a key is missing, and the catch then leaves that field and
			// all later ones null; without newestList, for example, galleryList is set but both
			// related lists are null.
			galleryData = new GalleryMeta(object);
			
			galleryList = new GalleryList(object.getJSONArray("items"));
			relativeLatest = new GalleryRelativeList(object.getJSONArray("newestList"));
			relativeHotest = new GalleryRelativeList(object.getJSONArray("hotestList"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 返回 galleryData
	 */
	public GalleryMeta getGalleryData() {
		return galleryData;
	}

	/**
	 * @return 返回 galleryList
	 */
	public GalleryList getGalleryList() {
		return galleryList;
	}

	/**
	 * @param galleryList 要设置的 galleryList
	 */
	public void setGalleryList(GalleryList  galleryList) {
		this.galleryList = galleryList;
	}

	@Override
	public List<GalleryMeta> getRelativeLatest() {
		return relativeLatest;
	}

	@Override
	public List<GalleryMeta> getRelativeHotest() {
		return relativeHotest;
	}

	@Override
	public int getCategory() {
	    // Fixed category value, the same for every gallery model.
	    return 2;
	}
	
	@Override
	public String getPriurl() {
	    return galleryData.getPriurl();
	}

	@Override
	public int getHot() {
	    return galleryData.getHot();
	}
	
	@Override
	public void setHot(int hot){
		galleryData.setHot(hot);
	}
	
	@Override
    public int getType() {
        return galleryData.getType();
    }	
	
	@Override
	public List<NewMeta_Mag> getRelativeMag() {
		return null;
	}

	@Override
	public String getId() {
		return galleryData.getId();
	}

	@Override
	public NewMeta_Brand_Mag getNewMeta_Brand_Mag() {
		return null;
	}

	@Override
	public int getMagType() {
		return 0;
	}
	
	@Override
	public ContentFootVo getContentFootVo(){
		return null;
	}

    @Override
    public ArticleTagLib getArticleTagLib() {
       return null;
    }
	
}
