/*
 * Stores and reads message-center entries through the content resolver at
 * VivaDBContract.MESSAGE_CENTER_URI, keeping one row per message and user. Most methods look up
 * the logged-in user through the user DAO and add that id to their selection, so each user sees
 * and changes only their own rows. The exceptions are deleteAll, deleteById and queryCount, which
 * take the user id as an argument. The "message" column holds the model's id and is the key that
 * checkMessage, updataMessageStatus and deleteById match on. readMessage turns one cursor row into
 * a MessageCenterModel and backs both list readers.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.store.VivaDBContract;

public class MessageCenterDAOImpl implements MessageCenterDAO {

	@Override
	public boolean addMessage(MessageCenterModel messageCenter,Context context) {
		Context appContext = VivaApplication.getAppContext();
		// The logged-in user's numeric id is turned into a string here because selection arguments
		// must be strings.
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";
		ContentValues values = new ContentValues();
		// The model id goes into the "message" column, which the lookup, status and delete methods
		// later match on.
		values.put("message", messageCenter.getId());
		values.put("user_id", userId);
		values.put("message_action", messageCenter.getAction());
		values.put("message_title", messageCenter.getTitle());
		values.put("message_desc",  messageCenter.getDesc());
		values.put("message_subtitle",  messageCenter.getSubtitle());
		values.put("message_img",  messageCenter.getImg());
		values.put("message_url",  messageCenter.getUrl());
		values.put("message_time", messageCenter.getTime());
		values.put("message_status", messageCenter.getStatus());
		values.put("type", messageCenter.getType());
		Uri messageUri = appContext.getContentResolver().insert(VivaDBContract.MESSAGE_CENTER_URI, values);
		// Success needs both a returned Uri and a row id other than -1 at the end of that Uri.
		return messageUri != null && ContentUris.parseId(messageUri) != -1;
	}

	@Override
	public boolean updataMessageStatus(int id,Context context) {
		Context appContext = VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";
		
		ContentValues values = new ContentValues();
		// Status 2 is set on the one message with this id for the current user; the result is true
		// only if at least one row changed.
		values.put("message_status", 2);
		int row = appContext.getContentResolver().update(VivaDBContract.MESSAGE_CENTER_URI, values, "message =? AND user_id =?", new String[]{id+"",userId});
		return row > 0;
	}

	@Override
	public ArrayList<MessageCenterModel> getMessages(ArrayList<MessageCenterModel> list,
			Context context, int start, int limit) {

		Context appContext =  VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";
		
		Cursor cursor = null;
		// A null list comes back as null without any query.
		if (list != null) {
			try {
				cursor = appContext.getContentResolver()
					.query(VivaDBContract.MESSAGE_CENTER_URI, null, "user_id =?", new String[]{userId},
							" message_time DESC LIMIT " +  start + "," + limit);
				if (cursor != null) {
					// The caller's list is cleared only once a cursor exists, and the same list
					// instance is returned. If reading fails partway, it keeps the rows added so
					// far.
					list.clear();
					fillMessages(list, cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;

	}

	private void fillMessages(ArrayList<MessageCenterModel> list, Cursor cursor) {
		while (cursor.moveToNext()) {
			MessageCenterModel message = new MessageCenterModel();
			list.add(readMessage(cursor));
		}

	}

	/**
	 * Each field is read by column name, so renaming a column breaks this mapping.
	 */
	private MessageCenterModel readMessage(Cursor cursor) {
		MessageCenterModel message = new MessageCenterModel();
		long id = cursor.getLong(cursor.getColumnIndex("message"));
		message.setId(id);

		int action = cursor.getInt(cursor.getColumnIndex("message_action"));
		message.setAction(action);

		String desc = cursor.getString(cursor.getColumnIndex("message_desc"));
		message.setDesc(desc);

		String img = cursor.getString(cursor.getColumnIndex("message_img"));
		message.setImg(img);

		String subtitle = cursor.getString(cursor.getColumnIndex("message_subtitle"));
		message.setSubtitle(subtitle);

		int status = cursor.getInt(cursor.getColumnIndex("message_status"));
		message.setStatus(status);
		
		long time = cursor.getLong(cursor.getColumnIndex("message_time"));
		message.setTime(time);

		String title = cursor.getString(cursor.getColumnIndex("message_title"));
		message.setTitle(title);

		String url = cursor.getString(cursor.getColumnIndex("message_url"));
		message.setUrl(url);
		
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		message.setType(type);

		return message;
	}

	@Override
	public boolean updataMessageReadStatus(Context context) {
		Context appContext = VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";
		
		ContentValues values = new ContentValues();
		// Every message of the current user that has status 0 moves to status 1 in one update.
		values.put("message_status", 1);
		int row = appContext.getContentResolver().update(VivaDBContract.MESSAGE_CENTER_URI, values, "message_status =? AND user_id =?", new String[]{"0",userId});
		return row > 0;
	}

	@Override
	public boolean checkMessage(long message, Context context) {
		Context appContext = VivaApplication.getAppContext();
		String userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(appContext)).getId()+"";
		Cursor cursor = null;
		try {
			cursor = appContext.getContentResolver().query(VivaDBContract.MESSAGE_CENTER_URI, null, "message =? AND user_id =?", new String[]{message+"",userId}, null);
			// True means no row exists yet for this message and user. A null cursor or a thrown
			// exception also yields true, so callers treat a failed lookup as "not stored".
			return cursor != null ? cursor.getCount() <= 0 : true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{

			if(cursor != null)
				cursor.close();
		
		}
		return true;
	}

	/**
	 * Deletes by the given user id, not the logged-in one, and returns the number of rows removed.
	 */
	public int deleteAll(int userId) {
		Context appContext = VivaApplication.getAppContext();
		int count = appContext.getContentResolver().delete(VivaDBContract.MESSAGE_CENTER_URI, 
				"user_id =?", new String[] {String.valueOf(userId)});
		return count;
	}

	/**
	 * Removes the one message with this id for the given user and returns the deleted row count.
	 */
	public int deleteById(long id, int userId) {
		Context appContext = VivaApplication.getAppContext();
		int count = appContext.getContentResolver().delete(VivaDBContract.MESSAGE_CENTER_URI, 
				"message =? AND user_id =?", 
				new String[] {String.valueOf(id), String.valueOf(userId)});
		return count;
	}

	private ArrayList<MessageCenterModel> readMessageList(Cursor cursor) {
		ArrayList<MessageCenterModel> list = new ArrayList<MessageCenterModel>();
		while (cursor.moveToNext()) {
			MessageCenterModel model = new MessageCenterModel();
			model = readMessage(cursor);
			list.add(model);
		}
		return list;
	}

	/**
	 * Counts rows by reading them all into models and taking the list size. A null cursor or an
	 * exception gives 0.
	 */
	public int queryCount(int userId) {
		Context appContext =  VivaApplication.getAppContext();
		Cursor cursor = null;
		ArrayList<MessageCenterModel> models = null;
		try {
			cursor = appContext.getContentResolver()
					.query(VivaDBContract.MESSAGE_CENTER_URI, null, "user_id =?", new String[] { String.valueOf(userId) },
							null);
			if (cursor != null) {
				models = readMessageList(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return models == null ? 0 :models.size();
	}

}
