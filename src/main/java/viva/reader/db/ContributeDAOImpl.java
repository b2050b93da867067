/*
 * Persists contribution totals for the logged-in user through the content provider at the
 * contribute URI. Each method looks up the current user id itself, from the login id through the
 * user DAO and the application context, and does not use the context argument. Writes copy each
 * model getter into a named column, reads copy the same columns back, and an update replaces the
 * stored row by deleting it and then inserting again.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.store.VivaDBContract;

/**描述：贡献值接口实现
 */
public class ContributeDAOImpl implements ContributeDAO{

	/**
	 * Inserts a new row tagged with the current user id. It returns true only when the provider
	 * hands back a URI whose parsed id is not -1, and false when the URI is null.
	 */
	@Override
	public boolean addContribute(MyContributeModel entity,Context context) {
		Uri uri = null;
		boolean result = false;
		Context app = VivaApplication.getAppContext();
		// Appending an empty string gives the numeric id as text, which is the form the update and
		// query methods pass as a selection argument.
		String user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(app)).getId() +"";  
		ContentValues contentValues = new ContentValues();
		contentValues.put("user_id", user_id);
		contentValues.put("contribute_today_count", entity.getTodayContr());
		contentValues.put("contribute_read_count", entity.getReadCount());
		contentValues.put("contribute_read_cuntr", entity.getReadContr());
		contentValues.put("contribute_collect_count", entity.getCollectCount());
		contentValues.put("contribute_collect_cuntr", entity.getCollectContr());
		contentValues.put("contribute_share_count", entity.getShareCount());
		contentValues.put("contribute_share_cuntr", entity.getShareContr());
		contentValues.put("contribute_comment_count", entity.getCommentCount());
		contentValues.put("contribute_comment_cuntr", entity.getCommentContr());
		contentValues.put("contribute_heat_count", entity.getHeatCount());
		contentValues.put("contribute_heat_cuntr", entity.getHeatContr());
		contentValues.put("contribute_tote_count", entity.getTotelContr());
		uri = app.getContentResolver().insert(VivaDBContract.CONTRIBUTE_URI,
				contentValues);
		if (uri != null && ContentUris.parseId(uri) != -1) {
			result = true;
		}
		return result;
	}

	/**
	 * This replaces the row rather than editing it: every row for the current user is deleted
	 * first, so a successful insert leaves exactly one. The result is the insert's outcome only,
	 * and a delete that matched nothing does not make it fail.
	 */
	@Override
	public boolean updataContribute(MyContributeModel entity,Context context) {
		Context app = VivaApplication.getAppContext();
		String user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(app)).getId() + "";
		app.getContentResolver().delete(VivaDBContract.CONTRIBUTE_URI,"user_id =?", new String[]{user_id});
		return addContribute(entity,app);
	}

	/**
	 * Never returns null. If the query throws, returns no cursor or finds no row, the model keeps
	 * its default field values. Exceptions are printed and swallowed, and the cursor is closed in
	 * every case.
	 */
	@Override
	public MyContributeModel getContributeModel(Context context) {
		Cursor cursor = null;
		Context app = VivaApplication.getAppContext();
		MyContributeModel entity = new MyContributeModel();
		String userid = DAOFactory.getUserDAO()
				.getUser(Login.getLoginId(app)).getId()+"";
		try {
			cursor =  app.getContentResolver().query(VivaDBContract.CONTRIBUTE_URI, null, "user_id =?",new String[] { "" + userid }, null);
			if(cursor != null){
				fillContributeModel(entity, cursor);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	/**
	 * Reads only the first matching row and ignores any later rows for the same user. The column
	 * names mirror those written by addContribute, so renaming a column means changing both
	 * methods.
	 */
	private void fillContributeModel(MyContributeModel model,Cursor cursor){
        if(cursor.moveToNext()){
        	model.setCollectContr(cursor.getInt(cursor.getColumnIndex("contribute_collect_cuntr"))); 
        	model.setCollectCount(cursor.getInt(cursor.getColumnIndex("contribute_collect_count"))); 
        	model.setCommentContr(cursor.getInt(cursor.getColumnIndex("contribute_comment_cuntr"))); 
        	model.setCommentCount(cursor.getInt(cursor.getColumnIndex("contribute_comment_count"))); 
        	model.setHeatContr(cursor.getInt(cursor.getColumnIndex("contribute_heat_cuntr"))); 
        	model.setHeatCount(cursor.getInt(cursor.getColumnIndex("contribute_heat_count"))); 
        	model.setReadContr(cursor.getInt(cursor.getColumnIndex("contribute_read_cuntr"))); 
        	model.setReadCount(cursor.getInt(cursor.getColumnIndex("contribute_read_count"))); 
        	model.setShareContr(cursor.getInt(cursor.getColumnIndex("contribute_share_cuntr"))); 
        	model.setShareCount(cursor.getInt(cursor.getColumnIndex("contribute_share_count"))); 
        	model.setTodayContr(cursor.getInt(cursor.getColumnIndex("contribute_today_count"))); 
        	model.setTotelContr(cursor.getInt(cursor.getColumnIndex("contribute_tote_count"))); 
        }
	}
}
