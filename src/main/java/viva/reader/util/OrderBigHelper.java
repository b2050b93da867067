/*
 * Stores (jid, name) rows in the single table mcheck of a local SQLite database. insert adds one
 * row inside a transaction, delete empties the table, and select looks up the jid stored for a
 * name. If no row has that name, select returns 15. Each of these methods opens the writable
 * database itself, so callers need no setup beyond constructing the helper.
 */
package viva.reader.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderBigHelper extends SQLiteOpenHelper {

    public static final String DBNAME = "node_name.db";
    /**
     * onUpgrade is empty, so moving to this version leaves an existing mcheck table and its rows
     * as they were.
     */
    public static final int VERSION = 2;

    public OrderBigHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets this statement run against a file that already has the table
        // without failing.
        db.execSQL(
                "create table if not exists mcheck("
                + "id integer primary key autoincrement,"
                + "jid integer,"
                + "name varchar(100)) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * 插入移动端数据库中设定默认值
     */
    public void insert(int jid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("jid", jid);
        cv.put("name", name);
        SQLiteDatabase db = getWritableDatabase();
        // The insert is committed only if setTransactionSuccessful runs. endTransaction in the
        // finally block then either commits it or rolls it back.
        db.beginTransaction();
        try {
            db.insert("mcheck", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return;
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 删除移动端数据库中设定默认值
     */
    public void delete() {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "delete from mcheck";
        db.execSQL(sql);
        db.close();
    }

    /**
     * 查询移动端数据库中设定默认值
     */
    public int select(String name) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select * from mcheck where name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        // 15 is what the caller gets when no row matches the name.
        int jid = 15;
        while (cursor.moveToNext()) {
            // Column 1 is jid, because select * returns id, jid, name in table order. When several
            // rows share the name, the last one read wins.
            jid = cursor.getInt(1);
        }
        cursor.close();
        db.close();
        return jid;
    }

}
