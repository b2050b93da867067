/*
 * Stores a user's collected articles through the app's content resolver, with every query and
 * write scoped to the current login's user id, looked up again on each call through the user DAO.
 * The Context parameters are ignored and the application context is used instead. addCollect
 * toggles: it inserts a row when getCollect finds none for the article and otherwise removes it
 * through deleteCollect. getCollect turns rows into detail strings built by HttpApiCollection, and
 * synCollectFrom4X reads favourites from another database file and sends them to the server in one
 * collect request.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.mine.api.HttpApiCollection;
import viva.reader.store.VivaDBContract;

public class CollectDAOSqlImpl implements CollectDAO 
{
	private SQLiteDatabase db = null;
	private SqlLiteUtil sqlUtil =null;
	public CollectDAOSqlImpl()
	{
		
	}
	@Override
	public boolean addCollect(String articleId, String stypeId, Context context,
			boolean isTop, String articleTagId)
	{
		Context appContext = VivaApplication.getAppContext();
		// Any existing row for this article means the call undoes the collection instead of adding
		// it.
		List<String> collects = getCollect(appContext,articleId);
		boolean succed =true;
		if (collects.size() == 0) {
			ContentValues values = new ContentValues();
			values.put("article_id", articleId);
			values.put("stype_id", stypeId);
			values.put("article_tagid", articleTagId);
			values.put("user_id", DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId());
			// action is stored inverted from isTop: 0 when topped and 1 otherwise, and getCollect
			// reads 0 back as true.
			values.put("action",isTop == false ? 1 : 0);
			appContext.getContentResolver().insert(
					VivaDBContract.COLLECTION_URI, values);
		} else {
			//取消置顶
			succed = deleteCollect(articleId,appContext);
		}
		// An insert always reports true; only the delete path can return false.
		return succed;
	}

	@Override
	public boolean deleteCollect(String articleId, Context context) 
	{
		Context appContext = VivaApplication.getAppContext();
		int loginId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId();
		int effectRow =1;
		// A null articleId widens the delete to every row of the current user.
		if(articleId!=null)
		effectRow = appContext.getContentResolver().delete(
				VivaDBContract.COLLECTION_URI,
				"user_id"
						+ " =? AND "
						+ "article_id"
						+ " =?",
				new String[] { loginId + "", articleId});
		else
		{
			effectRow =appContext.getContentResolver().delete(
					VivaDBContract.COLLECTION_URI,
					"user_id"
							+ " =?",
					new String[] { loginId + ""});
		}
		// True when at least one row was removed.
		return effectRow > 0 ? true :false;
	}

	@Override
	public List<String> getCollect(Context context, String articleId) 
	{
		Context appContext = VivaApplication.getAppContext();
		List<String> collects = new ArrayList<String>();
		int loginId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId();
		Cursor cursor = null;
		try {
			// A null articleId lists all of the user's rows instead of one article.
			if(articleId == null){
				cursor = appContext.getContentResolver().query(
					VivaDBContract.COLLECTION_URI,
					null,
					"user_id" + " =?",
					new String[] { loginId + "" },
					null);
			}else{
				cursor = appContext.getContentResolver().query(
						VivaDBContract.COLLECTION_URI,
						null,
						"user_id" + " =? AND "+"article_id"+" =?",
						new String[] { loginId + "",articleId },
						null);
			}
			while (cursor != null && cursor.moveToNext()) 
			{
				String collectDetailJson = HttpApiCollection.buildCollectDetail(cursor.getString(cursor.getColumnIndex("article_id")),
						cursor.getString(cursor.getColumnIndex("stype_id")),
						cursor.getInt(cursor.getColumnIndex("action")) == 0,
						cursor.getString(cursor.getColumnIndex("article_tagid")));
				collects.add(collectDetailJson);
			}

		} catch (SQLiteException exception) {
			// A query error is logged and whatever was gathered so far is returned, possibly an
			// empty list.
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return collects;
	}

	@Override
	public boolean isCollect(Context context, String articleid) 
	{
		Context appContext = VivaApplication.getAppContext();
		int loginId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId();
		Cursor cursor = null;
		boolean isExist = false;
		try {
			cursor = appContext.getContentResolver().query(
					VivaDBContract.COLLECTION_URI,
					null,
					"user_id" + " =? AND "
							+ "article_id"
							+ " =?",
					new String[] { loginId + "", articleid }, null);
			// Any matching row counts; an exception leaves the answer false.
			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}
	
	
	
	@Override
	public boolean synCollectFrom4X(String path) 
	{
		Cursor cursor = null;
		List <String> collectListDetail = new ArrayList<String>();
		try {
			db = sqlUtil.instance().getDBFrom4X(path);
			if(db == null)
			{
				// When getDBFrom4X yields null, the sync reports success with nothing sent.
				return true;
			}
			cursor = db.rawQuery("SELECT * FROM tb_favor", null);
			while (cursor.moveToNext()) {
				String vmagid = cursor.getString(cursor.getColumnIndex("vmagid"));
				String page = cursor.getString(cursor.getColumnIndex("page"));
				if(page != null  && !"".equals(page))
				{
					// The page is shifted up by one before use, so "4" becomes "5" and is paired
					// as "vmagid:5"; an empty or null page is left as it is.
					page = (Integer.valueOf(page) +1 ) +"";
				}
				String collectDetailJson = HttpApiCollection.buildCollectDetail(vmagid +":" +page,
						"2",
						true,
						"");
				collectListDetail.add(collectDetailJson);
			}
			cursor.close();

		} catch (Exception exception) {
			// Any failure while reading, including a non-numeric page, ends the sync as true
			// without sending anything.
			return true;
		}
		finally {
			if(db != null)
			{
				sqlUtil.instance().closeDB(db);
			}
		}
		
		// No rows means nothing is sent and false is returned.
		if(collectListDetail.isEmpty())
			return false;
		//发送置顶文章请求
		String[] collectDetails=  new String[collectListDetail.size()];
		collectListDetail.toArray(collectDetails);
		
		// Success means the server result code is 0.
		return HttpApiCollection.ins().collect(collectDetails).getCode() == 0;
	}

}
