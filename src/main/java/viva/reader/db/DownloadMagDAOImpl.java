/*
 * Keeps the current user's downloaded-magazine records in the table behind
 * VivaDBContract.NEW_MAGAZINE_URI, going through the app's ContentResolver. Every read, write and
 * delete adds the logged-in user's id to its selection, so users who share the device each see
 * only their own rows. Each method catches its own exceptions, prints them and returns a default:
 * the save-error code, false, null, an empty list or 0. The single-record read and the list read
 * both turn rows back into beans through getDownloadMagBeanFromCursor, so its column names must
 * match the ones the insert and update write.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.meta.Login;
import viva.reader.store.VivaDBContract;

public class DownloadMagDAOImpl implements DownloadMagDAO {

    @Override
    public int addDownloadMagInfo(DownloadMagBean downLoadMagBean) {
        // Starts as the save-error code and is returned unchanged when the cursor is null, the
        // insert yields no usable id, or an exception is caught.
        int result = DownloadMagBean.DOWNLOAD_SAVE_ERROR;
        // The login id is joined with "" because selection arguments must be strings; together
        // with the magazine id it picks out at most this user's copy of the magazine.
        Cursor query = VivaApplication.getInstance()
                .getContentResolver()
                .query(VivaDBContract.NEW_MAGAZINE_URI,
                        null,
                        "user_id =? and id =?",
                        new String[] {Login.getLoginId(VivaApplication.getAppContext()) + "", downLoadMagBean.magId},
                        null);
        try {
            if (query != null) {
                // An existing row wins: its stored status is returned and nothing is written, so
                // adding the same magazine twice never creates a second row for this user. For
                // example, a stored status of 3 returns 3 whatever status the bean carries.
                if (query.moveToFirst()) {
                    //获取本地杂志状态
                    result = query.getInt(query.getColumnIndex("status"));
                } else {
                    // Only the insert writes user_id, so the new row matches the "user_id =? and
                    // id =?" selections used by every other method here.
                    ContentValues cos = new ContentValues();
                    cos.put("user_id", Login.getLoginId(VivaApplication.getAppContext()));
                    cos.put("id", downLoadMagBean.magId);
                    cos.put("title", downLoadMagBean.file_title);
                    cos.put("desc", downLoadMagBean.file_desc);
                    cos.put("on_line_url", downLoadMagBean.onLineUrl);
                    cos.put("cover_url", downLoadMagBean.file_img);
                    cos.put("type", downLoadMagBean.type);
                    cos.put("download_type", downLoadMagBean.downloadType);
                    cos.put("download_time", downLoadMagBean.downloadTime);
                    cos.put("status", downLoadMagBean.status);
                    cos.put("msg_status", downLoadMagBean.msgStatus);
                    cos.put("file_length", downLoadMagBean.file_length);
                    cos.put("download_file_length", downLoadMagBean.download_file_length);
                    Uri insert = VivaApplication
                            .getAppContext()
                            .getContentResolver()
                            .insert(VivaDBContract.NEW_MAGAZINE_URI,
                                    cos);
                    if (insert != null) {
                        // ContentUris.parseId reads the last path segment of the returned uri as
                        // the new row id; -1 means that segment is missing.
                        long insertId = ContentUris.parseId(insert);
                        if (insertId != -1) {
                            // A new row reports the status the caller supplied. For example, a
                            // bean with status 1 that is inserted successfully makes the method
                            // return 1.
                            result = downLoadMagBean.status;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                // Closing in finally releases the cursor on every path, including after a caught
                // exception.
                query.close();
            }
        }
        return result;
    }

    @Override
    public boolean deleteDownloadMagInfo(String magId) {
        boolean result = false;
        int count = 0;
        try {
            count = VivaApplication.getAppContext().getContentResolver().
                    delete(VivaDBContract.NEW_MAGAZINE_URI,
                            "user_id =? and id =?",
                            new String[] {Login.getLoginId(VivaApplication.getAppContext()) + "", magId + ""});
            // The count is the number of rows removed for this user, so deleting an id that was
            // never added returns false.
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean updateDownloadMagInfo(DownloadMagBean downLoadMagBean) {
        boolean result = false;
        try {
            // user_id is not put here, so the row keeps its owner. id is written back with the
            // same value the selection matches on.
            ContentValues cos = new ContentValues();
            cos.put("id", downLoadMagBean.magId);
            cos.put("title", downLoadMagBean.file_title);
            cos.put("desc", downLoadMagBean.file_desc);
            cos.put("on_line_url", downLoadMagBean.onLineUrl);
            cos.put("cover_url", downLoadMagBean.file_img);
            cos.put("type", downLoadMagBean.type);
            cos.put("download_type", downLoadMagBean.downloadType);
            cos.put("download_time", downLoadMagBean.downloadTime);
            cos.put("status", downLoadMagBean.status);
            cos.put("msg_status", downLoadMagBean.msgStatus);
            cos.put("file_length", downLoadMagBean.file_length);
            cos.put("download_file_length", downLoadMagBean.download_file_length);
            int update =
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.NEW_MAGAZINE_URI,
                            cos, "user_id =? and id =?",
                            new String[] {Login.getLoginId(VivaApplication.getAppContext()) + "", downLoadMagBean.magId});
            // The update never inserts. A magazine not yet added for this user matches no row and
            // gives false.
            if (update > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public DownloadMagBean getDownloadMagInfo(String magId) {
        DownloadMagBean downLoadMagBean = null;
        Cursor query = null;
        try {
            query = VivaApplication.getAppContext().getContentResolver().
                    query(VivaDBContract.NEW_MAGAZINE_URI,
                            null,
                            "user_id =? and id =?",
                            new String[] {Login.getLoginId(VivaApplication.getAppContext()) + "", magId}, null);

            // If the resolver returns a null cursor, this call throws, the catch prints the error
            // and the method returns null, the same result as no match.
            if (query.moveToFirst()) {
                downLoadMagBean = getDownloadMagBeanFromCursor(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return downLoadMagBean;
    }

    @Override
    public List<DownloadMagBean> getAllDownloadMagInfo() {
        List<DownloadMagBean> magLists = new ArrayList<DownloadMagBean>();
        Cursor query = null;
        try {
            // Sorting by download_time DESC puts the most recently downloaded magazine first in
            // the returned list.
            query = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.NEW_MAGAZINE_URI,
                            null,
                            "user_id =? ",
                            new String[] {Login.getLoginId(VivaApplication.getAppContext()) + ""},
                            "download_time DESC");
            if (query.moveToFirst()) {
                // A do-while is needed because moveToFirst has already placed the cursor on the
                // first row; a plain while on moveToNext would skip it.
                do {
                    DownloadMagBean downloadMagBean = getDownloadMagBeanFromCursor(query);
                    magLists.add(downloadMagBean);
                } while (query.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return magLists;
    }

    @Override
    public int getMagCount() {
        int result = 0;
        Cursor query = null;
        try {
            // The count(*) projection makes the query return a single row with a single column,
            // which is read at index 0. A user with no downloads gets 0.
            query = VivaApplication.getInstance()
                    .getContentResolver()
                    .query(VivaDBContract.NEW_MAGAZINE_URI, new String[] {"count(*)"},
                            "user_id =?", new String[] {Login.getLoginId(VivaApplication.getAppContext()) + ""}, null);
            if (query != null && query.moveToFirst()) {
                result = query.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return result;
    }

    @Override
    public boolean localMagIsExist(String magId) {
        boolean result = false;
        Cursor query = VivaApplication.getInstance()
                .getContentResolver()
                .query(VivaDBContract.NEW_MAGAZINE_URI,
                        null,
                        "user_id =? and id =?",
                        new String[] {Login.getLoginId(VivaApplication.getAppContext()) + "", magId},
                        null);
        try {
            // The magazine counts as present only if a row exists for the current user; the same
            // id saved under another login is not found.
            if (query != null && query.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return result;
    }

    //从游标当前行读取杂志信息
    private DownloadMagBean getDownloadMagBeanFromCursor(Cursor query) {
        // Reads every column that the insert writes except user_id, so the bean carries no owner.
        // It reads only the row the cursor is on and does not move the cursor.
        DownloadMagBean downLoadMagBean = new DownloadMagBean();
        downLoadMagBean.magId = query.getString(query.getColumnIndex("id"));
        downLoadMagBean.file_title = query.getString(query.getColumnIndex("title"));
        downLoadMagBean.file_desc = query.getString(query.getColumnIndex("desc"));
        downLoadMagBean.onLineUrl = query.getString(query.getColumnIndex("on_line_url"));
        downLoadMagBean.file_img = query.getString(query.getColumnIndex("cover_url"));
        downLoadMagBean.type = query.getInt(query.getColumnIndex("type"));
        downLoadMagBean.downloadType = query.getString(query.getColumnIndex("download_type"));
        downLoadMagBean.downloadTime = query.getLong(query.getColumnIndex("download_time"));
        downLoadMagBean.status = query.getInt(query.getColumnIndex("status"));
        downLoadMagBean.msgStatus = query.getInt(query.getColumnIndex("msg_status"));
        downLoadMagBean.file_length = query.getLong(query.getColumnIndex("file_length"));
        downLoadMagBean.download_file_length = query.getLong(query.getColumnIndex("download_file_length"));
        return downLoadMagBean;
    }
}
