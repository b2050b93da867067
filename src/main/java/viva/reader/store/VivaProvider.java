/*
 * Exposes the app's SQLite tables through a content provider under the authority
 * "viva.reader.provider", where the first path segment of a URI is used directly as the table
 * name. query, insert, update and delete each resolve their table through getTable, which accepts
 * only paths registered in the static matcher, and then run on a database from the shared
 * VivaSQLiteOpenHelper obtained in onCreate. Writes that change rows notify observers of the same
 * URI, and query registers its cursor for those notifications, so cursors held by the UI are told
 * to refresh. On insert and update, a caller can suppress that notification by putting
 * SHOULD_NOTIFY_UI=false into the values.
 */
package viva.reader.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import viva.reader.util.VivaLog;

public class VivaProvider extends ContentProvider {
	private static final String TAG = "VivaProvider";
	// this is Native Viva User
	private static final int VIVA_USER = 1;
	/**
	 * The match codes are only registered with sMatcher, and no method branches on them: a matched
	 * URI's table always comes from its first path segment, never from its code.
	 */
	private static final int VIVA_USER_ID = 2;
	private static final int VIVA_COLLECTION = 3;
	private static final int VIVA_COLLECTION_ID = 4;
	private static final int VIVA_UNCOLLECTION = 5;
	private static final int VIVA_UNCOLLECTION_ID = 6;	
	private static final int VIVA_TOPIC = 7;
	private static final int VIVA_TOPIC_ID = 8;
	private static final int VIVA_HOT_ARTICLE = 9;
	private static final int VIVA_HOT_ARTICLE_ID = 10;
	private static final int VIVA_CONTRIBUTE = 11;
	private static final int VIVA_CONTRIBUTE_ID = 12;
	private static final int VIVA_MESSAGE_CENTER = 13;
	private static final int VIVA_MESSAGE_CENTER_ID = 14;
	private static final int VIVA_USER_SUBSCRIBE = 15;
	private static final int VIVA_USER_SUBSCRIBE_ID = 16;
	private static final int VIVA_USER_CACHE_SUBSCRIBE = 17;
	private static final int VIVA_USER_CACHE_SUBSCRIBE_ID = 18;
	private static final int VIVA_USER_MAGAZINE = 17;
	private static final int VIVA_USER_MAGAZINE_ID = 18;
	private static final int VIVA_USER_MITER = 19;
	private static final int VIVA_USER_MITER_ID = 20;
	private static final int VIVA_USER_MAGAZINE_NEW = 21;
	private static final int VIVA_MIRACLE_USER = 22;
	private static final int VIVA_MIRACLE_NEW_USER = 23;
	/**
	 * Pseudo-column key that insert and update read and remove from the ContentValues before
	 * writing, so it never reaches a table; only an explicit false skips notifyChange, while an
	 * absent key or true notifies.
	 */
	public static final String SHOULD_NOTIFY_UI = "SHOULD_NOTIFY_UI";
	/**
	 * Assigned in onCreate and used by every operation; getInstance makes it the same helper for
	 * the whole process.
	 */
	private static VivaSQLiteOpenHelper mDbHelper;
	/**
	 * Filled once by the static block; any URI not added there makes getTable return null, and the
	 * operation then touches no table.
	 */
	private static UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String TOKEN_NUMBER = "#";

	static {
		// Each table is registered both bare and with a numeric id segment; both forms reach the
		// same table because getTable reads only the first segment, so the id is never turned into
		// a row filter and the selection must carry any row condition.
		sMatcher.addURI("viva.reader.provider", "viva_user", VIVA_USER);
		sMatcher.addURI("viva.reader.provider", "viva_user/" + TOKEN_NUMBER,
				VIVA_USER_ID);

		sMatcher.addURI("viva.reader.provider", "viva_collect", VIVA_COLLECTION);
		sMatcher.addURI("viva.reader.provider", "viva_collect/" + TOKEN_NUMBER,
				VIVA_COLLECTION_ID);

		sMatcher.addURI("viva.reader.provider", "viva_uncollect", VIVA_UNCOLLECTION);
		sMatcher.addURI("viva.reader.provider", "viva_uncollect/" + TOKEN_NUMBER,
				VIVA_UNCOLLECTION_ID);
		sMatcher.addURI("viva.reader.provider", "viva_topicblock", VIVA_TOPIC);
		sMatcher.addURI("viva.reader.provider", "viva_topicblock/" + TOKEN_NUMBER,
				VIVA_TOPIC_ID);
		sMatcher.addURI("viva.reader.provider", "viva_hotarticle", VIVA_HOT_ARTICLE);
		sMatcher.addURI("viva.reader.provider", "viva_hotarticle/" + TOKEN_NUMBER,
				VIVA_HOT_ARTICLE_ID);
		sMatcher.addURI("viva.reader.provider", "viva_contribute", VIVA_CONTRIBUTE);
		sMatcher.addURI("viva.reader.provider", "viva_contribute/" + TOKEN_NUMBER,
				VIVA_CONTRIBUTE_ID);
		sMatcher.addURI("viva.reader.provider", "viva_message_center", VIVA_MESSAGE_CENTER);
		sMatcher.addURI("viva.reader.provider", "viva_message_center/" + TOKEN_NUMBER,
				VIVA_MESSAGE_CENTER_ID);

		sMatcher.addURI("viva.reader.provider", "viva_user_sub", VIVA_USER_SUBSCRIBE);
		sMatcher.addURI("viva.reader.provider", "viva_user_sub/" + TOKEN_NUMBER,
				VIVA_USER_SUBSCRIBE_ID);

		sMatcher.addURI("viva.reader.provider", "viva_cache_sub", VIVA_USER_CACHE_SUBSCRIBE);
		sMatcher.addURI("viva.reader.provider", "viva_cache_sub/" + TOKEN_NUMBER,
				VIVA_USER_CACHE_SUBSCRIBE_ID);
		
		sMatcher.addURI("viva.reader.provider", "viva_magazine", VIVA_USER_MAGAZINE);
		sMatcher.addURI("viva.reader.provider", "viva_magazine/" + TOKEN_NUMBER,
				VIVA_USER_MAGAZINE_ID);
		
		sMatcher.addURI("viva.reader.provider", "viva_miter", VIVA_USER_MITER);
		sMatcher.addURI("viva.reader.provider", "viva_miter/" + TOKEN_NUMBER,
				VIVA_USER_MITER_ID);
		
		// These three paths have no id form; UriMatcher splits patterns on "/", and the trailing
		// empty segment is dropped, so each pattern is matched against the bare table path.
		sMatcher.addURI("viva.reader.provider", "viva_magazine_new/", VIVA_USER_MAGAZINE_NEW);
		
		sMatcher.addURI("viva.reader.provider", "viva_miracle_user/", VIVA_MIRACLE_USER);
		sMatcher.addURI("viva.reader.provider", "viva_miracle_user_new/", VIVA_MIRACLE_NEW_USER);
		}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		VivaLog.d(TAG, "onCreate()");
		// Only the first provider call creates the helper; the database file itself is opened or
		// created lazily by the first getReadableDatabase or getWritableDatabase call made inside
		// an operation.
		mDbHelper = VivaSQLiteOpenHelper.getInstance(this);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String,
	 * java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String groupBy = null;
		// A null or empty selection leaves the buffer empty, which the query builder and
		// SQLiteDatabase treat as having no WHERE clause.
		StringBuffer stringBuffer = new StringBuffer();
		Cursor cursor = null;
		if (!TextUtils.isEmpty(selection)) {
			stringBuffer.append(selection);
		}

		// a sort order of the form "{groupBy}sortOrder" also carries a GROUP BY clause
		if (sortOrder != null && sortOrder.startsWith("{")) {
			// For example, "{stype_id}user_id DESC" yields groupBy "stype_id" and sortOrder
			// "user_id DESC"; the closing brace is required, because without it indexOf gives -1
			// and substring throws.
			int sepIndex = sortOrder.indexOf("}");
			groupBy = sortOrder.substring(1, sepIndex);
			sortOrder = sortOrder.substring(sepIndex + 1);

			// The literal text "null" after the brace, as in "{user_id}null", lets a caller
			// request GROUP BY with no ORDER BY.
			if (sortOrder.equals("null")) {
				sortOrder = null;
			}
		}
		String table = getTable(uri);
		sMatcher.match(uri);
		String sql = "query.uri = " + uri + ", table = " + table
				+ ", projection = " + Arrays.toString(projection)
				+ ", selection = \"" + stringBuffer.toString()
				+ "\", selectionArgs = " + Arrays.toString(selectionArgs)
				+ ", groupBy = " + groupBy;
		// An unregistered URI leaves cursor null, and query returns that null to the caller.
		if (table != null) {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(table);

			// buildQuery only renders the SQL text for the debug log; the real query below is run
			// separately with the same arguments.
			sql += ", sortOrder = " + sortOrder + ", sql = "
					+ queryBuilder.buildQuery(projection, stringBuffer.toString(),
							selectionArgs, groupBy, null, sortOrder, null);
			VivaLog.d(TAG, sql);

			SQLiteDatabase database = mDbHelper.getReadableDatabase();

			cursor = queryBuilder.query(database, projection,
					stringBuffer.toString(), selectionArgs, groupBy, null,
					sortOrder);
		}

		if (cursor != null) {
			// Registering the query URI links the cursor to the notifyChange calls that insert,
			// update and delete make on that same URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// getAsBoolean returns null when the key is absent, which counts as "notify" below; the
		// key is removed before the insert so it is not written as a column.
		Boolean shouldNotifyUI = values.getAsBoolean(SHOULD_NOTIFY_UI);
		values.remove(SHOULD_NOTIFY_UI);
		// Yields -1 both for an unregistered URI and for a failed insert, and either way no
		// notification is sent.
		long insertedRowId = insertItem(uri, values);
		if (insertedRowId != -1) {
			if (shouldNotifyUI == null || shouldNotifyUI) {
				notifyChange(uri, null);
			}
		}
		// A failure still returns a URI, with -1 appended (for example .../viva_collect/-1), so
		// callers must check the id at the end.
		return ContentUris.withAppendedId(uri, insertedRowId);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affectedRowCount = 0;
		StringBuffer stringBuffer = new StringBuffer();
		if (!TextUtils.isEmpty(selection)) {
			stringBuffer.append(selection);
		}
		String table = getTable(uri);
		sMatcher.match(uri);
		// For an unregistered URI nothing is deleted, and 0 is returned without a notification.
		if (table != null) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			affectedRowCount = db.delete(table, stringBuffer.toString(),
					selectionArgs);

		}
		String sql = "delete.uri = " + uri + ", table= " + table
				+ ", selection = \"" + stringBuffer.toString()
				+ "\", selectionArgs = " + Arrays.toString(selectionArgs)
				+ ", affectedRowCount = " + affectedRowCount;
		// Delete takes no ContentValues, so it cannot carry SHOULD_NOTIFY_UI and notifies whenever
		// at least one row was removed.
		if (affectedRowCount > 0) {
			notifyChange(uri, null);
		}
		VivaLog.d(TAG, sql);
		return affectedRowCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int affectedRowCount = 0;
		Boolean shouldNotifyUI = null;
		// Null or empty values return 0 before the flag is read, without touching the database or
		// notifying anyone.
		if (values == null || values.size() == 0) {
			return affectedRowCount;
		}
		shouldNotifyUI = values.getAsBoolean(SHOULD_NOTIFY_UI);
		values.remove(SHOULD_NOTIFY_UI);
		StringBuffer stringBuffer = new StringBuffer();
		if (!TextUtils.isEmpty(selection)) {
			stringBuffer.append(selection);
		}
		String table = getTable(uri);
		sMatcher.match(uri);
		if (table != null) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			affectedRowCount = db.update(table, values, stringBuffer.toString(),
					selectionArgs);
		}
		String sql = "update.uri = " + uri + ", table= " + table
				+ ", selection = \"" + stringBuffer.toString()
				+ "\", selectionArgs = " + Arrays.toString(selectionArgs)
				+ ", values = " + values + ", affectedRowCount = "
				+ affectedRowCount;
		// Notification needs both a changed row count and a flag that is absent or true.
		if (affectedRowCount > 0) {
			if (shouldNotifyUI == null || shouldNotifyUI) {
				notifyChange(uri, null);
			}
		}
		VivaLog.d(TAG, sql);
		return affectedRowCount;
	}

	/**
	 * Insert step behind insert(): it returns SQLite's new row id, or -1 when the URI has no table
	 * or SQLiteDatabase.insert fails, because that method reports errors as -1 rather than
	 * throwing.
	 */
	private long insertItem(Uri uri, ContentValues values) {
		long insertedRowId = -1;
		String table = getTable(uri);
		if (table != null) {
			sMatcher.match(uri);
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			insertedRowId = db.insert(table, null, values);
		}
		String sql = "insert.uri = " + uri + ", table= " + table + ", values = "
				+ values + ", rowId = " + insertedRowId;

		VivaLog.d(TAG, sql);

		return insertedRowId;
	}

	// the first path segment of the uri is the table name
	private String getTable(Uri uri) {
		List<String> paths = uri.getPathSegments();
		String table = null;
		// The path is rejected before its segment is ever used as a table name in SQL.
		if (sMatcher.match(uri) == UriMatcher.NO_MATCH) {
			return table;
		}
		if (paths != null && !paths.isEmpty()) {
			table = paths.get(0);
		}
		return table;
	}

	/**
	 * Notifies every observer registered on the URI; the observer parameter plays no part in the
	 * call.
	 */
	private void notifyChange(Uri uri, ContentObserver observer) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
