/*
 * Stores per-user magazine download records through the content provider at
 * VivaDBContract.MAGAZINE_URI. Most queries are scoped by the current login id, turned into a
 * string. getDownload(Cursor) turns each row into a MagazineItem wrapped in a Download.
 * putContentValues builds full rows for inserts, while putContentValues2 builds update rows that
 * leave brand_id, node_id, real_size and type untouched. A type value of 22 marks rows that the
 * two main list queries skip; deleteDownload2 sets it, deleteDownload3 turns it back to 2 and
 * deleteDownload4 deletes those rows. The post methods run the same reads and writes on a fresh
 * thread per call, so successive calls have no guaranteed order.
 */
package viva.reader.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.download.Download;
import viva.reader.meta.Login;
import viva.reader.meta.MagDetailModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.store.VivaDBContract;
import viva.reader.util.OrderBigHelper;
import viva.reader.util.VivaLog;

/**
 * Package-private, so code outside viva.reader.db reaches it only through the DownloadDAO
 * interface.
 */
class DownloadDAOImpl implements DownloadDAO {

	public static final String TAG = "DownloadDAOImpl";

	/**
	 * Returns 0 when no row exists for this magazine id under the current user and the insert
	 * succeeds. Returns 5 when the provider gives back no URI or a -1 id. An existing row is not
	 * touched; its status becomes the code: 1 for DOWNLOADING or WAITING, 2 for FINISH, 3 for
	 * STOP, 4 for ERROR. A stored status outside these five falls through to 0 without inserting.
	 */
	@Override
	public int addDownload(Download download) {
		VivaLog.d(TAG, "addDownload = open");
		// The lookup is scoped to the current login id, so the same magazine stored for another
		// user does not count as existing and gets its own row.
		Download down = getDownload(download.getMagItem().getId());
		if (down == null) {
			ContentValues values = putContentValues(download, true);
			ContentResolver resolver = VivaApplication.getAppContext()
					.getContentResolver();
			Uri insertUri = resolver.insert(VivaDBContract.MAGAZINE_URI,
					values);
			if (insertUri == null) {
				return 5;
			}
			// A -1 id parsed from the returned URI is treated the same as a null URI.
			final long row = ContentUris.parseId(insertUri);
			if (row == -1) {
				return 5;
			}
		} else {
			switch (down.getStatus()) {
			case Download.DOWNLOADING:
				return 1;
			case Download.STOP:
				return 3;
			case Download.FINISH:
				return 2;
			case Download.ERROR:
				return 4;
			case Download.WAITING:
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Overwrites the row matching the magazine id and current user; no row is created if none
	 * matches, and the affected-row count is ignored. Because putContentValues2 omits type, a row
	 * flagged with type 22 stays flagged after this update.
	 */
	@Override
	public void updateDownload(Download download) {
		VivaLog.d(TAG, "updateDownload(). download" + download.toString());
		VivaLog.d(TAG, "updateDownload = open = "+System.currentTimeMillis());
		// The selection argument must be a string, so the numeric login id is appended to an empty
		// string, matching how putContentValues writes user_id.
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		VivaLog.d(TAG, "userId: " + userId);
		ContentValues values = putContentValues2(download, true);
		VivaApplication.getAppContext().getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, values, "id =? AND user_id =?",
						new String[] { download.getMagItem().getId(), userId });
	}

	/**
	 * Touches only the two reading-position columns of an existing row for the current user;
	 * nothing is inserted when no row matches.
	 */
	@Override
	public void updateDownload(final String id, int pageLastNum, int pageCount) {
		VivaLog.d(TAG, "updateDownload(). id: " + id + " lastPageNum: "
				+ pageLastNum + " pageCount: " + pageCount);
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		VivaLog.d(TAG, "userId: " + userId);
		ContentValues values = new ContentValues();
		values.put("page_last_num ", pageLastNum);
		values.put("page_count", pageCount);
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, values,
						"id=? AND user_id =?", new String[] { id, userId });
	}

	/**
	 * Sets only download_status for the given id and current user; the int is stored as given and
	 * read back later through a byte cast.
	 */
	@Override
	public void updateDownload(String id, int state) {
		ContentValues values = new ContentValues();
		values.put("download_status", state);
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		VivaApplication.getAppContext().getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, values, "id =? AND user_id =?",
						new String[] { id, userId });
	}

	/**
	 * Walks every matching row and keeps the last one, so with duplicate rows the last one
	 * returned wins. Returns null when nothing matches, or when any exception occurs; the
	 * exception is printed and swallowed.
	 */
	@Override
	public Download getDownload(String id) {
		Download result = null;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext())
					+ "";
			cursor = VivaApplication.getAppContext().getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "id =? AND user_id =?",
							new String[] { id, userId }, null);
			while (cursor != null && cursor.moveToNext()) {
				result = getDownload(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * True as soon as one row matches the id and the current user; a query failure is printed and
	 * yields false.
	 */
	@Override
	public boolean isExist(String id) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext())
					+ "";
			cursor = VivaApplication.getAppContext().getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "id =? AND user_id =?",
							new String[] { id, userId }, null);
			while (cursor != null && cursor.moveToNext()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Removes matching rows for the current user and returns true whatever the number of rows
	 * deleted.
	 */
	@Override
	public boolean deleteDownload(String id) {
		boolean result = true;
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		VivaApplication.getAppContext().getContentResolver()
				.delete(VivaDBContract.MAGAZINE_URI, "id =? AND user_id =?",
						new String[] { id, userId });
		return result;
	}
	
	// Flags the record with type 22 instead of deleting it.
	@Override
	public boolean deleteDownload2(String brandId) {
		// The argument is matched against the id column, not brand_id, and the method returns true
		// regardless of how many rows changed.
		boolean result = true;
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		ContentValues value = new ContentValues();
		value.put("type", 22);
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, value,
				"id =? AND user_id =?",
						new String[] { brandId, userId });
		return result;
	}
	
	/**
	 * For the current user only, rewrites every type-22 row to type 2, which makes those rows
	 * visible again to getAllDownload and getAllDownload2.
	 */
	@Override
	public boolean deleteDownload3() {
		boolean result = true;
		String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
		
		ContentValues value = new ContentValues();
		value.put("type", 2);

		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.MAGAZINE_URI, value,
				"user_id =? AND type =?",
						new String[] { userId, "22" });
		return result;
	}
	
	/**
	 * Has no user_id filter, so type-22 rows of every user are deleted.
	 */
	@Override
	public boolean deleteDownload4() {
		boolean result = true;
		
		
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.delete(VivaDBContract.MAGAZINE_URI, "type =?",
						new String[] { "22" });
		return result;
	}
	
	
	/**
	 * Current user's rows except type 22, ordered by lastread_time newest first, ties broken by
	 * download_time newest first. Exceptions are swallowed silently, and an empty list replaces
	 * null, so callers never receive null.
	 */
	@Override
	public List<Download> getAllDownload() {
		List<Download> result = null;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "user_id =? AND type !=?",
							new String[] { userId, "22" },
							" lastread_time DESC ,download_time DESC");
			if (cursor != null)
				result = getDownloadList(cursor);
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (result == null) {
			result = new ArrayList<Download>();
		}
		return result;
	}

	/**
	 * Same filter as getAllDownload, but grouped by node_id then brand_id ascending, with the
	 * largest real_size first inside each group; never returns null.
	 */
	@Override
	public List<Download> getAllDownload2() {
		Cursor cursor = null;
		List<Download> result = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "user_id =? AND type !=?",
							new String[] { userId, "22" },
							"node_id ASC ,brand_id ASC ,real_size DESC");
			if (cursor != null) {
				result = getDownloadList(cursor);
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (result == null) {
			result = new ArrayList<Download>();
		}
		return result;
	}

	/**
	 * Reads rows whose user_id is the string "0", independent of who is logged in and including
	 * type-22 rows.
	 */
	@Override
	public List<Download> getAllDownload3() {
		Cursor cursor = null;
		List<Download> result = null;
		try {
			cursor = VivaApplication.getAppContext().getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "user_id =?",
							new String[] { "0" }, null);
			if (cursor != null) {
				result = getDownloadList(cursor);
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (result == null) {
			result = new ArrayList<Download>();
		}
		return result;
	}

	/**
	 * Unlike getAllDownload, type-22 rows are included; results are sorted by brand_id ascending.
	 */
	@Override
	public List<Download> getOrderDownload() {
		List<Download> result = null;
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext())
					+ "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "user_id =?",
							new String[] { userId }, "brand_id");
			if (cursor != null)
				result = getDownloadList(cursor);
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (result == null) {
			result = new ArrayList<Download>();
		}
		return result;
	}

	/**
	 * The result is true unless delete throws or reports -1; a count of zero deleted rows still
	 * gives true.
	 */
	@Override
	public boolean deleteAllDownload() {
		boolean result = false;
		try {
			result = VivaApplication
					.getAppContext()
					.getContentResolver()
					.delete(VivaDBContract.MAGAZINE_URI,
							"user_id =?",
							new String[] { ""
					+ Login.getLoginId(VivaApplication
						.getAppContext()) }) != -1;

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Reads every row stored under the given user_id and inserts a copy of each through
	 * putContentValues, which stamps the current login id and recomputes node_id. The source rows
	 * stay in place. Returns false on a null cursor or an exception; rows inserted before the
	 * exception remain. Failures of individual inserts are not detected.
	 */
	@Override
	public boolean copyDownloadListFromAnonymity(String anonymity) {
		boolean result = true;
		Cursor cursor = null;
		try {
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.MAGAZINE_URI, null, "user_id =?",
							new String[] { anonymity }, null);
			if (cursor != null) {
				List<Download> downloadList = getDownloadList(cursor);
				if (downloadList != null) {
					for (Download download : downloadList) {
						ContentValues values = putContentValues(download, false);
						ContentResolver resolver = VivaApplication
								.getAppContext().getContentResolver();
						resolver.insert(VivaDBContract.MAGAZINE_URI, values);
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Opens the database at magPath, converts each row of its Download table with
	 * getDownloadFrom4X and inserts it under the current user. The table is then dropped. Returns
	 * true also when no database could be opened. An exception at any point returns false, and an
	 * exception during the loop leaves the table in place.
	 */
	@Override
	public boolean copyDownloadListFrom4X(String magPath) {
		SQLiteDatabase db = null;
		try {
			db = SqlLiteUtil.instance().getDBFrom4X(magPath);
			if (db != null) {
				Cursor cursor = db.rawQuery("SELECT *  FROM Download", null);
				while (cursor.moveToNext()) {
					Download download;
					MagDetailModel detModle = new MagDetailModel();
					download = getDownloadFrom4X(cursor);

					ContentValues values = putContentValues(download, false);
					ContentResolver resolver = VivaApplication.getAppContext()
							.getContentResolver();
					resolver.insert(VivaDBContract.MAGAZINE_URI, values);
				}
				cursor.close();
				// Dropping the source table after a full copy keeps a later call from inserting
				// the same rows again; such a call's query fails instead and returns false.
				db.execSQL("DROP TABLE Download");
				VivaLog.d(TAG, "Copy success");
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				SqlLiteUtil.instance().closeDB(db);
			}
		}
		return true;
	}

	/**
	 * Reads from the cursor's current position onward; yields an empty list for a null cursor or
	 * no remaining rows.
	 */
	private ArrayList<Download> getDownloadList(Cursor cursor) {
		ArrayList<Download> downloadList = new ArrayList<Download>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Download download = getDownload(cursor);
				downloadList.add(download);
			}
		}
		return downloadList;
	}

	/**
	 * Maps one row by column name. Both the large image and the image come from img_url, and the
	 * stored status int is narrowed to a byte.
	 */
	private Download getDownload(Cursor cursor) {
		MagazineItem item = new MagazineItem();
		item.setId(cursor.getString(cursor
				.getColumnIndex("id")));
		item.setCatpion(cursor.getString(cursor
				.getColumnIndex("caption")));
		item.setBrandid(cursor.getInt(cursor
				.getColumnIndex("brand_id")));
		item.setBrandname(cursor.getString(cursor
				.getColumnIndex("brand_name")));
		item.setBrandperiod(cursor.getString(cursor
				.getColumnIndex("brand_period")));
		item.setNodeid(cursor.getInt(cursor
				.getColumnIndex("node_id")));
		item.setNodename(cursor.getString(cursor
				.getColumnIndex("node_name")));
		item.setBimg(cursor.getString(cursor
				.getColumnIndex("img_url")));
		item.setImg(cursor.getString(cursor
				.getColumnIndex("img_url")));
		item.setUrl(cursor.getString(cursor
				.getColumnIndex("file_url")));
		item.setPv(cursor.getInt(cursor
				.getColumnIndex("pv")));
		item.setTime(cursor.getInt(cursor
				.getColumnIndex("mag_time")));
		item.setDesc(cursor.getString(cursor
				.getColumnIndex("desc")));
		item.setRealsize(cursor.getInt(cursor
				.getColumnIndex("real_size")));
		item.setSize(cursor.getString(cursor
				.getColumnIndex("size")));
		item.setDowntype(cursor.getString(cursor
				.getColumnIndex("down_type")));
		item.setVmagtype(cursor.getInt(cursor
				.getColumnIndex("vmag_type")));
		item.setType(cursor.getInt(cursor
				.getColumnIndex("type")));
		Download download = new Download(item);
		download.setFilesize(cursor.getLong(cursor
				.getColumnIndex("file_size")));
		download.setDownloadSize(cursor.getLong(cursor
				.getColumnIndex("download_size")));
		download.setDownloadTime(cursor.getLong(cursor
				.getColumnIndex("download_time")));
		download.setLastReadTime(cursor.getLong(cursor
				.getColumnIndex("lastread_time")));
		download.setFinishTime(cursor.getLong(cursor
				.getColumnIndex("finish_time")));
		download.setStatus((byte) cursor.getInt(cursor
				.getColumnIndex("download_status")));
		download.setGroupName(cursor.getString(cursor
				.getColumnIndex("group_name")));
		download.setDestCoverUri(cursor.getString(cursor
				.getColumnIndex("img_uri")));
		download.setDestMagUri(cursor.getString(cursor
				.getColumnIndex("file_uri")));
		download.setPageLastRead(cursor.getInt(cursor
				.getColumnIndex("page_last_num")));
		download.setPageCount(cursor.getInt(cursor
				.getColumnIndex("page_count")));

		return download;
	}

	/**
	 * Maps a row of the older Download table through the tolerant helpers, so absent columns
	 * become null, 0 or 0L instead of failing. Names shift between schemas: period fills the
	 * caption, title fills brand_name and brandName fills brand_period. A null brandid becomes 0,
	 * but a non-numeric one throws NumberFormatException, which makes copyDownloadListFrom4X
	 * return false. Fields the old schema lacks, such as download size and page numbers, keep
	 * whatever Download starts with.
	 */
	private Download getDownloadFrom4X(Cursor cursor) {
		MagazineItem item = new MagazineItem();
		item.setId(getColumeString(cursor, "id"));
		item.setCatpion(getColumeString(cursor,
				"period"));
		item.setBrandname(getColumeString(cursor,
				"title"));
		String brandId = getColumeString(cursor,
				"brandid");
		item.setBrandid(Integer.parseInt(brandId == null ? "0" : brandId));
		item.setBrandperiod(getColumeString(cursor,
				"brandName"));
		item.setDesc(getColumeString(cursor, "desc"));
		item.setImg(getColumeString(cursor,
				"coverUrl"));
		item.setUrl(getColumeString(cursor, "url"));

		// Map the 4.x magazine type onto the current vmag type.
		int type = getColumeInt(cursor,
				"magazineType");
		// Example: magazineType 1 becomes vmag type 3, 0 becomes 1 and 2 stays 2. Any other value
		// becomes 0. An absent column reads as 0 and therefore maps to 1.
		switch (type) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 3;
			break;
		case 2:
			type = 2;
			break;
		default:
			type = 0;
			break;
		}
		item.setVmagtype(type);

		Download download = new Download(item);
		download.setFilesize(getColumeLong(cursor,
				"fileSize"));
		download.setDownloadTime(getColumeLong(cursor,
				"downloadTime"));
		download.setLastReadTime(getColumeLong(cursor,
				"lastReadTime"));
		download.setStatus((byte) (getColumeInt(cursor,
				"status")));
		download.setDestMagUri(getColumeString(cursor,
				"destUri"));
		VivaLog.d(TAG, "magUri == " + cursor.toString());
		return download;
	}

	
	/**
	 * Returns null when the column is missing or the read throws; the exception is discarded.
	 */
	private String getColumeString(Cursor cursor, String columeName) {
		
		String result = null;
		try {
			result = cursor.getString(cursor.getColumnIndex(columeName));
		} catch (Exception e) {
			e.toString();
		}
		return result;
	}

	/**
	 * Returns 0 when the column is missing or the read throws.
	 */
	private int getColumeInt(Cursor cursor, String columeName) {
		int result = 0;
		try {
			result = cursor.getInt(cursor.getColumnIndex(columeName));
		} catch (Exception e) {
			e.toString();
		}
		return result;
	}

	/**
	 * Returns 0L on a missing column or failed read, so callers unboxing the Long never get null.
	 */
	private Long getColumeLong(Cursor cursor, String columeName) {
		Long result = 0L;
		try {
			result = cursor.getLong(cursor.getColumnIndex(columeName));
		} catch (Exception e) {
			e.toString();
		}
		return result;
	}

	/**
	 * Builds a complete row for insert. node_id is not copied from the item but computed from its
	 * node name through OrderBigHelper.select, and user_id is always the current login id,
	 * whatever owner the Download came from.
	 */
	private ContentValues putContentValues(Download downloadInfo,
			boolean isLoginMode) {
		ContentValues values = new ContentValues();
		values.put("id", downloadInfo.getMagItem()
				.getId());
		values.put("caption", downloadInfo
				.getMagItem().getCatpion());
		values.put("brand_id", downloadInfo
				.getMagItem().getBrandid());
		values.put("brand_name", downloadInfo
				.getMagItem().getBrandname());
		values.put("brand_period", downloadInfo
				.getMagItem().getBrandperiod());
		values.put(
				"node_id",
				new OrderBigHelper(VivaApplication.getAppContext())
						.select(downloadInfo.getMagItem().getNodename()));
		values.put("node_name", downloadInfo
				.getMagItem().getNodename());
		values.put("img_url", downloadInfo.getMagItem()
				.getImg());
		values.put("file_url", downloadInfo
				.getMagItem().getUrl());
		values.put("pv", downloadInfo.getMagItem()
				.getPv());
		values.put("mag_time", downloadInfo
				.getMagItem().getTime());
		values.put("desc", downloadInfo.getMagItem()
				.getDesc());
		values.put("real_size", downloadInfo
				.getMagItem().getRealsize());
		values.put("size", downloadInfo.getMagItem()
				.getSize());
		values.put("down_type", downloadInfo
				.getMagItem().getDowntype());
		values.put("vmag_type", downloadInfo
				.getMagItem().getVmagtype());
		values.put("type", downloadInfo
				.getMagItem().getType());
		
		values.put("file_size",
				downloadInfo.getFilesize());
		values.put("download_status", downloadInfo.getStatus());
		values.put("group_name",
				downloadInfo.getGroupName());
		values.put("img_uri",
				downloadInfo.getDestCoverUri());
		values.put("file_uri",
				downloadInfo.getDestMagUri());
		values.put("download_size",
				downloadInfo.getDownloadSize());
		values.put("download_time",
				downloadInfo.getDownloadTime());
		values.put("lastread_time",
				downloadInfo.getLastReadTime());
		values.put("finish_time",
				downloadInfo.getFinishTime());
		values.put("page_last_num",
				downloadInfo.getPageLastRead());
		values.put("page_count",
				downloadInfo.getPageCount());
		values.put("user_id", Login.getLoginId(VivaApplication.getAppContext()) + "");
		return values;
	}

	/**
	 * Builds the column set for updates. It leaves out brand_id, node_id, real_size and type, so
	 * updateDownload keeps those stored values, including the type-22 flag.
	 */
	private ContentValues putContentValues2(Download downloadInfo,
			boolean isLoginMode) {
		ContentValues values = new ContentValues();
		values.put("id", downloadInfo.getMagItem()
				.getId());
		values.put("caption", downloadInfo
				.getMagItem().getCatpion());
		values.put("brand_name", downloadInfo
				.getMagItem().getBrandname());
		values.put("brand_period", downloadInfo
				.getMagItem().getBrandperiod());
		values.put("node_name", downloadInfo
				.getMagItem().getNodename());
		values.put("img_url", downloadInfo.getMagItem()
				.getImg());
		values.put("file_url", downloadInfo
				.getMagItem().getUrl());
		values.put("pv", downloadInfo.getMagItem()
				.getPv());
		values.put("mag_time", downloadInfo
				.getMagItem().getTime());
		values.put("desc", downloadInfo.getMagItem()
				.getDesc());
		values.put("size", downloadInfo.getMagItem()
				.getSize());
		values.put("down_type", downloadInfo
				.getMagItem().getDowntype());
		values.put("vmag_type", downloadInfo
				.getMagItem().getVmagtype());
		values.put("file_size",
				downloadInfo.getFilesize());
		values.put("download_status", downloadInfo.getStatus());
		values.put("group_name",
				downloadInfo.getGroupName());
		values.put("img_uri",
				downloadInfo.getDestCoverUri());
		values.put("file_uri",
				downloadInfo.getDestMagUri());
		values.put("download_size",
				downloadInfo.getDownloadSize());
		values.put("download_time",
				downloadInfo.getDownloadTime());
		values.put("lastread_time",
				downloadInfo.getLastReadTime());
		values.put("finish_time",
				downloadInfo.getFinishTime());
		values.put("page_last_num",
				downloadInfo.getPageLastRead());
		values.put("page_count",
				downloadInfo.getPageCount());
		values.put("user_id", Login.getLoginId(VivaApplication.getAppContext())
				+ "");
		return values;
	}

	/**
	 * Starts a new thread per call and discards addDownload's result code; only SQLiteException is
	 * caught inside the thread.
	 */
	@Override
	public void postAddDownload(final Download currentDownload) {
		new Thread() {
			@Override
			public void run() {

				try {
					addDownload(currentDownload);
				} catch (SQLiteException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * Each call runs on its own new thread. Two quick calls for the same record may therefore
	 * write in either order. This variant has no try/catch around the update.
	 */
	@Override
	public void postUpdateDownload(final Download currentDownload) {
		new Thread() {
			@Override
			public void run() {

				updateDownload(currentDownload);

			};
		}.start();
	}

	/**
	 * Runs the status-only update on a new thread, printing and swallowing any exception.
	 */
	@Override
	public void postUpdateDownload(final String id, final int state) {
		new Thread() {
			@Override
			public void run() {
				try {
					updateDownload(id, state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Runs the reading-position update on a new thread; the order between successive calls is not
	 * guaranteed.
	 */
	@Override
	public void postUpdateDownload(final String id, final int LastPageNum,
			final int pageCount) {
		new Thread() {
			@Override
			public void run() {
				try {
					updateDownload(id, LastPageNum, pageCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

}
