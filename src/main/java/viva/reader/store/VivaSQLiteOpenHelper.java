/*
 * Creates and migrates the SQLite file viva.db behind VivaProvider, currently at schema version
 * 15. On a fresh install onCreate builds the whole table set in one pass; on an existing file with
 * a lower version, onUpgrade applies each step from the stored version up to 15, in order. Most
 * steps add columns through addColumn, which first probes the table's column list and skips
 * columns already present; the other steps create or drop whole tables. A single helper instance
 * is created lazily under a class lock and shared by every provider operation.
 */
package viva.reader.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import viva.reader.util.VivaLog;

public class VivaSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "VivaSQLiteOpenHelper";

	private static final String DB_NAME = "viva.db";// 数据库文件

	/**
	 * Raising this runs onUpgrade on existing installs; each new version needs a case added at the
	 * end of the switch and the same schema change in createVivaTables, so that fresh installs
	 * match upgraded ones.
	 */
	private static final int VERSION = 15;

	private static int mOldVersion = 1;

	/**
	 * Process-wide singleton, read and written only inside getInstance while it holds the class
	 * lock.
	 */
	private static VivaSQLiteOpenHelper mDbInstance;

	/**
	 * Private, so that getInstance is the only way to get a helper and all callers share one
	 * connection pool to viva.db.
	 */
	private VivaSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		VivaLog.d(TAG, "VivaSQLiteOpenHelper()");
	}

	/**
	 * The class lock makes concurrent first calls create exactly one helper; the provider supplies
	 * the context, which is already set when its onCreate runs.
	 */
	public static final VivaSQLiteOpenHelper getInstance(VivaProvider mContext) {
		synchronized (VivaSQLiteOpenHelper.class) {
			if (mDbInstance == null) {
				mDbInstance = new VivaSQLiteOpenHelper(mContext.getContext());
			}
			return mDbInstance;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when viva.db does not exist yet; the file is then stamped with VERSION, and no
		// upgrade step ever runs on it, so createVivaTables must already hold the complete version
		// 15 schema.
		VivaLog.e(TAG, "SQLiteDatabase-onCreate()");
		createVivaTables(db);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int,
	 * int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VivaLog.e(TAG, "onUpgrade()-oldVersion is: " + oldVersion + " newVersion: " + newVersion);
		// SQLiteOpenHelper calls onUpgrade only when the versions differ, so this return is just a
		// guard.
		if (oldVersion == newVersion) {
			return;
		}
		// cases fall through so every step from oldVersion onwards is applied
		switch (oldVersion) {
			// For example, a stored version of 12 runs updateTable13, upadteTable14 and
			// upadteTable15 in that order; a stored version outside 1 to 14 runs no step.
			case 1:
				updateTable2(db);
			case 2:
				updateTable3(db);
			case 3:
				updateTable4(db);
			case 4:
				updateTable5(db);
			case 5:
				updateTable6(db);
			case 6:
				updateTable7(db);
			case 7:
				updateTable8(db);
			case 8:
				updateTable9(db);
			case 9:
				updateTable10(db);
			case 10:
				updateTable11(db);
			case 11:
				updateTable12(db);
			case 12:
				updateTable13(db);
			case 13:
				upadteTable14(db);
			case 14:
				upadteTable15(db);
			default:
				break;
		}
	}
	
	/**
	 * Fresh installs already have roletype, and the existence check in addColumn skips it there.
	 */
	private void upadteTable15(SQLiteDatabase db) {
		addColumn(db, "viva_user", "roletype", "INTEGER", null);
	}

	/**
	 * The viva_miracle_user_new table that updateTable13 creates already has all six columns, so
	 * on any upgrade path that passes through step 13, every call here is skipped.
	 */
	private void upadteTable14(SQLiteDatabase db) {
		
		addColumn(db, "viva_miracle_user_new", "devicetype", "INTEGER", null);
		addColumn(db, "viva_miracle_user_new", "roomtype", "INTEGER", null);
		addColumn(db, "viva_miracle_user_new", "tickettype", "INTEGER", null);
		addColumn(db, "viva_miracle_user_new", "ticketnum", "INTEGER", null);
		addColumn(db, "viva_miracle_user_new", "idcard", "VARCHAR(30)", null);
		addColumn(db, "viva_miracle_user_new", "localidcard", "VARCHAR(30)", null);

	}

	/**
	 * Replaces the old table with the new one; rows in viva_miracle_user are dropped, not copied
	 * across.
	 */
	private void updateTable13(SQLiteDatabase db) {
		deleteVivaMiracleUserTable(db);
		createVivaMiracleUserNewTable(db);
	}

	/**
	 * createVivaMiracleUserTable already defines all of these columns, so when the table came from
	 * updateTable9, every call here finds the column present and does nothing.
	 */
	private void updateTable11(SQLiteDatabase db) {

		addColumn(db, "viva_miracle_user", "summary", "text", null);
		addColumn(db, "viva_miracle_user", "gender", "INTEGER", null);
		addColumn(db, "viva_miracle_user", "category", "INTEGER", null);
		addColumn(db, "viva_miracle_user", "birth_date", "VARCHAR(20)",null);
		addColumn(db, "viva_miracle_user", "id_card_front", "INTEGER", null);
		addColumn(db, "viva_miracle_user", "id_card_reverse", "INTEGER", null);
		addColumn(db, "viva_miracle_user", "nation", "VARCHAR(20)", null);
		addColumn(db, "viva_miracle_user", "company", "VARCHAR(50)", null);
		addColumn(db, "viva_miracle_user", "postcode", "VARCHAR(6)", null);
		addColumn(db, "viva_miracle_user", "tel_backup", "VARCHAR(20)", null);
		addColumn(db, "viva_miracle_user", "tutor", "VARCHAR(20)", null);
		addColumn(db, "viva_miracle_user", "step", "INTEGER", null);
		addColumn(db, "viva_miracle_user", "wroks", "INTEGER", null);
		addColumn(db, "viva_miracle_user", "competition_type", "INTEGER", null);

	}

	/**
	 * Placed after updateTable11 in the file but run after it by the switch, as version 12; its
	 * columns are also part of the table that updateTable9 creates.
	 */
	private void updateTable12(SQLiteDatabase db) {
		addColumn(db, "viva_miracle_user", "school", "VARCHAR(50)", null);
		addColumn(db, "viva_miracle_user", "grade", "VARCHAR(20)", null);
		addColumn(db, "viva_miracle_user", "activity", "INTEGER", null);
	}

	/**
	 * Adds the vip flag to viva_user.
	 */
	private void updateTable10(SQLiteDatabase db) {
		addColumn(db, "viva_user", "vip", "INTEGER", null);

	}

	/**
	 * Creates viva_miracle_user; updateTable13 later drops it in favour of viva_miracle_user_new.
	 */
	private void updateTable9(SQLiteDatabase db) {
		createVivaMiracleUserTable(db);
	}

	/**
	 * Adds the two DOUBLE currency columns to viva_user.
	 */
	private void updateTable8(SQLiteDatabase db) {
		addColumn(db, "viva_user", "currency_rmb", "DOUBLE", null);
		addColumn(db, "viva_user", "currency_vz", "DOUBLE", null);
	}

	/**
	 * Uses the same builder as onCreate, so upgraded and fresh viva_magazine_new tables are
	 * defined identically.
	 */
	private void updateTable7(SQLiteDatabase db) {
		createDownloadMagTable(db);
	}

	/**
	 * IF EXISTS lets this step run whether or not each table was ever created; none of these
	 * tables is recreated by a later step or by createVivaTables.
	 */
	public void updateTable6(SQLiteDatabase db) {
		db.execSQL("drop table if exists viva_community_square_all");
		db.execSQL("drop table if exists viva_community_square_huo");
		db.execSQL("drop table if exists viva_community_square_pinlun");
		db.execSQL("drop table if exists viva_community_master_all");
		db.execSQL("drop table if exists viva_message_center");
		db.execSQL("drop table if exists viva_hotarticle");
		db.execSQL("drop table if exists viva_topicblock");
		db.execSQL("drop table if exists viva_contribute");

	}

	/**
	 * Adds the tk text column to viva_user.
	 */
	public void updateTable5(SQLiteDatabase db) {
		addColumn(db, "viva_user", "tk", "text", null);
	}

	/**
	 * Adds the docs_protocol_read column to viva_user.
	 */
	public void updateTable4(SQLiteDatabase db) {
		addColumn(db, "viva_user", "docs_protocol_read", "INTEGER", null);
	}

	/**
	 * Adds the doc column to viva_user.
	 */
	public void updateTable3(SQLiteDatabase db) {
		addColumn(db, "viva_user", "doc", "INTEGER", null);
	}

	/**
	 * The same two columns go into both subscription tables so that their column sets stay
	 * identical; article_tagid goes into viva_collect.
	 */
	public void updateTable2(SQLiteDatabase db) {
		addColumn(db, "viva_user_sub", "specialIndex", "INTEGER", null);
		addColumn(db, "viva_user_sub", "specialType", "INTEGER", null);
		addColumn(db, "viva_cache_sub", "specialIndex", "INTEGER", null);
		addColumn(db, "viva_cache_sub", "specialType", "INTEGER", null);
		addColumn(db, "viva_collect", "article_tagid", "VARCHAR(20)", null);
	}

	/**
	 * Builds, for example, "ALTER TABLE viva_user ADD COLUMN vip INTEGER;"; defautlValue is
	 * appended raw after the type, so it must be a complete clause such as "DEFAULT 0" rather than
	 * a bare value.
	 */
	private void addColumn(SQLiteDatabase db, String tableName, String columnName, String dataType,
			String defautlValue) {

		// Skipping existing columns lets steps overlap with tables that were created already
		// complete, and avoids the SQLite error on a duplicate column name.
		if (!checkColumnExit(db, tableName, columnName)) {
			StringBuilder sqlBuilder = new StringBuilder("ALTER TABLE ");
			sqlBuilder.append(tableName);
			sqlBuilder.append(" ADD COLUMN ");
			sqlBuilder.append(columnName);
			sqlBuilder.append(" ");
			sqlBuilder.append(dataType);
			if (defautlValue != null) {
				sqlBuilder.append(" ");
				sqlBuilder.append(defautlValue);
			}
			sqlBuilder.append(";");
			VivaLog.e(TAG, sqlBuilder.toString());
			db.execSQL(sqlBuilder.toString());
			sqlBuilder.setLength(0);
		}
	}

	/**
	 * Reads only the column names from an empty result set (LIMIT 0), so no rows are loaded;
	 * getColumnIndex gives -1 for a name that is absent. Any exception, such as a missing table,
	 * is printed and reported as "absent".
	 */
	private boolean checkColumnExit(SQLiteDatabase db, String table, String columnName) {
		boolean mExit = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0 ", null);
			if (null != cursor && cursor.getColumnIndex(columnName) != -1) {
				mExit = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mExit;
	}

	private void deleteColumn(SQLiteDatabase db, String tableName, String columnName,
			String defautlValue) {

		StringBuffer sqlBuffer = new StringBuffer("ALTER TABLE ");
		sqlBuffer.append(tableName);
		sqlBuffer.append(" DROP COLUMN ");
		sqlBuffer.append(columnName);
		if (defautlValue != null) {
			sqlBuffer.append(" ");
			sqlBuffer.append(defautlValue);
		}
		sqlBuffer.append(";");
		VivaLog.e(TAG, sqlBuffer.toString());
		db.execSQL(sqlBuffer.toString());
		sqlBuffer.setLength(0);
	}

	/**
	 * Schema for new installs; it already contains every column that the upgrade steps add, so a
	 * fresh database needs no migration.
	 */
	private void createVivaTables(SQLiteDatabase db) {
		// 用户表
		StringBuilder sql = new StringBuilder();
		// In SQLite, user_id INTEGER primary key aliases the rowid, so an insert without user_id
		// is given a new id automatically.
		sql.append("create table ").append("viva_user").append("(");
		sql.append("user_id").append(" INTEGER primary key,");
		sql.append("user_name").append(" VARCHAR(20),");
		sql.append("user_image").append(" VARCHAR(150),");
		sql.append("user_type").append(" INTEGER,");
		sql.append("user_assesstoken").append(" VARCHAR(60),");
		sql.append("user_expires_in").append(" INTEGER,");
		sql.append("user_sid").append(" VARCHAR(60),");
		sql.append("user_haCount").append(" INTEGER,");
		sql.append("user_smCount").append(" INTEGER,");
		sql.append("popularize").append(" text,");
		sql.append("lvl").append(" INTEGER,");
		sql.append("currency").append(" INTEGER,");
		sql.append("currency_rmb").append(" DOUBLE,");
		sql.append("currency_vz").append(" DOUBLE,");
		sql.append("todayHotCount").append(" INTEGER,");
		sql.append("totalHotCount").append(" INTEGER,");
		sql.append("readConDays").append(" INTEGER,");
		sql.append("readTotalDays").append(" INTEGER,");
		sql.append(" todayReadCount").append(" INTEGER,");
		sql.append("totalReadCount").append(" INTEGER,");
		sql.append("isSync").append(" INTEGER,");
		sql.append("share_id").append(" text,");
		sql.append("user_sub_count").append(" INTEGER,");
		sql.append("user_collect_count").append(" INTEGER,");
		sql.append("defHotCount").append(" INTEGER,");
		sql.append("nickname ").append(" text,");
		sql.append("miter_up_id").append(" text,");
		sql.append("miter_up_name").append(" text,");
		sql.append("miter_up_url").append(" text,");
		sql.append("miter_up_type").append(" INTEGER,");
		sql.append("miter_middle_id").append(" text,");
		sql.append("miter_middle_name").append(" text,");
		sql.append("miter_middle_url").append(" text,");
		sql.append("miter_middle_type").append(" INTEGER,");
		sql.append("exp_scores").append(" text,");
		sql.append("user_grade").append(" text,");
		sql.append("user_title").append(" text,");
		sql.append("sig_days").append(" text,");
		sql.append("password").append(" text,");
		sql.append("cur_user").append(" text,");
		sql.append("phone_number").append(" text,");
		sql.append("signed").append(" int,");
		sql.append("is_update").append(" text,");
		sql.append("is_receive_gift").append(" text,");
		sql.append("refresh_token").append(" text,");
		sql.append("login_token ").append(" text,");
		sql.append("doc").append(" INTEGER,");
		sql.append("docs_protocol_read").append(" INTEGER,");
		sql.append("tk").append(" text,");
		sql.append("vip").append(" INTEGER,");
		sql.append("roletype").append(" INTEGER)");
		db.execSQL(sql.toString());

		// 收藏表
		sql.setLength(0);
		sql.append("create table ").append("viva_collect").append("(");
		// article_id is unique here, so inserting an article that is already stored fails, and
		// insertItem reports that as -1.
		sql.append("article_id").append(" VARCHAR(20) primary key,");
		sql.append("stype_id").append(" VARCHAR(20),");
		sql.append("article_tagid").append(" VARCHAR(20),");
		sql.append("user_id").append(" VARCHAR(60),");
		sql.append("action").append(" INTEGER,");
		sql.append("send_status").append(" INTEGER )");
		db.execSQL(sql.toString());

		// 取消收藏表
		sql.setLength(0);
		// No key is declared, so duplicate rows are accepted.
		sql.append("create table ").append("viva_uncollect").append("(");
		sql.append("article_id").append(" VARCHAR(20),");
		sql.append("article_idd").append(" VARCHAR(20),");
		sql.append("delect_id").append(" VARCHAR(20))");
		db.execSQL(sql.toString());

		// 用户订阅表
		sql.setLength(0);
		// viva_user_sub and viva_cache_sub share the same column list, and upgrade steps change
		// them together; keep the two definitions in step.
		sql.append("create table ").append("viva_user_sub").append("(");
		sql.append("id").append(" INTEGER,");
		sql.append("type").append(" INTEGER,");
		sql.append("uid").append(" INTEGER,");
		sql.append("isSubscribed").append(" text,");
		sql.append("isUpdated").append(" text,");
		sql.append("isMark").append(" text,");
		sql.append("name").append(" text,");
		sql.append("subCount").append(" INTEGER,");
		sql.append("createdAt").append(" text,");
		sql.append("lastUpdate").append(" text,");
		sql.append("cover").append(" text,");
		sql.append("coverUrl").append(" text,");
		sql.append("logo").append(" text,");
		sql.append("logoDay").append(" text,");
		sql.append("logoNight").append(" text,");
		sql.append("logoBlank").append(" text,");
		sql.append("desc").append(" text,");
		sql.append("sub_index").append(" INTEGER,");
		sql.append("bannerSequence").append(" INTEGER,");
		sql.append("topSequence").append(" INTEGER,");
		sql.append("user_id").append(" text,");
		sql.append("specialIndex").append(" INTEGER,");
		sql.append("specialType").append(" INTEGER)");
		db.execSQL(sql.toString());

		// 缓存用户订阅表
		sql.setLength(0);
		// The column list is identical to viva_user_sub.
		sql.append("create table ").append("viva_cache_sub").append("(");
		sql.append("id").append(" INTEGER,");
		sql.append("type").append(" INTEGER,");
		sql.append("uid").append(" INTEGER,");
		sql.append("isSubscribed").append(" text,");
		sql.append("isUpdated").append(" text,");
		sql.append("isMark").append(" text,");
		sql.append("name").append(" text,");
		sql.append("subCount").append(" INTEGER,");
		sql.append("createdAt").append(" text,");
		sql.append("lastUpdate").append(" text,");
		sql.append("cover").append(" text,");
		sql.append("coverUrl").append(" text,");
		sql.append("logo").append(" text,");
		sql.append("logoDay").append(" text,");
		sql.append("logoNight").append(" text,");
		sql.append("logoBlank").append(" text,");
		sql.append("desc").append(" text,");
		sql.append("sub_index").append(" INTEGER,");
		sql.append("bannerSequence").append(" INTEGER,");
		sql.append("topSequence").append(" INTEGER,");
		sql.append("user_id").append(" text,");
		sql.append("specialIndex").append(" INTEGER,");
		sql.append("specialType").append(" INTEGER)");
		db.execSQL(sql.toString());

		sql.setLength(0);
		sql.append("create table ").append("viva_miter").append("(");
		sql.append("user_id").append(" text,");
		sql.append("miter_id").append(" text,");
		sql.append("miter_url").append(" text,");
		sql.append("miter_name").append(" text,");
		sql.append("miter_type").append(" INTEGER,");
		sql.append("miter_is_buy").append(" INTEGER,");
		sql.append("miter_gold").append(" INTEGER,");
		sql.append("miter_wear").append(" INTEGER )");
		db.execSQL(sql.toString());

		// Built with the same helpers that the upgrade steps use, so both paths produce identical
		// definitions for these two tables.
		createDownloadMagTable(db);

		createVivaMiracleUserNewTable(db);

	}

	/**
	 * LONG is not a SQLite type keyword; under SQLite's affinity rules, columns declared LONG get
	 * NUMERIC affinity.
	 */
	public void createDownloadMagTable(SQLiteDatabase db) {
		// 杂志下载表
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append("viva_magazine_new").append("(");
		sql.append("id").append(" VARCHAR(20) ,");
		sql.append("title").append(" VARCHAR(100),");
		sql.append("desc").append(" VARCHAR(150),");
		sql.append("on_line_url").append(" VARCHAR(150),");
		sql.append("cover_url").append(" VARCHAR(150),");
		sql.append("type").append(" INTEGER,");
		sql.append("download_type").append(" VARCHAR(10),");
		sql.append("download_time").append(" LONG,");
		sql.append("status").append(" INTEGER,");
		sql.append("msg_status").append(" INTEGER,");
		sql.append("file_length").append(" LONG,");
		sql.append("download_file_length").append(" LONG,");
		sql.append("user_id").append(" LONG )");
		db.execSQL(sql.toString());
	}

	/**
	 * Called only from updateTable9; on a fresh install this table is never created, because
	 * createVivaTables builds viva_miracle_user_new directly.
	 */
	public void createVivaMiracleUserTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append("viva_miracle_user").append("(");
		// Only the exact declared type INTEGER PRIMARY KEY aliases the rowid, so this LONG key is
		// an ordinary unique column.
		sql.append("user_id").append(" LONG primary key,");
		sql.append("nick_name").append(" VARCHAR(20),");
		sql.append("portrait").append(" VARCHAR(150),");
		sql.append("ranking").append(" VARCHAR(20),");
		sql.append("voteCount").append(" VARCHAR(20),");
		sql.append("yesterday_vote_count").append(" VARCHAR(20),");
		sql.append("sub_count").append(" VARCHAR(20),");
		sql.append("fans_count").append(" VARCHAR(20),");
		sql.append("e_mail").append(" text,");
		sql.append("summary").append(" text,");
		sql.append("tel").append(" VARCHAR(20),");
		sql.append("addr").append(" VARCHAR(100),");
		sql.append("gender").append(" INTEGER,");
		sql.append("category").append(" INTEGER,");
		sql.append("birth_date").append(" VARCHAR(20),");
		sql.append("id_card_front").append(" INTEGER,");
		sql.append("id_card_reverse").append(" INTEGER,");
		sql.append("nation").append(" VARCHAR(20),");
		sql.append("company").append(" VARCHAR(50),");
		sql.append("postcode").append(" VARCHAR(6),");
		sql.append("tel_backup").append(" VARCHAR(20),");
		sql.append("tutor").append(" VARCHAR(20),");
		sql.append("step").append(" INTEGER,");
		sql.append("wroks").append(" INTEGER,");
		sql.append("competition_type").append(" INTEGER,");
		//新添加字段
		sql.append("school").append(" VARCHAR(50),");
		sql.append("grade").append(" VARCHAR(20),");
		sql.append(" activity").append(" INTEGER)");
		db.execSQL(sql.toString());

	}

	public void createVivaMiracleUserNewTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// Unlike the old table, id INTEGER PRIMARY KEY AUTOINCREMENT is the key, and SQLite
		// assigns increasing ids that are never reused; user_id is no longer unique, so one user
		// can have several rows.
		sql.append("create table ").append("viva_miracle_user_new").append("(");
		//新添加id col
		sql.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		//user_id由主键去掉
		sql.append("user_id").append(" LONG,");
		sql.append("nick_name").append(" VARCHAR(20),");
		sql.append("portrait").append(" VARCHAR(150),");
		sql.append("ranking").append(" VARCHAR(20),");
		sql.append("voteCount").append(" VARCHAR(20),");
		sql.append("yesterday_vote_count").append(" VARCHAR(20),");
		sql.append("sub_count").append(" VARCHAR(20),");
		sql.append("fans_count").append(" VARCHAR(20),");
		sql.append("e_mail").append(" text,");
		sql.append("summary").append(" text,");
		sql.append("tel").append(" VARCHAR(20),");
		sql.append("addr").append(" VARCHAR(100),");
		sql.append("gender").append(" INTEGER,");
		sql.append("category").append(" INTEGER,");
		sql.append("birth_date").append(" VARCHAR(20),");
		sql.append("id_card_front").append(" INTEGER,");
		sql.append("id_card_reverse").append(" INTEGER,");
		sql.append("nation").append(" VARCHAR(20),");
		sql.append("company").append(" VARCHAR(50),");
		sql.append("postcode").append(" VARCHAR(6),");
		sql.append("tel_backup").append(" VARCHAR(20),");
		sql.append("tutor").append(" VARCHAR(20),");
		sql.append("step").append(" INTEGER,");
		sql.append("wroks").append(" INTEGER,");
		sql.append("competition_type").append(" INTEGER,");
		//新添加字段
		sql.append("school").append(" VARCHAR(50),");
		sql.append("grade").append(" VARCHAR(20),");
		sql.append(" activity").append(" INTEGER,");
		sql.append("devicetype").append(" INTEGER,");
		sql.append("tickettype").append(" INTEGER,");
		sql.append("ticketnum").append(" INTEGER,");
		sql.append("idcard").append(" VARCHAR(30),");
		sql.append("localidcard").append(" VARCHAR(30),");
		sql.append("roomtype").append(" INTEGER)");
		db.execSQL(sql.toString());
	}
	/**
	 * IF EXISTS keeps the drop from failing when the table was never created.
	 */
	private void deleteVivaMiracleUserTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists viva_miracle_user");
	}
	public static int getOldVersion() {
		VivaLog.d(TAG, "getOldVersion");
		return mOldVersion;
	}

}
