/*
 * Stores hot-article blocks and their items for the logged-in user in two provider tables: block
 * rows at the topic URI and item rows at the hot-article URI, linked through the item's block_id
 * column. An item's status column drives how it is shown. Status 0 is written on insert and marks
 * a new item, 1 is set once new items have been seen, and 2 marks a single item as read. Reading
 * is done block first, paged by time, and then each block's items are loaded by block id. Every
 * user-scoped method derives the user id from the current login.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.store.VivaDBContract;

/**
 * 描述： 热门文章的保存策略
 * 
 */
public class HotArticleDaoSqlImpl implements HotArticleDAO {
    //添加热门文章
	@Override
	public boolean addHotArticle(TopicBlock entity, Context contex) {
		// The block row takes its time from the first item, and the paged read sorts blocks by
		// that time. The item list therefore needs at least one entry before this runs.
		boolean result = false;
		Uri uri = null;
		Context app = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(app)).getId() +"";  
		//先存论信息
		ContentValues contentValues = new ContentValues();
		contentValues.put("id",
				entity.getId());
		contentValues.put("user_id", user_id);
		contentValues.put("template",
				entity.getTemplate());
		contentValues.put("count", entity.getCount());
		contentValues.put("name", entity.getName());
		contentValues.put("more",entity.getMore());
		contentValues.put("time",entity.getTopicItems().get(0).getTime());
		uri = app.getContentResolver() .insert(VivaDBContract.TOPIC_URI,contentValues);
		// If the block insert fails, the method returns false at once and writes no items.
		if (uri != null && ContentUris.parseId(uri) != -1) {
			result = true;
		} else {
			return false;
		}
		
		//结果为true再存item信息
		if (result) {
			ArrayList<TopicItem> list = entity.getTopicItems();
			// Each item insert overwrites the returned URI and does not check it, so a true result
			// reflects only the block insert.
			if (list != null && list.size() >0) {
				for (TopicItem topicItem : list) {
					ContentValues cv = new ContentValues();
					cv.put("id",topicItem.getId());
					cv.put("user_id", user_id);
					cv.put("bigimg",topicItem.getBigimg());
					cv.put("desc", topicItem.getDesc());
					// This link is what getHotArticle and deleteById query items by.
					cv.put("block_id", entity.getId());
					cv.put("ext", topicItem.getExt());
					cv.put("img", topicItem.getImg());
					cv.put("mimg", topicItem.getMimg());
					cv.put("source",topicItem.getSource());
					cv.put("stypename", topicItem.getStypename());
					cv.put("subtitle",topicItem.getSubtitle());
					cv.put("title",topicItem.getTitle());
					cv.put("url", topicItem.getUrl());
					cv.put("action", topicItem.getAction());
					cv.put("hot",topicItem.getHot());
					cv.put("imgheight",topicItem.getImgheight());
					cv.put("imgwidth",topicItem.getImgwidth());
					cv.put("piccount",topicItem.getPiccount());
					// New items start at status 0, which buildTopicItem maps to showing the
					// new-message marker.
					cv.put("status",0);
					cv.put("stypeid", topicItem.getStypeid());
					cv.put("template",topicItem.getTemplate());
					cv.put("time",topicItem.getTime());
					uri = app.getContentResolver().insert(VivaDBContract.HOT_ARTICLE_URI, cv);
				}
				
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Marks one item as read by setting status 2, matching on item id and the current user.
	 * Returns true when at least one row changed.
	 */
	@Override
	public boolean updataHotArticleStatus(int id, Context contex) {
		boolean result = false;
		Context app = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(app)).getId() +"";  
		ContentValues cv = new ContentValues();
		cv.put("status",2);
		int res = app.getContentResolver().update(
				VivaDBContract.HOT_ARTICLE_URI,
				cv,
				"id =? AND user_id =?" ,
				new String[] { id + "" ,user_id});
		if (res > 0) {
			result = true;
		}
		return result;

	}

	/***
	 *  获取消息数据库消息
	 *  offet:从0开始；length查询长度
	 * */
	@Override
	public ArrayList<TopicBlock> getHotArticle(ArrayList<TopicBlock> dbAllHotArticle,
			Context context,int offset,int length) {
		// Results are appended to the caller's list, and that same list is returned. A null list
		// is returned as null and no query runs. Paging rides in the sort-order string: offset 20
		// and length 10 give " time DESC LIMIT 20,10", which selects the 21st to 30th newest
		// blocks.
		Cursor cursor = null;
		Context app = VivaApplication.getAppContext();
		String userid = DAOFactory.getUserDAO().getUser(Login.getLoginId(app)).getId() + "";
		try {
			if (dbAllHotArticle != null) {
				//先获取blockitem
				cursor =  app.getContentResolver().query(VivaDBContract.TOPIC_URI, null,"user_id =?", new String[]{userid}, " time DESC LIMIT "+offset+","+length);
				if(cursor != null){
					loadTopicBlocks(dbAllHotArticle,cursor);
					//再根据blockid获取item list
					if ( dbAllHotArticle.size()!=0 ) {
						// Items are loaded for every block in the list, including any the caller
						// put there beforehand. Each block gets its own cursor, closed in finally,
						// so an exception in one block is printed and the loop goes on with the
						// rest.
						for (TopicBlock topicBlock : dbAllHotArticle) {
							Cursor tdbCursor = null;
							try {
								tdbCursor = app.getContentResolver().query(VivaDBContract.HOT_ARTICLE_URI, null,"block_id =? AND user_id =?", new String[]{topicBlock.getId()+"",userid}, null);
								loadTopicItems(topicBlock, tdbCursor);
							} catch (Exception e) {
								e.printStackTrace();
							} finally{
								if (tdbCursor != null) {
									tdbCursor.close();
								}
							}
						}
					}
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
		
		return dbAllHotArticle;
	}
	
	/**
	 * Replaces the block's item list with all rows remaining in the cursor, in cursor order. A
	 * cursor with no rows leaves an empty list.
	 */
	private void loadTopicItems(TopicBlock entity, Cursor cursor) {
		ArrayList<TopicItem> list = new ArrayList<TopicItem>();
		while (cursor.moveToNext()) {
			TopicItem data = new TopicItem();
			data = buildTopicItem(cursor);
			list.add(data);
		}
		entity.setTopicItems(list);
	}
	
	private TopicItem buildTopicItem(Cursor cursor){
		TopicItem entity = new TopicItem();
		entity.setId(cursor.getInt(cursor
				.getColumnIndex("id")));
		entity.setAction(cursor.getInt(cursor
				.getColumnIndex("action")));
		entity.setBigimg(cursor.getString(cursor
				.getColumnIndex("bigimg")));
		entity.setDesc(cursor.getString(cursor
				.getColumnIndex("desc")));
		entity.setExt(cursor.getString(cursor
				.getColumnIndex("ext")));
		entity.setHot(cursor.getInt(cursor
				.getColumnIndex("hot")));
		entity.setImg(cursor.getString(cursor
				.getColumnIndex("img")));
		entity.setImgheight(cursor.getInt(cursor
				.getColumnIndex("imgheight")));
		entity.setImgwidth(cursor.getInt(cursor
				.getColumnIndex("imgwidth")));
		entity.setMimg(cursor.getString(cursor
				.getColumnIndex("mimg")));
		entity.setPiccount(cursor.getInt(cursor
				.getColumnIndex("piccount")));
		entity.setSource(cursor.getString(cursor
				.getColumnIndex("source")));
		entity.setStatus(cursor.getInt(cursor
				.getColumnIndex("status")));
		// Status 0 turns the new-message marker on and 1 turns it off. Status 2 sets read and
		// leaves the marker at the item's default, and any other value sets neither.
		int status = entity.getStatus();
		switch (status) {
		case 0:
			entity.setShowNewMessage(true);
			break;
		case 1:
			entity.setShowNewMessage(false);
			break;
		case 2:
			entity.setIsread(true);
			break;
		}
		entity.setStypeid(cursor.getInt(cursor
				.getColumnIndex("stypeid")));
		entity.setStypename(cursor.getString(cursor
				.getColumnIndex("stypename")));
		entity.setSubtitle(cursor.getString(cursor
				.getColumnIndex("subtitle")));
		entity.setTemplate(cursor.getInt(cursor
				.getColumnIndex("template")));
		entity.setTime(cursor.getLong(cursor
				.getColumnIndex("time")));
		entity.setTitle(cursor.getString(cursor
				.getColumnIndex("title")));
		entity.setUrl(cursor.getString(cursor
				.getColumnIndex("url")));
		return entity;
	}
	
	/**
	 * Appends without clearing, so entries already in the list stay ahead of the new ones.
	 */
	private void loadTopicBlocks(List<TopicBlock> list,Cursor cursor){
		while (cursor.moveToNext()) {
			TopicBlock topicBlock = new TopicBlock();
			topicBlock = buildTopicBlock(cursor);
			list.add(topicBlock);
		}
		
	}
	
	/**
	 * Only id, count, more, name and template are copied back. The user_id and time columns serve
	 * only for filtering and ordering.
	 */
	private TopicBlock buildTopicBlock(Cursor cursor){
		TopicBlock entity = new TopicBlock();
		entity.setId(cursor.getInt(cursor
				.getColumnIndex("id")));
		entity.setCount(cursor.getInt(cursor
				.getColumnIndex("count")));
		entity.setMore(cursor.getString(cursor
				.getColumnIndex("more")));
		entity.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		entity.setTemplate(cursor.getInt(cursor
				.getColumnIndex("template")));
		return entity;
	}

	/**
	 * Moves every status-0 item of the current user to status 1 and leaves read items at 2
	 * untouched. Returns true when any row changed.
	 */
	@Override
	public boolean updataHotArticleReadStatus(Context contex) {
		Context app = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(app)).getId() +"";  
		
		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put("status",1);
		int res = app.getContentResolver().update(
				VivaDBContract.HOT_ARTICLE_URI,
				cv,
				"status =? AND user_id =?",
				new String[] { "0" ,user_id});
		if (res > 0) {
			result = true;
		}
		return result;

	}
	
	@Override
	public boolean checkHotArticle(int id, Context contex) {
		return false;
	}
	
	
	/**
	 * Removes all item rows for the given user but leaves that user's block rows at the topic URI,
	 * so queryCount still counts them.
	 */
	public int deleteAll(int user_id){
		return VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.HOT_ARTICLE_URI,"user_id =?", new String[]{user_id+""});
	}
	
	/**
	 * The id is matched against the items' block ids and the block's own id. The return value counts only the
	 * deleted item rows.
	 */
	public int deleteById(int blocid,int user_id){
		// Items are deleted before their block row.
		int res = VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.HOT_ARTICLE_URI,"block_id =? AND user_id =?", new String[]{blocid+"",user_id+""});
		// The block delete's count is not added to the result.
		VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.TOPIC_URI,"id =? AND user_id =?", new String[]{blocid+"",user_id+""});
		return res;
	}
	
	//创建
	private ArrayList<TopicBlock> buildTopicBlockList(Cursor cursor) {
		ArrayList<TopicBlock> entitys = new ArrayList<TopicBlock>();
		while (cursor.moveToNext()) {
			TopicBlock entity = new TopicBlock();
			entity = buildTopicBlock(cursor);
			entitys.add(entity);
		}
		return entitys;
	}
	
	
	
	/**
	 * Counts the user's block rows by building a full block for each one. Returns 0 when the query
	 * throws or returns no cursor.
	 */
	public int queryCount(int user_id) {
		ArrayList<TopicBlock> list = null;
		Cursor cursor = null;
		try {
			cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.TOPIC_URI, null,"user_id =?",new String[] { "" +user_id+ "" }, null);
			if (cursor != null ) {
				list = buildTopicBlockList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list == null ? 0 : list.size();
	}

	
	
}
