/*
 * Serializable read contract for article or gallery metadata, where getCategory is meant to match
 * CATEGORY_NEWS or CATEGORY_GALLERY. It also exposes related brand, magazine, latest and hottest
 * content and tags, and heat is the only value with a setter.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.List;

public interface ArticleMoreMetaInterface extends Serializable {
	String getId();

	public final static int CATEGORY_NEWS = 1;// 文章
	public final static int CATEGORY_GALLERY = 2;// 图集

	int getCategory();

	// 定义总类型
	int getType();// 图集/文章

	int getMagType();

	int getHot();

	void setHot(int heat);

	ContentFootVo getContentFootVo();

	NewMeta_Brand_Mag getNewMeta_Brand_Mag();

	List getRelativeLatest();

	List<NewMeta_Mag> getRelativeMag();

	List getRelativeHotest();

	ArticleTagLib getArticleTagLib();

	String getPriurl();

}
