/*
 * Serializable summary of a user's album-set page: a permission flag, several counts, lists of
 * created sets, collected sets and collected articles, and the url for the create button.
 * Accessors are plain get/set pairs.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;
import java.util.List;

public class RecordSetList implements Serializable{
    /**
     * Expected values of the permission field, which the setter stores without checking.
     */
    public static final int RECORD_SET_PERMISSIONS_NO = 0;
    public static final int RECORD_SET_PERMISSIONS_YES = 1;
	private int uid;
	private int permission; // 0 无权限；1 有权限

	private int articleCount;  //文章数量
	private int dailySignatureCount;  //每日头条数量
	private int customVideoCount;  //独家戏精数量

	private int myCollectArticleCount;  //我收藏的文章数量
	private int collectionCount;  //我创建的文集数量
	private int myCollectedworksMagazineCount;  //我收藏的文集数量

	private List<AlbumSet> collections;   //我创建的文集列表
	private List<AlbumSet> myCollectCollectedworksMagazine;  //我收藏的文集列表
	/**
	 * Holds Article entries, unlike the two AlbumSet lists above it.
	 */
	private List<Article> articleList;  //我收藏的文章列表
	private String createUrl;  //点击创建按钮跳转的url

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	/**
	 * Reads and writes the field articleCount, not a field named after the accessor, so renaming
	 * either side alone breaks the pairing.
	 */
	public int getMyCreateArticleCount() {
		return articleCount;
	}

	public void setMyCreateArticleCount(int myCreateArticleCount) {
		this.articleCount = myCreateArticleCount;
	}

	public int getDailySignatureCount() {
		return dailySignatureCount;
	}

	public void setDailySignatureCount(int dailySignatureCount) {
		this.dailySignatureCount = dailySignatureCount;
	}

	public int getCustomVideoCount() {
		return customVideoCount;
	}

	public void setCustomVideoCount(int customVideoCount) {
		this.customVideoCount = customVideoCount;
	}

	public int getMyCollectArticleCount() {
		return myCollectArticleCount;
	}

	public void setMyCollectArticleCount(int myCollectArticleCount) {
		this.myCollectArticleCount = myCollectArticleCount;
	}

	/**
	 * Backed by collectionCount despite the accessor name.
	 */
	public int getMyCreateCollectedworksCount() {
		return collectionCount;
	}

	public void setMyCreateCollectedworksCount(int myCreateCollectedworksCount) {
		this.collectionCount = myCreateCollectedworksCount;
	}

	public int getMyCollectedworksMagazineCount() {
		return myCollectedworksMagazineCount;
	}

	public void setMyCollectedworksMagazineCount(int myCollectedworksMagazineCount) {
		this.myCollectedworksMagazineCount = myCollectedworksMagazineCount;
	}

	/**
	 * Backed by the collections field; the list is returned and stored as the same reference, not
	 * copied.
	 */
	public List<AlbumSet> getMyCreateCollectedworks() {
		return collections;
	}

	public void setMyCreateCollectedworks(List<AlbumSet> myCreateCollectedworks) {
		this.collections = myCreateCollectedworks;
	}

	public List<AlbumSet> getMyCollectCollectedworksMagazine() {
		return myCollectCollectedworksMagazine;
	}

	public void setMyCollectCollectedworksMagazine(List<AlbumSet> myCollectCollectedworksMagazine) {
		this.myCollectCollectedworksMagazine = myCollectCollectedworksMagazine;
	}

	public String getCreateUrl() {
		return createUrl;
	}

	public void setCreateUrl(String createUrl) {
		this.createUrl = createUrl;
	}

	public List<Article> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}
}
