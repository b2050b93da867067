/*
 * Stores a user's subscriptions through the app content resolver, using two tables: the main
 * subscription table and a cache table. Each row is identified by the item id, type and user id.
 * The user id is written to both the "uid" and "user_id" columns. Boolean flags are stored as the
 * strings "true" and "false" and read back by comparing with "true". Many methods catch and print
 * exceptions and then return what they have built so far, so callers get an empty or partial list,
 * or a zero count, rather than an error.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.store.VivaDBContract;
import viva.reader.util.VivaLog;

public class SubscriptionDAOImpl implements SubscriptionDAO {
    /**
     * Item types excluded from the count in getCurrentSubCount; no other method in this class uses
     * them.
     */
    private static final int MAG_TYPE   =  2;
    private static final int ZI_TYPE    =  10;
    private static final int VIVA_TYPE  = -1;

    @Override
    public void addSubscription(Subscription sub, int uid) {
        // The user id is written onto the caller's object first, so that object changes even when
        // the row already exists and nothing is inserted.
        sub.setUser_id(uid);
        Cursor mCursor = null;
        try {
            // Counts the rows that already have the same id, type and user, so that a second call
            // with the same three values adds no duplicate row.
            mCursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.USER_SUBSCIBE_URI, new String[] {" count(*) "},
                            "id =? AND type =? AND user_id =?",
                            new String[] {Long.toString(sub.getId()),Integer.toString(sub.getType()),Integer.toString(uid)}, null);
            if (mCursor != null) {// 是否有数据
                // A count(*) query always returns exactly one row, so the first row holds the
                // count even when it is zero.
                mCursor.moveToFirst();
                int  count = mCursor.getInt(0);
                if (count == 0) { // 如果publication不在表中就增加进去
                    ContentValues values = new ContentValues();
                    values.put("id", sub.getId());
                    values.put("type", sub.getType());
                    // Both "uid" and "user_id" get the user id set above. The read methods take a
                    // Subscription's uid from "uid" and filter rows by "user_id".
                    values.put("uid", sub.getUser_id());
                    // Flags are stored as text, and the readers treat any stored value other than
                    // "true" as false.
                    if(sub.isIssubscribed()){
                        values.put("isSubscribed", "true");
                    }else{
                        values.put("isSubscribed", "false");
                    }
                    if(sub.isIsupdated()){
                        values.put("isUpdated", "true");
                    }else{
                        values.put("isUpdated", "false");
                    }
                    if(sub.isIsmark()){
                        values.put("isMark", "true");
                    }else{
                        values.put("isMark", "false");
                    }
                    values.put("name", sub.getName());
                    values.put("subCount", sub.getSubcount());

                    // createdAt and lastUpdate are read back as strings and parsed with
                    // Long.valueOf, so they must hold decimal digits or the read methods stop at
                    // that row.
                    values.put("createdAt", sub.getCreatedat());
                    values.put("lastUpdate", sub.getLastUpdate());
                    values.put("cover", sub.getCover());
                    values.put("coverUrl", sub.getCoverUrl());
                    values.put("logo", sub.getLogo());
                    values.put("logoDay", sub.getLogoDay());
                    values.put("logoNight", sub.getLogoNight());
                    values.put("logoBlank", sub.getLogoBlank());
                    values.put("desc", sub.getDbDesc());
                    values.put("sub_index", sub.getIndex());
                    values.put("bannerSequence", sub.getBannerSequence());
                    values.put("topSequence", sub.getTopSequence());
                    values.put("user_id", sub.getUser_id());
                    values.put("specialIndex", sub.getSpecialIndex());
                    values.put("specialType", sub.getSpecialType());
                    VivaLog.d("sub======","插入关注数据 " + sub.getId() + "  " + sub.getType()+ " " + sub.isIssubscribed()+ "  "+ sub.getUser_id()+" "+sub.getName());
                    VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_SUBSCIBE_URI, values);
                } else {
                    VivaLog.d("sub======","此信息已经存在 " + sub.getName() + "  ");
                }
            }
        } catch (Exception ex) {
            // Any failure, including a provider error during the insert, is only printed, and the
            // caller gets no signal.
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Toggles a row in the cache table: it inserts the row when it is absent and deletes it when
     * it is present. For example, calling this twice with id 5, type 3 and user 7 first inserts
     * the row and then removes it, leaving the cache as it was. Returns false only when the query
     * gives back a null cursor.
     */
    @Override
    public boolean changeSubscription(Subscription sub, int uid) {
        boolean runTag = false;                             // 数据库可以操做的标记
        Cursor mCursor = null;
        try {
            mCursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, new String[] {" count(*) "},
                            "id =? AND type =? AND user_id =?",
                            new String[] {Long.toString(sub.getId()),Integer.toString(sub.getType()),Integer.toString(uid)}, null);
            if (mCursor != null) {// 是否有数据
                mCursor.moveToFirst();
                int  count = mCursor.getInt(0);
                if (count == 0) { // 如果publication不在表中就增加进去
                    ContentValues values = new ContentValues();
                    values.put("id", sub.getId());
                    values.put("type", sub.getType());
                    // Unlike addSubscription, the user columns take the uid argument directly, and
                    // the passed object is not modified.
                    values.put("uid", uid);
                    if(sub.isIssubscribed()){
                        values.put("isSubscribed", "true");
                    }else{
                        values.put("isSubscribed", "false");
                    }
                    if(sub.isIsupdated()){
                        values.put("isUpdated", "true");
                    }else{
                        values.put("isUpdated", "false");
                    }
                    if(sub.isIsmark()){
                        values.put("isMark", "true");
                    }else{
                        values.put("isMark", "false");
                    }
                    values.put("name", sub.getName());
                    values.put("subCount", sub.getSubcount());

                    values.put("createdAt", sub.getCreatedat());
                    values.put("lastUpdate", sub.getLastUpdate());
                    values.put("cover", sub.getCover());
                    values.put("coverUrl", sub.getCoverUrl());
                    values.put("logo", sub.getLogo());
                    values.put("logoDay", sub.getLogoDay());
                    values.put("logoNight", sub.getLogoNight());
                    values.put("logoBlank", sub.getLogoBlank());
                    values.put("desc", sub.getDbDesc());
                    values.put("sub_index", sub.getIndex());
                    values.put("bannerSequence", sub.getBannerSequence());
                    values.put("topSequence", sub.getTopSequence());
                    values.put("user_id", uid);
                    values.put("specialIndex", sub.getSpecialIndex());
                    values.put("specialType", sub.getSpecialType());
                    VivaLog.d("sub======","插入关注数据" + sub.getId() + "  " + sub.getType()+ " " + sub.isIssubscribed());
                    VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, values);
                }else{
                    // An existing row means the item is already in the cache, so the same call
                    // removes it instead of adding it.
                    VivaLog.d("sub======","删除关注数据" + sub.getId() + "  " + sub.getType()+ " " + sub.isIssubscribed());
                    VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
                            "id =? AND type =? AND user_id =?",
                            new String[] { "" + sub.getId(),
                                    "" + sub.getType(),
                                    "" + uid});
                }
                // Set after either branch, whether the row was inserted or deleted.
                runTag = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            runTag = true;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return runTag;
    }

    /**
     * Applies the single-item toggle to each element in list order and discards each result. It
     * therefore returns true whenever the loop finishes, and a null list throws.
     */
    @Override
    public boolean changeSubscription(ArrayList<Subscription> arrySub, int uid) {
        for(Subscription sub : arrySub) {
            changeSubscription(sub, uid);
        }
        return true;
    }

    @Override
    public void deleteSubscription(Subscription sub, int uid) {
        // There is no try/catch here, so provider errors reach the caller. Every main-table row
        // that matches the three values is removed.
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_SUBSCIBE_URI,
                "id =? AND type =? AND user_id =?",
                new String[] { "" + sub.getId(),"" + sub.getType(), "" + uid});
    }

    /**
     * Deletes each item's main-table row one call at a time. It returns true only when the list
     * has at least one element, and an empty list gives false. There is no try/catch, so an
     * exception partway through propagates after the earlier deletions have already happened.
     */
    @Override
    public boolean deleteSubscription(ArrayList<Subscription> arrySub, int uid) {
        boolean runTag = false;                             // 数据库可以操做的标记
        for(int i=0;i<arrySub.size();i++) {
            VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_SUBSCIBE_URI,
                    "id =? AND type =? AND user_id =?",
                    new String[] { "" + arrySub.get(i).getId(),"" + arrySub.get(i).getType(), "" + uid});
            // The flag is set only at the last index. For three items, it becomes true when i is
            // 2.
            if(i == arrySub.size()-1){
                runTag = true;
            }
        }
        return runTag;
    }

    /**
     * Reads every main-table row for the user and builds each Subscription through
     * login.newSubscription from the id, type and uid columns, then fills in the remaining fields.
     * An exception ends the loop, and the rows built up to that point are returned.
     */
    @Override
    public  ArrayList<Subscription>  getMySubscription(int uid, Login login) {
        VivaLog.d("sub=====","查询uid="+uid);
        ArrayList<Subscription> arrySubs = new ArrayList<Subscription>();         // 定义返回值
        Cursor cursor=null;
        try {
            cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_SUBSCIBE_URI, null,
                    "user_id =?",
                    new String[]{ "" + uid }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Subscription mSub = login.newSubscription(cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getInt(cursor.getColumnIndex("type")),
                            cursor.getInt(cursor.getColumnIndex("uid")));
                    // uid comes from the stored "uid" column, while user_id is replaced by the
                    // argument at the end of the loop.
                    mSub.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    mSub.setName(cursor.getString(cursor.getColumnIndex("name")));
                    // getString gives null for a null column, and calling equals on it throws.
                    // That ends the whole read through the catch below.
                    if(cursor.getString(cursor.getColumnIndex("isSubscribed")).equals("true")){
                        mSub.setIssubscribed(true);
                    }else{
                        mSub.setIssubscribed(false);
                    }
                    if(cursor.getString(cursor.getColumnIndex("isUpdated")).equals("true")){
                        mSub.setIsupdated(true);
                    }else{
                        mSub.setIsupdated(false);
                    }
                    if(cursor.getString(cursor.getColumnIndex("isMark")).equals("true")){
                        mSub.setIsmark(true);
                    }else{
                        mSub.setIsmark(false);
                    }
                    mSub.setName(cursor.getString(cursor.getColumnIndex("name")));
                    mSub.setSubcount(cursor.getInt(cursor.getColumnIndex("subCount")));
                    // Long.valueOf throws on a null or non-numeric string, which also ends the
                    // read and returns only the earlier rows.
                    mSub.setCreatedat(Long.valueOf(cursor.getString(cursor.getColumnIndex("createdAt"))));
                    mSub.setLastUpdate(Long.valueOf(cursor.getString(cursor.getColumnIndex("lastUpdate"))));
                    mSub.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    mSub.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
                    mSub.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                    mSub.setLogoDay(cursor.getString(cursor.getColumnIndex("logoDay")));
                    mSub.setLogoNight(cursor.getString(cursor.getColumnIndex("logoNight")));
                    mSub.setLogoBlank(cursor.getString(cursor.getColumnIndex("logoBlank")));
                    mSub.setDbDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    mSub.setIndex(cursor.getInt(cursor.getColumnIndex("sub_index")));
                    mSub.setBannerSequence(cursor.getInt(cursor.getColumnIndex("bannerSequence")));
                    mSub.setTopSequence(cursor.getInt(cursor.getColumnIndex("topSequence")));
                    mSub.setSpecialIndex(cursor.getInt(cursor.getColumnIndex("specialIndex")));
                    mSub.setSpecialType(cursor.getInt(cursor.getColumnIndex("specialType")));
                    // Every returned item carries the queried user id, whatever the row held.
                    mSub.setUser_id(uid);
                    arrySubs.add(mSub);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrySubs;
    }

    @Override
    public ArrayList<Subscription> getAllCache(int uid) {
        ArrayList<Subscription> arrySubs = new ArrayList<Subscription>();            // 定义返回值
        Cursor cursor = null;
        try {
            cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, null,
                    "user_id =?",
                    new String[]{ "" + uid }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Subscription mSub = new Subscription();
                    mSub.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    mSub.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    // Logs the raw stored flag text before it is converted.
                    VivaLog.d("sub==sql++",cursor.getString(cursor.getColumnIndex("isSubscribed")));
                    if(cursor.getString(cursor.getColumnIndex("isSubscribed")).equals("true")){
                        mSub.setIssubscribed(true);
                    }else{
                        mSub.setIssubscribed(false);
                    }
                    mSub.setDbDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    mSub.setSpecialIndex(cursor.getInt(cursor.getColumnIndex("specialIndex")));
                    mSub.setSpecialType(cursor.getInt(cursor.getColumnIndex("specialType")));
                    arrySubs.add(mSub);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrySubs;
    }

    @Override
    public boolean deleteAllCache(int uid) {
        boolean blean = VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
                "user_id =?",
                new String[] { "" + uid }) > 0;
        return blean;
    }

    @Override
    public int getCurrentSubCount(int uid){
        int nCount = 0;
        Cursor mCursor = null;
        try {
            // The five placeholders bind in order to uid, 2, -1, 10 and -2, matching the
            // selection's conditions from left to right.
            mCursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.USER_SUBSCIBE_URI, new String[] {" count(*) "},
                            "user_id =? AND type <>?  AND type <>?  AND type <>?  AND id <>? ",
                            new String[] {
                                    Integer.toString(uid),
                                    Integer.toString(MAG_TYPE),
                                    Integer.toString(VIVA_TYPE),
                                    Integer.toString(ZI_TYPE),
                                    Integer.toString(-2),
                            },
                            null);
            // The moveToFirst check keeps nCount at 0 if the cursor somehow has no row.
            if (mCursor != null && mCursor.moveToFirst()) {// 是否有数据
                nCount = mCursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return nCount;
    }

    @Override
    public void deleteAllSubByUser(int uid) {
        try {
            VivaApplication.getAppContext().getContentResolver()
                    .delete(VivaDBContract.USER_SUBSCIBE_URI, "user_id =?", new String[] { "" + uid });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void delSubInCache(Subscription sub, int uid){
        VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
                "id =? AND type =? AND user_id =?",
                new String[] { "" + sub.getId(), "" + sub.getType(),"" + uid});
    }

    @Override
    public void updateMySubscriptionName(Subscription sub, int uid){
        Cursor mCursor = null;
        try {
            mCursor = VivaApplication.getAppContext().getContentResolver()
                    .query(VivaDBContract.USER_SUBSCIBE_URI, new String[] {" count(*) "},
                            "id =? AND type =? AND user_id =?",
                            new String[] {Long.toString(sub.getId()),Integer.toString(sub.getType()),Integer.toString(uid)}, null);
            if (mCursor != null) {// 是否有数据
                // As in the other count queries, the single result row is always present, so it is
                // read without checking moveToFirst's result.
                mCursor.moveToFirst();
                int  count = mCursor.getInt(0);
                VivaLog.d("sub======","count= " + count + "  ");
                if (count == 1) { // 如果存在就替换
                    VivaLog.d("sub======","此信息已经存在 " + sub.getName() + "  ");
                    ContentValues values = new ContentValues();
                    values.put("name", sub.getName());
                    VivaLog.d("sub======","更新关注数据 " + sub.getName());
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_SUBSCIBE_URI, values,
                            "id =? AND type =? AND user_id =?",
                            new String[] { "" + sub.getId(),"" + sub.getType(), "" + uid});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    @Override
    public ArrayList<Subscription> getMySubscription(int uid) {
        ArrayList<Subscription> arrySubs = new ArrayList<Subscription>();         // 定义返回值
        Cursor cursor = null;
        try {
            cursor = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_SUBSCIBE_URI,
                    null,
                    "user_id =?",
                    new String[]{ "" + uid },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Subscription mSub = new Subscription();
                    mSub.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    mSub.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    mSub.setUser_id(cursor.getInt(cursor.getColumnIndex("uid")));
                    mSub.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    mSub.setName(cursor.getString(cursor.getColumnIndex("name")));
                    // The same text-to-boolean rule as the writers use: only the exact string
                    // "true" sets a flag.
                    if(cursor.getString(cursor.getColumnIndex("isSubscribed")).equals("true")){
                        mSub.setIssubscribed(true);
                    }else{
                        mSub.setIssubscribed(false);
                    }
                    if(cursor.getString(cursor.getColumnIndex("isUpdated")).equals("true")){
                        mSub.setIsupdated(true);
                    }else{
                        mSub.setIsupdated(false);
                    }
                    if(cursor.getString(cursor.getColumnIndex("isMark")).equals("true")){
                        mSub.setIsmark(true);
                    }else{
                        mSub.setIsmark(false);
                    }
                    mSub.setName(cursor.getString(cursor.getColumnIndex("name")));
                    mSub.setSubcount(cursor.getInt(cursor.getColumnIndex("subCount")));
                    // A null or non-numeric timestamp string throws here, and the method returns
                    // the items collected before that row.
                    mSub.setCreatedat(Long.valueOf(cursor.getString(cursor.getColumnIndex("createdAt"))));
                    mSub.setLastUpdate(Long.valueOf(cursor.getString(cursor.getColumnIndex("lastUpdate"))));
                    mSub.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                    mSub.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
                    mSub.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                    mSub.setLogoDay(cursor.getString(cursor.getColumnIndex("logoDay")));
                    mSub.setLogoNight(cursor.getString(cursor.getColumnIndex("logoNight")));
                    mSub.setLogoBlank(cursor.getString(cursor.getColumnIndex("logoBlank")));
                    mSub.setDbDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    mSub.setIndex(cursor.getInt(cursor.getColumnIndex("sub_index")));
                    mSub.setBannerSequence(cursor.getInt(cursor.getColumnIndex("bannerSequence")));
                    mSub.setTopSequence(cursor.getInt(cursor.getColumnIndex("topSequence")));
                    mSub.setSpecialIndex(cursor.getInt(cursor.getColumnIndex("specialIndex")));
                    mSub.setSpecialType(cursor.getInt(cursor.getColumnIndex("specialType")));
                    // Overwrites the user_id set from the "uid" column, so all returned items
                    // carry the queried user.
                    mSub.setUser_id(uid);
                    arrySubs.add(mSub);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrySubs;
    }
}
