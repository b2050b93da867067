/*
 * Records, removes and looks up rows in the table reached through VivaDBContract.UNCOLLECTION_URI,
 * with delect_id as the key. Every call goes through the application context's ContentResolver,
 * not a direct database handle. Each method turns the provider's result into a boolean.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import viva.reader.app.VivaApplication;
import viva.reader.store.VivaDBContract;

public class UnCollectDAOSqlImpl implements UnCollectDAO {

    private SQLiteDatabase db;
    private SqlLiteUtil sqlUtil;

    /**
     * 添加取消收藏文章
     *
     * @param article_id
     * @param delect_id
     * @param account
     * @return true: 添加成功. false: 添加失败.
     */
    @Override
    public boolean addUnCollect(String article_id,String delect_id, String account){
        ContentValues values = new ContentValues();
        // Both ids must be non-null; if either is null the method returns false without calling
        // the provider. The account argument is not stored.
        if(article_id!=null && delect_id!=null){
            values.put("article_id", article_id);
            values.put("delect_id", delect_id);
            Uri insertUri=VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.UNCOLLECTION_URI, values);
            // Success needs a returned Uri whose parsed id is not -1; a null Uri falls through to
            // the false at the end.
            if(insertUri!=null&&ContentUris.parseId(insertUri)!=-1)
                return true;
        }else{
            return false;
        }

        return false;
    }

    /**
     * 删除一条取消收藏数据 if exists.
     *
     * @param delect_id
     * @return true: 删除成功. false: 该条数据不存在或删除失败
     */
    @Override
    public boolean deleteUnCollect(String delect_id){
        if(delect_id!=null){
            // Removes every row whose delect_id matches, so duplicates all go at once; true means
            // at least one row was deleted.
            int deletecount = VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.UNCOLLECTION_URI, "delect_id =?",new String[] { delect_id });
            if (deletecount>0)
                return true;
            else
                return false;
        }else{
            return false;
        }
    }

    /**
     * 查询当前delect_id是否存在
     *
     * @param delect_id
     * @return true: 存在. false: 不存在.
     */
    @Override
    public boolean selectUnCollect(String delect_id){
        Cursor cursor =null;
        try {
            // No projection is given, so all columns come back, but only the row count is used.
            cursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.UNCOLLECTION_URI,null,
                            "delect_id =?",
                            new String[] { delect_id }, null);
            if (cursor != null && cursor.getCount() > 0)
                return true;
        } catch (Exception e) {
            // Any exception raised by the query is reported as "not present".
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the cursor on every path, including the early true return.
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

}
