/*
 * Creates the app's SQLite database file and copies rows from its old tables into the app's
 * content provider. A synchronized singleton from instance() creates the file and its fixed set of
 * tables when the file is missing or empty. It rebuilds itself when the file returned by FileUtil
 * has disappeared. getDB() opens that file and keeps the handle in mDb, which instance() closes
 * before replacing the singleton. upgradeData() opens the database, rebuilds each user row and
 * each per-user magazine row as ContentValues, and inserts them through the ContentResolver; it
 * then closes the handle. Helper queries against sqlite_master test whether a table exists or
 * whether text appears in a table's schema.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import viva.reader.app.VivaApplication;
import viva.reader.download.Download;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.FileUtil;
import viva.reader.util.VivaLog;

public class SqlLiteUtil {
	
	private static final String TAG = SqlLiteUtil.class.getName();
	
	/**
	 * Handle from the latest getDB() call. It stays null until getDB() finds an existing file, and
	 * instance() closes it before building a replacement singleton.
	 */
	private SQLiteDatabase mDb = null;
	/**
	 * Shared instance, created and replaced only inside the synchronized static instance(), so two
	 * threads cannot build it at once.
	 */
	private static SqlLiteUtil intance = null;
	/**
	 * Written into a newly created file by createTable through setVersion; files that already
	 * exist keep whatever version they had.
	 */
	public static final int DB_VERSION = 6;
	public static final String VIVA_DB4X_PATH = "/data/data/viva.reader/databases/VMAGDATABASE";
	public static final String USER_TABLE_NAME = "viva_user";
	/**
	 * User table schema. user_id is the primary key, so a second row with the same id is rejected.
	 * Column names here must match the names upgradeUserTable looks up, because getColumnIndex
	 * returns -1 for a name it cannot find.
	 */
	private static final String USER_TABLE = "create table if not exists "
			+ USER_TABLE_NAME
			+ "(user_id int primary key,"
			+ "user_name VARCHAR(20),"
			+ "user_image VARCHAR(150),"
			+ "user_type int,"
			+ "user_assesstoken VARCHAR(60),"
			+ "user_expires_in int,"
			+ "user_sid VARCHAR(60),"
			+ "user_haCount int,"
			+"user_smCount int,"
			+"popularize text,"
			+"lvl int,"
			+"currency int,"
			+"todayHotCount int,"
			+ "totalHotCount int,"
			+"readConDays int,"
			+"readTotalDays int,"
			+" todayReadCount int,"
			+"totalReadCount int,"
			+"isSync int,"
			+"share_id text,"
			+"user_sub_count int,"
			+"user_collect_count int,"
			+"defHotCount int"			
			+ ")";
	public static final String SUB_TABLE_NAME = "viva_user_sub";
	/**
	 * Subscription table with no primary key, so rows with equal ids can coexist. isSubscribed,
	 * isUpdated and isMark hold the text "true" or "false", which upgradeUserScribeTable compares
	 * against exactly.
	 */
	private static final String USER_SUBSCRIBE = "create table if not exists "
			+ SUB_TABLE_NAME
			+ "(id int,"
			+ "type int,"
			+ "uid int,"
			+"isSubscribed text,"
			+"isUpdated text,"
			+"isMark text,"
			+"name text,"
			+ "subCount int," + "createdAt text," + "logo text,"
			+ "desc text," + "user_id text" + ")";

	
	public static final String SUB_CACHE_TABLE_NAME = "viva_cache_sub";
	/**
	 * Same columns as the subscription table, kept apart as a cache table and read by
	 * upgradeUserCacheSubscribeTable.
	 */
	private static final String USER_CACHE_SUBSCRIBE="create table if not exists "
			+SUB_CACHE_TABLE_NAME
			+"(id int,"
			+ "type int,"
			+ "uid int,"
			+ "isSubscribed text,"
			+ "isUpdated text,"
			+ "isMark text,"
			+ "name text,"
			+ "subCount int," 
			+ "createdAt text," 
			+ "logo text,"
			+ "desc text," 
			+ "user_id text" + ")";
	
	public static final String COLLECT_TABLE_NAME = "viva_collect";
	/**
	 * article_id is the primary key, so there is at most one row per article whatever its user_id.
	 */
	private static final String COLLECT_ACTION_TABLE = "create table if not exists "
			+ COLLECT_TABLE_NAME
			+ "(article_id VARCHAR(20) primary key,"
			+ "stype_id VARCHAR(20),"
			+ "user_id VARCHAR(60),"
			+ "action INT" + ")";

	
	public static final String UNCOLLECT_NAME = "viva_uncollect";
	/**
	 * No key or constraint is declared, so identical rows may repeat.
	 */
	private static final String UNCOLLECT_TABLE = "create table if not exists "
			+ UNCOLLECT_NAME
			+ "(article_id VARCHAR(20),"
			+ "article_idd VARCHAR(20),"
			+ "delect_id VARCHAR(20)"
			+ ")";
	public static final String HOT_ARTICLE_NAME = "viva_hotarticle";
	/**
	 * SQLite gives the time column, declared LONG, numeric affinity because that type name matches
	 * none of SQLite's other affinity rules.
	 */
	private static final String HOT_ARTICLE_TABLE = "create table if not exists "
			+ HOT_ARTICLE_NAME
			+ "(id INT,"
			+ "user_id VARCHAR(60)," 
			+ "block_id INT,"
			+"stypeid INT," 
			+ "action INT," 
			+ "hot INT,"
			+ "piccount INT," 
			+ "status INT," 
			+ "stat INT," 
			+ "stypename VARCHAR(20),"
			+ "title VARCHAR(60)," 
			+ "subtitle VARCHAR(60)," 
			+ "img VARCHAR(100)," 
			+ "mimg VARCHAR(100),"
			+ "bigimg VARCHAR(100)," 
			+ "url VARCHAR(100)," 
			+ "ext VARCHAR(100)," 
			+ "desc VARCHAR(100)," 
			+ "source VARCHAR(20)," 
			+ "time LONG," 
			+ "template INT,"
			+ "imgwidth INT,"
			+ "imgheight INT"+")";
	
	public static final String TOPICBLOCK_NAME = "viva_topicblock";
	private static final String TOPICBLOCK_TABLE = "create table if not exists "
			+ TOPICBLOCK_NAME
			+"(id INT,"
			+"user_id VARCHAR(60)," 
			+"template INT," 
			+ "time LONG," 
			+"count INT,"
			+ "name VARCHAR(20)," 
			+ "more VARCHAR(20)" + ")";

	
	public static final String MESSAGE_CENTER_TABLE_NAME = "viva_message_center";
	/**
	 * message holds a message id, and both it and message_time are read back with getLong by
	 * upgradeMessageCenterTable.
	 */
	private static final String MESSAGE_CENTER_TABLE = "create table if not exists "
			+ MESSAGE_CENTER_TABLE_NAME
			+ "(message_action INT,"
			+ "message LONG,"
			+ "user_id VARCHAR(60)," 
			+ "message_title VARCHAR(20)," 
			+ "message_subtitle VARCHAR(20)," 
			+ "message_img VARCHAR(100)," 
			+ "message_url VARCHAR(100)," 
			+ "message_desc VARCHAR(100)," 
			+ "message_time LONG," 
			+ "message_status INT," 
			+ "type INT" + ")";

	
	private static String MAG_TABLE;
	/**
	 * upgradeMagazineTable builds per-user table names from its own literal with an underscore and
	 * the user id, e.g. viva_mag_42, not from this field.
	 */
	public static String MAG_TABLE_NAME = "viva_mag";
	public static final String CONTRIBUTE_NAME = "viva_contribute";
	/**
	 * Per-user contribution counters. Each *_count column and its matching *_cuntr column go to
	 * separate model fields in upgradeContributeTable.
	 */
	private static final String CONTRIBUTE_TABLE = "create table if not exists "
			+ CONTRIBUTE_NAME
			+ "(contribute_today_count INT,"
			+ "contribute_read_count INT,"
			+ "contribute_read_cuntr INT,"
			+ "contribute_collect_count INT,"
			+ "contribute_collect_cuntr INT,"
			+ "contribute_share_count INT,"
			+ "contribute_share_cuntr INT,"
			+ "contribute_comment_count INT,"
			+ "contribute_comment_cuntr INT,"
			+ "contribute_heat_count INT,"
			+ "contribute_heat_cuntr INT,"
			+"contribute_tote_count INT,"
			+"user_id VARCHAR(60)" + ")";
	
	/**
	 * Construction runs createTable and ignores its boolean result, so an instance exists even
	 * when the file could not be set up.
	 */
	private SqlLiteUtil(File f) {
		createTable(f);
	}

	/**
	 * Returns the shared instance. It rebuilds the instance when none exists or when the database
	 * file has been deleted, closing the old instance's mDb first. Because construction calls
	 * createTable, a deleted file is recreated with every table on the next call, for example
	 * after delDB().
	 */
	public synchronized static SqlLiteUtil instance() {
		// The file is looked up on every call, so the existence check below reflects the file's
		// state right now rather than at first construction.
		File f = FileUtil.instance().getDBFile();
		if (intance == null || !f.exists()) {
			if (intance != null) {
				intance.closeDB(intance.mDb);
			}
			intance = new SqlLiteUtil(f);
		}
		return intance;
	}
	
	public synchronized void createTableMag(Context context, int version){
		
		
		
	}

	/**
	 * Creates the file and all tables only when the file is missing or empty. An existing
	 * non-empty file returns true without any schema check, so tables added to the list below are
	 * not added to older files. Returns false for a null file, a failed file creation or an
	 * IOException. An SQLiteException is logged and still returns true. The temporary handle is
	 * closed in finally on every path after it is opened.
	 */
	private synchronized boolean createTable(File f) {
		if (null == f) {
			return false;
		}

		// A non-empty file is taken to already hold the full schema.
		if (f.exists() && f.length() > 0) {
			return true;
		}

		boolean isCreateOK = true;
		SQLiteDatabase db = null;
		try {
			// An empty leftover file is reused as it is; otherwise the file is created here, and
			// a failed creation makes this method return false.
			isCreateOK = f.exists() || f.createNewFile();

			if (!isCreateOK) {
				VivaLog.d("SQlLiteUtil", "create file failed");
				return false;
			}

			// This handle is separate from mDb and lives only for this method.
			db = SQLiteDatabase.openOrCreateDatabase(f, null);

			// Every statement uses "create table if not exists", so running them on a partly built
			// file adds only the missing tables.
			db.execSQL(UNCOLLECT_TABLE);
			db.execSQL(USER_TABLE);
			db.execSQL(USER_CACHE_SUBSCRIBE);
			db.execSQL(MESSAGE_CENTER_TABLE);
			db.execSQL(CONTRIBUTE_TABLE);
			db.execSQL(USER_SUBSCRIBE);
			db.execSQL(HOT_ARTICLE_TABLE);
			db.execSQL(TOPICBLOCK_TABLE);
			db.execSQL(COLLECT_ACTION_TABLE);
			
			// Stores DB_VERSION in the file's user_version header.
			db.setVersion(DB_VERSION);
			
			
		} catch (IOException e) {
			VivaLog.w(TAG, e.getMessage());
			return false;
		} catch (SQLiteException e) {
			VivaLog.w(TAG, e.getMessage());
			return true;
		} finally {
			closeDB(db);
		}

		return true;
	}
	/**
	 * Opens the file again on each call and stores the new handle in mDb, overwriting the previous
	 * reference. When the file is missing, it returns the earlier mDb, which may be null or a
	 * handle that was already closed. The caller owns the returned handle; upgradeData closes it.
	 */
	public synchronized SQLiteDatabase getDB(){
		File f = FileUtil.instance().getDBFile();
		
		
		// openOrCreateDatabase would create an empty file, so it is called only when the file
		// already exists.
		if (f.exists()) {
			
			mDb = SQLiteDatabase.openOrCreateDatabase(f, null);
		}
		return mDb;
	}
	
	/**
	 * Removes the file only. mDb and the singleton stay as they are until the next instance() call
	 * sees that the file is gone and rebuilds.
	 */
	public synchronized void delDB(){
		File f = FileUtil.instance().getDBFile();
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Opens or creates a database at any given path. Every exception is swallowed and turns into a
	 * null result, so callers must check for null. The handle is not kept in mDb; closing it is
	 * the caller's job.
	 */
	public synchronized SQLiteDatabase getDBFrom4X(String dbpath){
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
		}catch (Exception e) {
		}
		
		return db;
	}
	
	/**
	 * Closes only an open handle. A null handle, an already closed handle and an SQLiteException
	 * during close are all ignored quietly.
	 */
	public synchronized void closeDB(SQLiteDatabase db) {
		if (null == db)
			return;

		try {
			if (db.isOpen()) {
				db.close();
			}
		} catch (SQLiteException e) {

		}
	}

	/**
	 * Looks for a column by matching its name anywhere in the table's CREATE statement stored in
	 * sqlite_master, using LIKE with % on both sides. Any substring counts: "lvl" on the user
	 * table matches "lvl int", and a name that is part of a longer column name or of the table
	 * name also matches. Errors are logged and give false.
	 */
	private synchronized boolean checkColumnExists(SQLiteDatabase db,
			String tableName, String columnName) {
		Cursor cursor = null;
		boolean isExist = false;
		try {

			String queryStr = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(queryStr, new String[] { tableName,
					"%" + columnName + "%" });
			if (null != cursor && cursor.moveToFirst()) {
				isExist = true;
			}

		} catch (Exception e) {
			VivaLog.w(TAG, "checkColumnExists2..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isExist;

	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name, so " viva_user " finds
	 * viva_user. A null name returns false before db is touched. Exceptions are printed and also
	 * give false.
	 */
	public boolean tableIsExist(String tableName, SQLiteDatabase db) {

		boolean result = false;
		if (tableName == null) {
			return false;
		}

		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			// count(*) always yields one row, so the result depends only on whether that count is
			// above zero.
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (null != cursor) {

				cursor.close();
			}
		}

		return result;
	}
	
	/**
	 * Migration entry point. It opens the database through getDB(), copies user rows and then
	 * per-user magazine rows into the content provider, and closes the handle. An exception from
	 * getDB() leaves db null and makes it return early. Exceptions thrown by the copy steps are
	 * printed, and the close still runs.
	 */
	public void upgradeData() {
		VivaLog.d(TAG, "upgradeData()");
		SQLiteDatabase db = null;
		try {
			db = getDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// db is null when getDB() threw, or when the file was missing and mDb had never been set.
		if (db == null) {
			VivaLog.d(TAG, "file doesn't exist. ");
			
			return;
		}
		try {
			// 处理数据需要
			upgradeUserTable(db);
			// 处理杂志库信息
			upgradeMagazineTable(db);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This is the same handle getDB() stored in mDb, so mDb refers to a closed database
			// afterward until getDB() is called again.
			db.close();
		}
	}
	
	
	/**
	 * Reads every user row into a UserInfoModel and writes the same columns back as ContentValues
	 * to USER_URI. lvl, currency and user_collect_count are copied straight from the cursor rather
	 * than through the model. The catch sits outside the while loop, so any exception on one row
	 * also skips every later row.
	 */
	private void upgradeUserTable(SQLiteDatabase db) {
		VivaLog.d(TAG, "upgradeUserTable()");
		String sql = "select * from " + USER_TABLE_NAME;

		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			VivaLog.d(TAG, "user table. c: " + c);
			while (c != null && c.moveToNext()) {

				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setId(c.getInt(c.getColumnIndex("user_id")));
				userInfoModel.setUser_name(c.getString(c.getColumnIndex("user_name")));
				userInfoModel.setUser_image(c.getString(c.getColumnIndex("user_image")));
				userInfoModel.setUser_type(c.getInt(c.getColumnIndex("user_type")));
				userInfoModel.setUser_assesstoken(c.getString(c.getColumnIndex("user_assesstoken")));
				userInfoModel.setUser_expires_in(c.getInt(c.getColumnIndex("user_expires_in")));
				userInfoModel.setPopularize(c.getString(c.getColumnIndex("popularize")));
				userInfoModel.setHaCount(c.getInt(c.getColumnIndex("user_haCount")));
				userInfoModel.setIsSync(c.getInt(c.getColumnIndex("isSync")));
				userInfoModel.setSid(c.getString(c.getColumnIndex("user_sid")));
				userInfoModel.setSmCount(c.getInt(c.getColumnIndex("user_smCount")));
				userInfoModel.setTodayHotCount(c.getInt(c.getColumnIndex("todayHotCount")));
				userInfoModel.setTotalHotCount(c.getInt(c.getColumnIndex("totalHotCount")));
				userInfoModel.setReadConDays(c.getInt(c.getColumnIndex("readConDays")));
				userInfoModel.setReadTotalDays(c.getInt(c.getColumnIndex("readTotalDays")));
				userInfoModel.setTodayReadCount(c.getInt(c.getColumnIndex("todayReadCount")));
				userInfoModel.setTotalReadCount(c.getInt(c.getColumnIndex("totalReadCount")));
				userInfoModel.setShare_id(c.getString(c.getColumnIndex("share_id")));
				userInfoModel.setUser_sub_count(c.getInt(c.getColumnIndex("user_sub_count")));
				userInfoModel.setUser_collect_count(c.getInt(c.getColumnIndex("user_collect_count")));
				userInfoModel.setDefHotCount(c.getInt(c.getColumnIndex("defHotCount")));

				ContentValues values = new ContentValues();
				
				values.put("user_id",userInfoModel.getId());
				values.put("share_id",userInfoModel.getShare_id());
				values.put("user_name",userInfoModel.getUser_name());
				values.put("user_image",userInfoModel.getUser_image());
				values.put("user_type",userInfoModel.getUser_type());
				values.put("user_assesstoken",userInfoModel.getUser_assesstoken());
				values.put("user_expires_in",userInfoModel.getUser_expires_in());
				values.put("user_sid",userInfoModel.getSid());
				values.put("user_haCount",userInfoModel.getHaCount());
				values.put("user_smCount",userInfoModel.getSmCount());
				values.put("popularize",userInfoModel.getPopularize());
				values.put("lvl",c.getInt(c.getColumnIndex("lvl")));
				values.put("currency",c.getInt(c.getColumnIndex("currency")));
				values.put("todayHotCount",userInfoModel.getTodayHotCount());
				values.put("totalHotCount",userInfoModel.getTotalHotCount());
				values.put("readConDays",userInfoModel.getReadConDays());
				values.put("readTotalDays",userInfoModel.getReadTotalDays());
				values.put("todayReadCount",userInfoModel.getTodayReadCount());
				values.put("totalReadCount",userInfoModel.getTotalReadCount());
				values.put("isSync",userInfoModel.getIsSync());
				values.put("user_sub_count",userInfoModel.getUser_sub_count());
				values.put("user_collect_count",c.getInt(c.getColumnIndex("user_collect_count")));
				values.put("defHotCount",userInfoModel.getDefHotCount());
				// Rows go through the app's content provider rather than this db handle; the
				// returned Uri is only logged.
				Uri uri = VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_URI, values);
				
				VivaLog.d(TAG, "uri: " + uri);
			}

		} catch (Exception e) {
			VivaLog.d(TAG, "exception e:" + e.toString());
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Copies each contribution row to CONTRIBUTE_URI. user_id is taken from the cursor as text,
	 * and every counter passes through MyContributeModel as an int unchanged.
	 */
	private void upgradeContributeTable(SQLiteDatabase db) {
		VivaLog.d(TAG, "upgradeContributeTable()");
		
		Cursor c = null;
		String sql = "select * from " + CONTRIBUTE_NAME;
				
		
		try {
			c = db.rawQuery(sql, null);
			
			while (c != null && c.moveToNext()) {
				MyContributeModel myContributeModel = new MyContributeModel();
				myContributeModel.setCollectContr(c.getInt(c.getColumnIndex("contribute_collect_cuntr")));
				myContributeModel.setCollectCount(c.getInt(c.getColumnIndex("contribute_collect_count")));
				myContributeModel.setCommentContr(c.getInt(c.getColumnIndex("contribute_comment_cuntr")));
				myContributeModel.setCommentCount(c.getInt(c.getColumnIndex("contribute_comment_count")));
				myContributeModel.setHeatContr(c.getInt(c.getColumnIndex("contribute_heat_cuntr")));
				myContributeModel.setHeatCount(c.getInt(c.getColumnIndex("contribute_heat_count")));
				myContributeModel.setReadContr(c.getInt(c.getColumnIndex("contribute_read_cuntr")));
				myContributeModel.setReadCount(c.getInt(c.getColumnIndex("contribute_read_count")));
				myContributeModel.setShareContr(c.getInt(c.getColumnIndex("contribute_share_cuntr")));
				myContributeModel.setShareCount(c.getInt(c.getColumnIndex("contribute_share_count")));
				myContributeModel.setTodayContr(c.getInt(c.getColumnIndex("contribute_today_count")));
				myContributeModel.setTotelContr(c.getInt(c.getColumnIndex("contribute_tote_count")));
				
				ContentValues values = new ContentValues();
				values.put("user_id",c.getString(c.getColumnIndex("user_id")));
				values.put("contribute_today_count",myContributeModel.getTodayContr());
				values.put("contribute_read_count",myContributeModel.getReadCount());
				values.put("contribute_read_cuntr",myContributeModel.getReadContr());
				values.put("contribute_collect_count",myContributeModel.getCollectCount());
				values.put("contribute_collect_cuntr",myContributeModel.getCollectContr());
				values.put("contribute_share_count",myContributeModel.getShareCount());
				values.put("contribute_share_cuntr",myContributeModel.getShareContr());
				values.put("contribute_comment_count",myContributeModel.getCommentCount());
				values.put("contribute_comment_cuntr",myContributeModel.getCommentContr());
				values.put("contribute_heat_count",myContributeModel.getHeatCount());
				values.put("contribute_heat_cuntr",myContributeModel.getHeatContr());
				values.put("contribute_tote_count",myContributeModel.getTotelContr());
				
				
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.CONTRIBUTE_URI, values);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				c.close();
			}
		}
	}

	/**
	 * Copies each subscription row to USER_SUBSCIBE_URI. The three flag columns become booleans by
	 * exact comparison with "true" and are written back as "true" or "false". A null flag makes
	 * equals throw, and a non-numeric createdAt makes Long.valueOf throw. Either case ends the
	 * loop for the remaining rows, because the catch is outside it.
	 */
	private void upgradeUserScribeTable(SQLiteDatabase db) {
		VivaLog.d(TAG, "upgradeUserScribeTable()");
		
		Cursor c = null;
		String sql = "select * from " + SUB_TABLE_NAME;
		
		try {
			c = db.rawQuery(sql, null);
			VivaLog.d(TAG, "c: " + c);
			while (c != null && c.moveToNext()) {
	
				Subscription subscription = new Subscription();
				subscription.setId(c.getInt(c.getColumnIndex("id")));
                subscription.setType(c.getInt(c.getColumnIndex("type")));
                subscription.setUid(c.getInt(c.getColumnIndex("uid")));
                subscription.setName(c.getString(c.getColumnIndex("name")));
                // Only the exact text "true" counts as set; "TRUE", "1" or any other value becomes
                // false.
                if(c.getString(c.getColumnIndex("isSubscribed")).equals("true")){
                	subscription.setIssubscribed(true);
                 }else{
                	 subscription.setIssubscribed(false);
                 }
                 if(c.getString(c.getColumnIndex("isUpdated")).equals("true")){
                	 subscription.setIsupdated(true);
                 }else{
                	 subscription.setIsupdated(false);
                 }
                 if(c.getString(c.getColumnIndex("isMark")).equals("true")){
                   subscription.setIsmark(true);
                 }else{
                   subscription.setIsmark(false);
                 }
                subscription.setSubcount(c.getInt(c.getColumnIndex("subCount")));
                subscription.setCreatedat(Long.valueOf(c.getString(c.getColumnIndex("createdAt"))));
                subscription.setLogo(c.getString(c.getColumnIndex("logo")));
                subscription.setDesc(c.getString(c.getColumnIndex("desc")));
                subscription.setUser_id(c.getInt(c.getColumnIndex("user_id")));
				
				ContentValues values = new ContentValues();
				values.put("id",subscription.getId());
				values.put("type",subscription.getType());
				// uid is written from the row's user_id value, not from its own uid column.
				values.put("uid", subscription.getUser_id());
				if(subscription.isIssubscribed()){
					values.put("isSubscribed", "true");
				}else{
					values.put("isSubscribed", "false");
				}
				if(subscription.isIsupdated()){
					values.put("isUpdated", "true");
				}else{
					values.put("isUpdated", "false");
				}
				if(subscription.isIsmark()){
					values.put("isMark", "true");
				}else{
					values.put("isMark", "false");
				}
				values.put("name", subscription.getName());
				values.put("subCount", subscription.getSubcount());
				values.put("createdAt", subscription.getCreatedat());
				values.put("logo", subscription.getLogo());
				values.put("desc", subscription.getDesc());
				values.put("user_id", subscription.getUser_id());
				VivaLog.d("sub======","插入关注数据"+subscription.getId()+"  "+subscription.getType()+" "+subscription.isIssubscribed()+"  "+subscription.getUser_id());
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_SUBSCIBE_URI, values);
				
			}

		} catch (Exception e) {
			VivaLog.d(TAG, "exception e:" + e.toString());
			e.printStackTrace();
		} finally{
			if(c != null){
				c.close();
			}
		}
	}

	/**
	 * Same row conversion as upgradeUserScribeTable, applied to the cache table, with inserts
	 * going to USER_CACHE_SUBSCRIBE_URI.
	 */
	private void upgradeUserCacheSubscribeTable(SQLiteDatabase db) {
		VivaLog.d(TAG, "upgradeUserCacheSubscribeTable()");
		
		Cursor c = null;
		String sql = "select * from " + SUB_CACHE_TABLE_NAME;
		
		try {
			c = db.rawQuery(sql, null);
			
			while (c != null && c.moveToNext()) {
	
				Subscription subscription = new Subscription();
				subscription.setId(c.getInt(c.getColumnIndex("id")));
                subscription.setType(c.getInt(c.getColumnIndex("type")));
                subscription.setUid(c.getInt(c.getColumnIndex("uid")));
                subscription.setName(c.getString(c.getColumnIndex("name")));
                if(c.getString(c.getColumnIndex("isSubscribed")).equals("true")){
                	subscription.setIssubscribed(true);
                 }else{
                	 subscription.setIssubscribed(false);
                 }
                 if(c.getString(c.getColumnIndex("isUpdated")).equals("true")){
                	 subscription.setIsupdated(true);
                 }else{
                	 subscription.setIsupdated(false);
                 }
                 if(c.getString(c.getColumnIndex("isMark")).equals("true")){
                   subscription.setIsmark(true);
                 }else{
                   subscription.setIsmark(false);
                 }
                subscription.setSubcount(c.getInt(c.getColumnIndex("subCount")));
                subscription.setCreatedat(Long.valueOf(c.getString(c.getColumnIndex("createdAt"))));
                subscription.setLogo(c.getString(c.getColumnIndex("logo")));
                subscription.setDesc(c.getString(c.getColumnIndex("desc")));
                subscription.setUser_id(c.getInt(c.getColumnIndex("user_id")));
				
				ContentValues values = new ContentValues();
				values.put("id",subscription.getId());
				values.put("type",subscription.getType());
				values.put("uid", subscription.getUser_id());
				if(subscription.isIssubscribed()){
					values.put("isSubscribed", "true");
				}else{
					values.put("isSubscribed", "false");
				}
				if(subscription.isIsupdated()){
					values.put("isUpdated", "true");
				}else{
					values.put("isUpdated", "false");
				}
				if(subscription.isIsmark()){
					values.put("isMark", "true");
				}else{
					values.put("isMark", "false");
				}
				values.put("name", subscription.getName());
				values.put("subCount", subscription.getSubcount());
				values.put("createdAt", subscription.getCreatedat());
				values.put("logo", subscription.getLogo());
				values.put("desc", subscription.getDesc());
				values.put("user_id", subscription.getUser_id());
				
				VivaLog.d("sub======","插入关注数据"+subscription.getId()+"  "+subscription.getType()+" "+subscription.isIssubscribed()+"  "+subscription.getUser_id());
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
			
		}finally {
			if(c != null){
				c.close();
			}			
		}
	}

	/**
	 * Copies message rows to MESSAGE_CENTER_URI, mapping the message column to the model id and
	 * back. type is read only when the column exists; otherwise the written type is whatever
	 * getType returns for a model whose type was never set.
	 */
	private void upgradeMessageCenterTable(SQLiteDatabase db) {
		VivaLog.d(TAG, "upgradeMessageCenterTable()");
		
		Cursor c = null;
		String sql = "select * from " + MESSAGE_CENTER_TABLE_NAME;
		
		try {
			
			c = db.rawQuery(sql, null);
			
			while (c != null && c.moveToNext()) {
	
				MessageCenterModel messageModel = new MessageCenterModel();
				messageModel.setId(c.getLong(c.getColumnIndex("message")));
				messageModel.setAction(c.getInt(c.getColumnIndex("message_action")));
				messageModel.setDesc(c.getString(c.getColumnIndex("message_desc")));
				messageModel.setImg(c.getString(c.getColumnIndex("message_img")));
				messageModel.setSubtitle(c.getString(c.getColumnIndex("message_subtitle")));
				messageModel.setStatus(c.getInt(c.getColumnIndex("message_status")));
				messageModel.setTime(c.getLong(c.getColumnIndex("message_time")));
				messageModel.setTitle(c.getString(c.getColumnIndex("message_title")));
				messageModel.setUrl(c.getString(c.getColumnIndex("message_url")));
				// getColumnIndex returns -1 for an absent column, and reading at -1 would fail, so
				// this guard lets files without a type column still migrate.
				if(c.getColumnIndex("type") != -1){
					messageModel.setType(c.getInt(c.getColumnIndex("type")));
				}
				
				ContentValues values = new ContentValues();
				values.put("message",messageModel.getId());
				values.put("user_id",c.getString(c.getColumnIndex("user_id")));
				values.put("message_action",messageModel.getAction());
				values.put("message_title",messageModel.getTitle());
				values.put("message_desc",messageModel.getDesc());
				values.put("message_subtitle",messageModel.getSubtitle());
				values.put("message_img",messageModel.getImg());
				values.put("message_url",messageModel.getUrl());
				values.put("message_time",messageModel.getTime());
				values.put("message_status", messageModel.getStatus());
				values.put("type",messageModel.getType());				
				
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.MESSAGE_CENTER_URI, values);
			
			}

		} catch (Exception e) {
			 e.printStackTrace();
			
		}finally {
			if(c != null){
				c.close();
			}			
		}
	}

	/**
	 * Takes each user_id from the user table, copies that user's magazine table to the provider,
	 * and then deletes all of its rows; the table itself is kept. Each user has its own try, so a
	 * missing table or a failed copy is printed and the loop moves on to the next user. For user 7
	 * the table read is viva_mag_7.
	 */
	private void upgradeMagazineTable(SQLiteDatabase db) {
		VivaLog.d(TAG, "upgradeMagazineTable()");
		String sql =  "select user_id from " + USER_TABLE_NAME;
		Cursor c = null;
		int userId = 0;
		try {
			c = db.rawQuery(sql, null);
			// 每个用户的旧杂志表 viva_mag_<user_id> 复制后清空
			while (c != null && c.moveToNext()) {
				userId = c.getInt(c.getColumnIndex("user_id"));
				String tableName = "viva_mag_"+userId;
				try {
					// copyMagTable rethrows any failure, so the delete runs only after a full
					// copy. Rows inserted before a failure stay in the provider while the source
					// table keeps all of its rows.
					copyMagTable(db, tableName, ""+userId);
					db.delete(tableName, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * Reads every row of one magazine table into a MagazineItem wrapped by a Download, then
	 * inserts the combined fields with the given userId to MAGAZINE_URI. Any exception is printed
	 * and rethrown as a RuntimeException, which makes upgradeMagazineTable skip deleting this
	 * table's rows.
	 */
	private void copyMagTable(SQLiteDatabase db, String tableName, String userId) {
		String sql = "SELECT * FROM " + tableName;
		VivaLog.d(TAG, "tabel name: "+ tableName + " userId: " + userId);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);

			while (c != null && c.moveToNext()) {
				MagazineItem item = new MagazineItem();
				item.setId(c.getString(c.getColumnIndex("id")));
				item.setCatpion(c.getString(c.getColumnIndex("caption")));
				item.setBrandid(c.getInt(c.getColumnIndex("brand_id")));
				item.setBrandname(c.getString(c.getColumnIndex("brand_name")));
				item.setBrandperiod(c.getString(c.getColumnIndex("brand_period")));
				item.setNodeid(c.getInt(c.getColumnIndex("node_id")));
				item.setNodename(c.getString(c.getColumnIndex("node_name")));
				// img_url fills both the big and normal image fields, and the value written back
				// as img_url comes from getImg.
				item.setBimg(c.getString(c.getColumnIndex("img_url")));
				item.setImg(c.getString(c.getColumnIndex("img_url")));
				item.setUrl(c.getString(c.getColumnIndex("file_url")));
				item.setPv(c.getInt(c.getColumnIndex("pv")));
				item.setTime(c.getInt(c.getColumnIndex("mag_time")));
				item.setDesc(c.getString(c.getColumnIndex("desc")));
				item.setRealsize(c.getInt(c.getColumnIndex("real_size")));
				item.setSize(c.getString(c.getColumnIndex("size")));
				item.setDowntype(c.getString(c.getColumnIndex("down_type")));
				item.setVmagtype(c.getInt(c.getColumnIndex("vmag_type")));
				item.setType(c.getInt(c.getColumnIndex("type")));

				Download file = new Download(item);
				file.setFilesize(c.getLong(c.getColumnIndex("file_size")));
				file.setDownloadSize(c.getLong(c.getColumnIndex("download_size")));
				file.setDownloadTime(c.getLong(c.getColumnIndex("download_time")));
				file.setLastReadTime(c.getLong(c.getColumnIndex("lastread_time")));
				file.setFinishTime(c.getLong(c.getColumnIndex("finish_time")));
				// download_status is narrowed to a byte, so values outside -128..127 wrap around;
				// for example, 300 becomes 44.
				file.setStatus((byte) c.getInt(c.getColumnIndex("download_status")));
				file.setGroupName(c.getString(c.getColumnIndex("group_name")));
				file.setDestCoverUri(c.getString(c.getColumnIndex("img_uri")));
				file.setDestMagUri(c.getString(c.getColumnIndex("file_uri")));
				file.setPageLastRead(c.getInt(c.getColumnIndex("page_last_num")));
				file.setPageCount(c.getInt(c.getColumnIndex("page_count")));

				ContentValues values = new ContentValues();
				values.put("id", file.getMagItem().getId());
				values.put("caption", file.getMagItem().getCatpion());
				values.put("brand_id", file.getMagItem().getBrandid());
				values.put("brand_name", file.getMagItem().getBrandname());
				values.put("brand_period", file.getMagItem().getBrandperiod());
				values.put("node_id", file.getMagItem().getNodeid());
				values.put("node_name", file.getMagItem().getNodename());
				values.put("img_url", file.getMagItem().getImg());
				values.put("file_url", file.getMagItem().getUrl());
				values.put("pv", file.getMagItem().getPv());
				values.put("mag_time", file.getMagItem().getTime());
				values.put("desc", file.getMagItem().getDesc());
				values.put("real_size", file.getMagItem().getRealsize());
				values.put("size", file.getMagItem().getSize());
				values.put("down_type", file.getMagItem().getDowntype());
				values.put("vmag_type", file.getMagItem().getVmagtype());
				values.put("type", file.getMagItem().getType());
				values.put("file_size", file.getFilesize());
				values.put("download_status", file.getStatus());
				values.put("group_name", file.getGroupName());
				values.put("img_uri", file.getDestCoverUri());
				values.put("file_uri", file.getDestMagUri());
				values.put("download_size", file.getDownloadSize());
				values.put("download_time", file.getDownloadTime());
				values.put("lastread_time", file.getLastReadTime());
				values.put("finish_time", file.getFinishTime());
				// 记录阅读页码及杂志总页码
				values.put("page_last_num", file.getPageLastRead());
				values.put("page_count", file.getPageCount());
				// userId comes from the caller as text built from the user table's int id, not
				// from a column of the magazine table.
				values.put("user_id", userId);
				VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.MAGAZINE_URI, values);

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally{
			if(c != null){
				c.close();
			}
		}
	}
	
	/**
	 * @param tableName
	 * @param dbConn
	 *            判断TABLE 是否存在.
	 */
	public boolean isTableExists(String tableName, SQLiteDatabase dbConn) {
		// Runs the same count query as tableIsExist, but without trimming or a null check on the
		// name. Any exception, including one from binding the argument, is printed and gives
		// false.
		Cursor c = null;
		VivaLog.d(TAG, "table name: " + tableName);
		try {
			
			String tableStr = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";

			c = dbConn.rawQuery(tableStr, new String[] { tableName });

			if (c == null) {

				return false;

			} else {
				// count(*) always returns one row, so moveToFirst succeeds and the answer rests on
				// whether the count is above zero.
				if (c.moveToFirst() && c.getInt(0) > 0) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
		
			e.printStackTrace();
			return false;
			
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
}
