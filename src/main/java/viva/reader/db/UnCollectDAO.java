/*
 * Contract for pending un-collect records, found and removed by delete id.
 */
package viva.reader.db;

/**
 * 待提交到服务器的取消收藏记录
 */
public interface UnCollectDAO {

	boolean addUnCollect(String articleId, String delectId, String account);

	boolean deleteUnCollect(String delectId);

	boolean selectUnCollect(String delectId);
}
