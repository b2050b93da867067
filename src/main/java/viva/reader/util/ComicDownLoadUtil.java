/*
 * Stores per-comic download progress records as a JSON array in shared preferences, and checks
 * whether a service is running. setData reloads the list through getData, removes a record with
 * the same comic id, appends the new one and writes the whole list back. The newest entry
 * therefore sits last in the stored list.
 */
package viva.reader.util;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import viva.reader.meta.comic.ComicDownLoad;

public class ComicDownLoadUtil {

    /**
     * Reassigned by each getData call; after setData, both static fields refer to the same list
     * object.
     */
    private static ArrayList<ComicDownLoad> comicDownLoadList;

    private static ArrayList<ComicDownLoad> comicDownLoadListSet;

    public static void setData(Context context, String IMEI, String userId, String comicId, String chapterId, int position){
        comicDownLoadListSet = getData(context);
        //本地存储的时候去重复
        for (int i=0 ;i<comicDownLoadListSet.size();i++){
            if(comicDownLoadListSet.get(i).getComicId().equals(comicId)){
                comicDownLoadListSet.remove(i);
            }
        }
        ComicDownLoad comicDownLoad = new ComicDownLoad();
        comicDownLoad.setIMEI(IMEI);
        comicDownLoad.setUserId(userId);
        comicDownLoad.setComicId(comicId);
        comicDownLoad.setChapterId(chapterId);
        comicDownLoad.setPosition(position);
        comicDownLoadListSet.add(comicDownLoad);
        String data = JSON.toJSONString(comicDownLoadListSet);
        SharedPreferencesUtil.setComicSharePreference(context,data);
    }

    public static ArrayList<ComicDownLoad> getData(Context context){
        String comic = SharedPreferencesUtil.getComicSharePreference(context);
        // Empty stored text gives a new empty list; otherwise fastjson parses the text into
        // ComicDownLoad objects.
        if (!comic.isEmpty()){
            comicDownLoadList = (ArrayList<ComicDownLoad>) JSON.parseArray(comic, ComicDownLoad.class);
        }else {
            comicDownLoadList = new ArrayList<ComicDownLoad>();
        }
        return comicDownLoadList;
    }

    /**
     *  判断服务是否运行
     * @param mContext
     * @param className
     * @return true 在运行  false 不在运行
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for all running services; the class name must equal the service's full class name
        // exactly.
        List<ActivityManager.RunningServiceInfo> serviceList  = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
