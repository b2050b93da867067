/*
 * Contract for the local collection store: add an article with its type, pin flag and tag, remove
 * it, look it up, test it, and import records from a path.
 */
package viva.reader.db;

import android.content.Context;

import java.util.List;

/**
 * 本地收藏记录
 */
public interface CollectDAO {

	boolean addCollect(String articleId, String stypeId, Context context, boolean isTop, String articleTagId);

	boolean deleteCollect(String articleId, Context context);

	List<String> getCollect(Context context, String articleId);

	boolean isCollect(Context context, String articleId);

	boolean synCollectFrom4X(String path);
}
