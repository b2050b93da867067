/*
 * Persists the app's small settings, flags, counters and per-user lists in Android
 * SharedPreferences through static getter/setter pairs that each open the preference file by name
 * on every call. App-wide flags go to the default preferences, per-user data to files named by a
 * user id (bare, prefixed with "viva_", or suffixed), and a few values to fixed-name files.
 * Subscription lists are flattened into one string of comma-separated records whose fields are
 * joined by underscores, then split back on read. Most writes use apply(), so the new value is
 * visible to readers at once while the disk write finishes in the background; clearData blanks
 * part of the current login's data.
 */
package viva.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import viva.reader.Config;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;

public class SharedPreferencesUtil {

	/**
	 * Key for the red-dot flag inside the "viva_" + userId file, the same file that holds
	 * bookmarks, so bookmark keys must not equal this value.
	 */
	public static final String DOT_MSG = "dot_msg";


	/**
	 * Per-user file "viva_" + userId; mode 0 is Context.MODE_PRIVATE. Prepending "" turns a null
	 * key into the literal key "null" instead of throwing.
	 */
	public static void setBookmark(Context context, int userId, String key, int bookmark){
		SharedPreferences.Editor editor = context.getSharedPreferences("viva_" + userId, 0).edit();
		 editor.putInt("" + key, bookmark);
		 editor.apply();
	}
	

	/**
	 * Returns -1 when no bookmark was stored, which lets callers tell "none" apart from position
	 * 0.
	 */
	public static int getBookmark(Context context, int userId, String key){
		return context.getSharedPreferences("viva_" + userId, 0).getInt("" + key, -1);
	}
	
	
	/**
	 * Lives in its own "vivamag_copy" file, which clearData wipes entirely, so the state resets to
	 * false after clearData.
	 */
	public static void setCopyState(Context context, boolean isCopied){
		SharedPreferences.Editor editor = context.getSharedPreferences("vivamag_copy", 0).edit();
		 editor.putBoolean("magCopy", isCopied);
		 editor.apply();
	}
	
	public static boolean getCopyState(Context context){
		return context.getSharedPreferences("vivamag_copy", 0).getBoolean("magCopy", false);
	}
	
	/**
	 * Reads 0 until some writer stores "adShowCount" in the default preferences; no setter for it
	 * appears in this class.
	 */
	public static int getADShowCount(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("adShowCount", 0);
	}
	
	/**
	 * Only ever writes true; getIsChangeTheme reads the same key and reports false until this has
	 * run once.
	 */
	public static void setHasShowChangeTheme(Context context){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putBoolean("home_change_thme", true);
		editor.apply();
	}
	
	public static void setIsFirstOpenInterest(Context context, boolean isFirstOpenInter){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putBoolean("openInterest", isFirstOpenInter);
		editor.apply();
	}
	
	/**
	 * Defaults to true, so a fresh install counts as "first open" until
	 * setIsFirstOpenInterest(context, false) is called.
	 */
	public static boolean getIsFirstOpenInterest(Context context){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPerferences.getBoolean("openInterest", true);
	}
	
	public static boolean isSetNewUserCheckedIndex(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The key embeds the app version, so after a version change this reads false again until
		// setNewUserCheckedIndex runs for the new version.
		return mPerferences.getBoolean("new_user_checked_index_" + VivaApplication.getInstance().getAppVerison(), false);
	}
	
	public static void setNewUserCheckedIndex(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putBoolean("new_user_checked_index_" + VivaApplication.getInstance().getAppVerison(), true);
		editor.apply();
	}
	
	public static boolean getIsChangeTheme(Context context){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPerferences.getBoolean("home_change_thme", false);
	}
	
	/**
	 * 根据UID保存个人号列表
	 * @param context
	 * @param uid 用户的UID
	 * @param data
	 */
	public static void saveInterestListKey(Context context, int uid, ArrayList<Subscription> data){
		// Encodes each item as user_id_type_id, comma-separated; for example items (7, 2, 100) and
		// (8, 1, 200) give "7_2_100,8_1_200". An empty list stores "", which makes the readers
		// return null; a null list throws on size().
		StringBuilder sb = new StringBuilder();
		int size = data.size();
		for (int i = 0; i < size; i++) {
			Subscription sub = data.get(i);
			int master_id = sub.getUser_id();
			long id = sub.getId();
			int type = sub.getType();

			// Leaving the comma off the last record keeps split(",") from seeing a trailing
			// separator.
			if(i == size - 1){
				sb.append(master_id + "_" + type + "_" + id);
			}else {
				sb.append(master_id + "_" + type +  "_" + id + ",");
			}
		}
		
		// The file named only by uid also holds the self-media, magazine, subscription and flag
		// keys written elsewhere in this class, so each method touches just its own key.
		SharedPreferences interest_key = context.getSharedPreferences("" + uid, 0);
		SharedPreferences.Editor edit = interest_key.edit();
		edit.putString("interest_key", sb.toString());
		edit.apply();
		sb.setLength(0);
	}
	
	/**
	 * 存储自媒体数据
	 * @param context
	 * @param uid
	 * @param data
	 */
	public static void saveSelfMediaListKey(Context context, int uid, ArrayList<Subscription> data){
		StringBuffer sb = new StringBuffer();
		// Null or empty input returns before writing, so the previously stored self-media string
		// stays as it was, unlike saveInterestListKey which would overwrite it with "".
		if (data == null || data.isEmpty()) {
			return;
		}
		int size = data.size();
		for (int i = 0; i < size; i++) {
			Subscription sub = data.get(i);
			int master_id = sub.getUser_id();
			long id = sub.getId();
			int type = sub.getType();

			if(i == size - 1){
				sb.append(master_id + "_" + type + "_" + id);
			}else {
				sb.append(master_id + "_" + type +  "_" + id + ",");
			}
		}
		
		SharedPreferences interest_key = context.getSharedPreferences("" + uid, 0);
		SharedPreferences.Editor edit = interest_key.edit();
		edit.putString("selfmedia_key", sb.toString());
		edit.apply();
		sb.setLength(0);
	}
	
	/**
	 * 根据UID获取个人号列表
	 * @param context
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getInterestListKeyByUid(Context context, int uid){
		SharedPreferences interest_key = context.getSharedPreferences("" + uid, 0);
		// Returns the raw records without parsing the fields; "7_2_100,8_1_200" yields ["7_2_100",
		// "8_1_200"], and a missing or blank value yields null rather than an empty list.
		String interest_list_key = interest_key.getString("interest_key","");
		if (!TextUtils.isEmpty(interest_list_key)) {
			String[] keys = interest_list_key.split(",");
			ArrayList<String> resultKeys2 = new ArrayList<String>();
			for (int i = 0; i < keys.length; i++) {
				resultKeys2.add(keys[i]);
			}
			return resultKeys2; 
		}
		return null;
	}
	
	/**
	 * 根据UID获取期刊列表
	 * @param context
	 * @param uid
	 * @return
	 */
	public static ArrayList<String> getMagListKeyByUid(Context context, int uid){
		SharedPreferences interest_key = context.getSharedPreferences("" + uid, 0);
		// magazine_key is filled by copyInterestToMagListInfo, so its records use the same
		// user_id_type_id format as interest_key.
		String interest_list_key = interest_key.getString("magazine_key","");
		if (!TextUtils.isEmpty(interest_list_key)) {
			String[] keys = interest_list_key.split(",");
			ArrayList<String> resultKeys2 = new ArrayList<String>();
			for (int i = 0; i < keys.length; i++) {
				resultKeys2.add(keys[i]);
			}
			return resultKeys2; 
		}
		return null;
	}
	
	public static ArrayList<String> getSelfMediaListKeyByUid(Context context, int uid){
		SharedPreferences interest_key = context.getSharedPreferences("" + uid, 0);
		// Same split-on-comma behaviour as the interest reader, returning null when nothing is
		// stored.
		String interest_list_key = interest_key.getString("selfmedia_key","");
		if (!TextUtils.isEmpty(interest_list_key)) {
			String[] keys = interest_list_key.split(",");
			ArrayList<String> resultKeys = new ArrayList<String>();
			for (int i = 0; i < keys.length; i++) {
				resultKeys.add(keys[i]);
			}
			return resultKeys; 
		}
		return null;
	}
	
	// 以下三个方法在对应数据为空时返回true
	public static boolean hasInterestInfo(Context context, int uid){
		return TextUtils.isEmpty(context.getSharedPreferences("" + uid, 0).getString("interest_key", ""));
	}
	
	public static boolean hasSelfMediaInfo(Context context, int uid){
		return TextUtils.isEmpty(context.getSharedPreferences("" + uid, 0).getString("selfmedia_key", ""));
	}
	
	public static boolean hasMagInfo(Context context, int uid){
		return TextUtils.isEmpty(context.getSharedPreferences("" + uid, 0).getString("magazine_key", ""));
	}
		
	public static void deleteInterestInfo(Context context, int uid){
		// Blanking with "" rather than removing the key leaves it present but makes the matching
		// has method report empty and the getter return null.
		context.getSharedPreferences("" + uid, 0).edit().putString("interest_key", "").apply();
	}
	
	public static void deleteSelfMediaInfo(Context context, int uid){
		// commit() writes synchronously on the calling thread, unlike apply() in
		// deleteInterestInfo; the returned success flag is ignored.
		context.getSharedPreferences("" + uid, 0).edit().putString("selfmedia_key", "").commit();
	}
	
	public static void deleteMagInfo(Context context, int uid){
		context.getSharedPreferences("" + uid, 0).edit().putString("magazine_key", "").commit();
	}
	
	public static void copyInterestToMagListInfo(Context context, int uid){
		// Copies only a non-empty interest string; when it is empty the magazine list is left
		// unchanged. This does not set the has_copy_interest_data flag, which setCopyMagListData
		// writes separately.
		String interest = context.getSharedPreferences("" + uid, 0).getString("interest_key", "");
		if(StringUtil.isEmpty(interest)){
			return;
		}
		SharedPreferences shareP= context.getSharedPreferences("" + uid, 0);
		SharedPreferences.Editor edit = shareP.edit();
		edit.putString("magazine_key", interest);
		edit.apply();
	}

	public static boolean hasCopyMagListData(Context context, int uid){
		// Defaults to false and is only ever set to true in this class; clearData does not reset
		// it.
		return context.getSharedPreferences("" + uid, 0).getBoolean("has_copy_interest_data", false);
	}
	
	public static void setCopyMagListData(Context context, int uid){
		context.getSharedPreferences("" + uid, 0).edit().putBoolean("has_copy_interest_data", true).apply();
	}
	
	
	public static int getWhiteBackgound(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Both background values default to 0 when never stored.
		return mPerferences.getInt("Wb", 0);
	}
	
	public static void setWhiteBackgound(Context context,int value){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putInt("Wb",value);
		editor.apply();
	}
	
	public static int getBlackBackgound(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPerferences.getInt("Bb", 0);
	}
	
	public static void setBlackBackgound(Context context,int value){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putInt("Bb",value);
		editor.apply();
	}
	
	
	public static int getChangeBackgound(Context context){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike the two values above, this one defaults to 1.
		return mPerferences.getInt("ChangeBackgound", 1);
	}
	
	public static void setChangeBackgound(Context context,int value){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putInt("ChangeBackgound",value);
		editor.apply();
	}
	
	public static Boolean getFO(Context context){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Boxed Boolean return of a primitive read; setFO only writes true, so in this class the
		// value moves from false to true and never back.
		return mPerferences.getBoolean("getFO", false);
	}
	
	public static void setFO(Context context){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putBoolean("getFO",true);
		editor.apply();
	}
	
	/**
	 * 返回更新条数
	 * @param context
	 * @param uid
	 * @param key
	 */
	public static int getUpdateCount(Context context, String uid, String key){
		// One file per uid ("UpdateCount" + uid), with a separate count per key, each defaulting
		// to 0.
		SharedPreferences countPre = context.getSharedPreferences("UpdateCount" + uid, 0);
		return countPre.getInt(key, 0);
	}
	
	public static void setUpdateCount(Context context, String uid, String key, int count) {
		SharedPreferences countPre = context.getSharedPreferences("UpdateCount" + uid, 0);
		SharedPreferences.Editor edit = countPre.edit();
		// The single "time" entry is overwritten on every call whatever the key, so it records the
		// latest update of any count in this file, not per key.
		edit.putLong("time", System.currentTimeMillis());
		edit.putInt(key, count);
		edit.apply();
	}
	
	/**
	 * 用户的长读号未读条数
	 * @param context
	 * @param uid
	 * @return
	 */
	public static int getChangDuHaoNotReadCount(Context context, String uid, String key){
		// Per-uid file whose counts default to 0 per key; unlike setUpdateCount, the setter stores
		// no timestamp.
		SharedPreferences countPre = context.getSharedPreferences("changduhaoNotReadCount" + uid, 0);
		return countPre.getInt(key, 0);
	}
	
	public static void setChangDuHaoNotReadCount(Context context, String uid, String key, int count){
		SharedPreferences countPre = context.getSharedPreferences("changduhaoNotReadCount" + uid, 0);
		SharedPreferences.Editor edit = countPre.edit();
		edit.putInt(key, count);
		edit.apply();
	}
	
	
	/**清空频道数据
	 * @param context
	 */
	public static void clearChallelStringData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ChannelData", 0);
		SharedPreferences.Editor edit = sp.edit();
		// Stores "" under channel_key instead of clearing the file, so any other keys in
		// "ChannelData" survive.
		edit.putString("channel_key", "").apply();
	}
	
	
	public static int getCommunityId(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 is returned when no community id has been stored.
		return mPerferences.getInt("CommunityId",-1);
		
	}
	
	public static void setCommunityId(Context context,int communityId){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putInt("CommunityId", communityId);
		editor.apply();
	}
	/**
	 * 获取键盘高度
	 * @param context
	 * @return
	 */
	public static int getKeyboardHeight(Context context) {
		// -1 means no height has been recorded; "KeyboardHeight" and "TopHeight" are separate
		// files, so their shared key "height" does not collide.
		SharedPreferences sp = context.getSharedPreferences("KeyboardHeight", 0);
		return sp.getInt("height", -1);
	}
	

	public static void setKeyboardHeight(Context context, int keyboardHeight){
		SharedPreferences sp = context.getSharedPreferences("KeyboardHeight", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("height", keyboardHeight);
		edit.apply();
	}
	
	/**
	 * 获取顶部高度
	 * @param context
	 * @return
	 */
	public static int getTopHeight(Context context) {
		SharedPreferences sp = context.getSharedPreferences("TopHeight", 0);
		return sp.getInt("height", -1);
	}
	
	public static void setTopHeight(Context context, int topHeight){
		SharedPreferences sp = context.getSharedPreferences("TopHeight", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("height", topHeight);
		edit.apply();
	}
	
	public static String getComicSharePreference(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when no comic data was saved.
		return mPerferences.getString("comicdata","");
		
	}
	
	public static void setComicSharePreference(Context context,String comicdata){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putString("comicdata", comicdata);
		editor.apply();
	}
	
	public static boolean getComicClose(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads false until setComicClose stores a value; the boxed setter argument is unboxed by
		// putBoolean, so passing null throws.
		return mPerferences.getBoolean("comicisclose", false);
		
	}
	
	public static void setComicClose(Context context,Boolean isclose){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putBoolean("comicisclose", isclose);
		editor.apply();
	}
	public static String getComicCurrentTime(Context context) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as a string, with "" meaning never set.
		return mPerferences.getString("ComicCurrentTime", "");
		
	}
	
	public static void setComicCurrentTime(Context context,String time){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putString("ComicCurrentTime", time);
		editor.apply();
	}
	
	public static void saveRedsState(Context context, String userId){
		SharedPreferences dotpreFerences = context.getSharedPreferences("viva_" + userId, 0);
		SharedPreferences.Editor edit = dotpreFerences.edit();
		// Copies the static Config.redDotKeep into the user's file; restoreRedsState reverses it.
		edit.putBoolean(DOT_MSG, Config.redDotKeep);
		edit.apply();
	}
	
	public static void restoreRedsState(Context context, String userId){
		SharedPreferences dotpreFerences = context.getSharedPreferences("viva_" + userId, 0);
		// Overwrites the static field, setting it to false when nothing was saved for this user.
		Config.redDotKeep = dotpreFerences.getBoolean(DOT_MSG, false);
	}
	
	public static void setLiveRemindState(Context context,String liveId,boolean state){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mPerferences.edit();
		// Key is "live" plus the id; a null liveId becomes the key "livenull".
		editor.putBoolean("live"+liveId,state);
		editor.apply();
	}
	
	public static boolean getLiveRemindState(Context context,String liveId){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPerferences.getBoolean("live"+liveId,false);
	}

	public static boolean getTheme(){
		// Uses the application context instead of a parameter, so it can be called without a
		// Context; default is false.
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
		return sp.getBoolean("getTheme", false);
	}

	public static void setTheme(boolean isTheme){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("getTheme",isTheme);
		edit.apply();
	}
	
	public static void setPersonalSettingsSex(int index,int sex){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		// The second argument forms the key suffix and the first is the stored value; to read it
		// back, pass the same number given here as sex to getPersonalSettingsSex. For example,
		// (index 3, sex 1) stores 3 under "personal_settings_sex1".
		edit.putInt("personal_settings_sex"+sex,index);
		edit.apply();
	}
	
	public static int getPersonalSettingsSex(Context context, int index){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when nothing is stored under this suffix.
		return sp.getInt("personal_settings_sex"+index, 0);
	}

	public static void setPersonalSettingsPhone(String phone, int index){
		// Setters use the application context and getters the caller's context; both open the same
		// default preferences file, so values round-trip.
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("personal_settings_phonenum"+index,phone);
		edit.apply();
	}
	
	public static String getPersonalSettingsPhone(Context context, int index){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("personal_settings_phonenum"+index, "");
	}
	
	public static void setPersonalSettingsAddress(String address, int index){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("personal_settings_address"+index,address);
		edit.apply();
	}
	
	public static String getPersonalSettingsAddress(Context context, int index){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("personal_settings_address"+index, "");
	}
	
	public static void setPersonalSettingsBirthday(String birthday, int index){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext());
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("personal_settings_birthday"+index,birthday);
		edit.apply();
	}
	
	public static String getPersonalSettingsBirthday(Context context, int index){
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("personal_settings_birthday"+index, "");
	}
	
	public static void savePushRegId(Context context, String pushRegId){
		SharedPreferences sp = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("push_reg_id", pushRegId);
		edit.apply();
	}
	
	public static String getPushRegId(Context context){
		SharedPreferences sp = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		// Returns "" until a push registration id has been saved.
		return sp.getString("push_reg_id", "");
	 }
	
	public static void setIsShowRewardDialog(Context context, boolean noShow){
		// File is named by the current login id, resolved on every call, so after a login change
		// this reads and writes the new user's file.
		SharedPreferences.Editor edit = context.getSharedPreferences(""+Login.getLoginId(context), Context.MODE_PRIVATE).edit();
		edit.putBoolean("noShowRewardDialog", noShow);
		edit.apply();
	}
	
	public static boolean getIsShowRewardDialog(Context context){
		SharedPreferences sp = context.getSharedPreferences(""+Login.getLoginId(context), Context.MODE_PRIVATE);
		return  sp.getBoolean("noShowRewardDialog", false);
	}
	public static void setIsShowDownloadMagFinishDialog(Context context, boolean isShow){
		SharedPreferences.Editor edit = context.getSharedPreferences(""+Login.getLoginId(context), Context.MODE_PRIVATE).edit();
		edit.putBoolean("showDownloadMagFinishDialog", isShow);
		edit.apply();
	}
	
	public static boolean getIsShowDownloadMagFinishDialog(Context context){
		SharedPreferences sp = context.getSharedPreferences(""+Login.getLoginId(context), Context.MODE_PRIVATE);
		// Defaults to true, the opposite of the reward-dialog flag above.
		return  sp.getBoolean("showDownloadMagFinishDialog", true);
	}
	
	public static void setMagazineUpdate(Context context, int count){
		// Login id plus "magazine" is a file separate from the bare-login-id file; the live counts
		// below use a "live" suffix the same way.
		SharedPreferences.Editor edit = context.getSharedPreferences(Login.getLoginId(context) +"magazine", Context.MODE_PRIVATE).edit();
		edit.putInt("magazineUpdate", count);
		edit.apply();
	}
	
	public static int getMagazineUpdate(Context context){
		SharedPreferences sp = context.getSharedPreferences(Login.getLoginId(context) +"magazine", Context.MODE_PRIVATE);
		return sp.getInt("magazineUpdate", 0);
	}
	public static void setLiveUpdate(Context context, int count){
		SharedPreferences.Editor edit = context.getSharedPreferences(Login.getLoginId(context) +"live", Context.MODE_PRIVATE).edit();
		edit.putInt("liveUpdate", count);
		edit.apply();
	}
	
	public static int getLiveUpdate(Context context){
		SharedPreferences sp = context.getSharedPreferences(Login.getLoginId(context) +"live", Context.MODE_PRIVATE);
		return sp.getInt("liveUpdate", 0);
	}
	
	public static void setSubscriptionChannelReadLocation(Context context, String chanId, int loc){
		SharedPreferences pre = context.getSharedPreferences("sub_read_location", Context.MODE_PRIVATE);
		// The channel id string itself is the key; reads default to 0.
		pre.edit().putInt(chanId, loc).apply();
	}
	
	public static int getSubscriptionChannelReadLocation(Context context, String chanId){
		SharedPreferences pre = context.getSharedPreferences("sub_read_location", Context.MODE_PRIVATE);
		return pre.getInt(chanId, 0);
	}

	/**
	 * 保存订阅渠道列表数据到本地
	 * 
	 * @param context
	 * @param data
	 */
	public static void saveSubscribeChannelList(Context context, ArrayList<Subscription> data) {
		// The file is chosen by the current login id read from the application context, while the
		// passed context only opens it.
		int id = Login.getLoginId(VivaApplication.getAppContext());
		StringBuilder sb = new StringBuilder();
		int size = data.size();
		for (int i = 0; i < size; i++) {
			Subscription sub = data.get(i);
			long infoId = sub.getId();
			String cpcdId = sub.getName();
			int def = sub.getFix();
			int fix = sub.getDef();
			// Record layout is infoId_name_fix_def, third field from getFix() and fourth from
			// getDef(); getSubscribeChannelList reads them in that order. For example id 5, name
			// "news", fix 1, def 0 gives "5_news_1_0".
			if (i == size - 1) {
				sb.append(infoId + "_" + cpcdId + "_" + def + "_" + fix);
			} else {
				sb.append(infoId + "_" + cpcdId + "_" + def + "_" + fix + ",");
			}
		}
		SharedPreferences interest_key = context.getSharedPreferences("" + id, 0);
		SharedPreferences.Editor edit = interest_key.edit();
		edit.putString("sub_list", sb.toString());
		edit.apply();
		sb.setLength(0);
	}

	/**
	 * 获取订阅渠道列表本地数据
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Subscription> getSubscribeChannelList(Context context) {
		// Always returns a list, empty when nothing is stored, unlike the string-list getters that
		// return null.
		ArrayList<Subscription> data = new ArrayList<Subscription>();
		int id = Login.getLoginId(VivaApplication.getAppContext());
		SharedPreferences interest_key = context.getSharedPreferences(id + "", 0);
		String interest_list_key = interest_key.getString("sub_list", "");
		if (!StringUtil.isEmpty(interest_list_key)) {
			String[] keys = interest_list_key.split(",");
			for (String key : keys) {
				String keyInfo[] = key.split("_");
				// Only records that split into exactly four parts are kept; a name containing an
				// underscore produces more parts and that record is silently skipped.
				if (keyInfo.length == 4) {
					Subscription sub = new Subscription();
					sub.setId(AndroidUtil.parseLong(keyInfo[0]));
					sub.setName(keyInfo[1]);
					sub.setFix(AndroidUtil.parseInt(keyInfo[2]));
					sub.setDef(AndroidUtil.parseInt(keyInfo[3]));
					data.add(sub);
				}
			}
		}

		return data;
	}

	/**
	 * 保存获取订阅渠道时的时间
	 * 
	 * @param context
	 * @param time
	 */
	public static void saveSubscribeChannelTime(Context context, long time) {
		int id = Login.getLoginId(VivaApplication.getAppContext());
		SharedPreferences interest_key = context.getSharedPreferences(id + "", 0);
		SharedPreferences.Editor edit = interest_key.edit();
		// Stored next to sub_list in the login-id file, so the list and its fetch time are per
		// user.
		edit.putLong("sub_time", time);
		edit.apply();
	}

	/**
	 * 获取订阅渠道时的时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getSubscribeChannelTime(Context context) {
		int id = Login.getLoginId(VivaApplication.getAppContext());
		SharedPreferences shortVideoPreferences = context.getSharedPreferences(id + "", 0);
		// -1 means no fetch time has been saved for this login.
		return shortVideoPreferences.getLong("sub_time", -1);

	}
	public static void setShortVideoUserAgreementState(final Context context){
		int id = Login.getLoginId(VivaApplication.getAppContext());
		SharedPreferences shortVideoPreferences = context.getSharedPreferences(id + "", 0);
		SharedPreferences.Editor edit = shortVideoPreferences.edit();
		// Only writes true; there is no reset in this class, so agreement is remembered per login
		// id.
		edit.putBoolean("short_video_user_agreement", true);
		edit.apply();
	}


	public static boolean getShortVideoUserAgreementState(final Context context){
		int id = Login.getLoginId(VivaApplication.getAppContext());
		SharedPreferences shortVideoPreferences = context.getSharedPreferences(id + "", 0);
		return shortVideoPreferences.getBoolean("short_video_user_agreement",false);
	}

	public static void setLiveGiftZipCreateTime(Context context, long time) {
		SharedPreferences shortVideoPreferences = context.getSharedPreferences("live_gift_zip", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shortVideoPreferences.edit();
		edit.putLong("create_time", time);
		edit.apply();
	}

	public static long getLiveGiftZipCreateTime(Context context) {
		SharedPreferences shortVideoPreferences = context.getSharedPreferences("live_gift_zip", Context.MODE_PRIVATE);
		// 0 means no creation time has been recorded.
		return shortVideoPreferences.getLong("create_time", 0);

	}

	//下载和上传时间
	public static void setDownloadPolitData(Context context,long time){
		// Download and upload times share the "downloaAndShangdPolit" file under separate keys,
		// each defaulting to 0.
		SharedPreferences mPerferences = context.getSharedPreferences("downloaAndShangdPolit",0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putLong("downloadtime", time);
		editor.apply();
	}
	public static long getDownloadPolitData(Context context){
		SharedPreferences mPerferences = context.getSharedPreferences("downloaAndShangdPolit",0);
		return mPerferences.getLong("downloadtime",0);
	}
	public static void setShangPolitData(Context context,long time){
		SharedPreferences mPerferences =context.getSharedPreferences("downloaAndShangdPolit", 0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putLong("shangtime",time);
		editor.apply();
	}
	public static long getShangPolitData(Context context){
		SharedPreferences mPerferences = context.getSharedPreferences("downloaAndShangdPolit", 0);
		return mPerferences.getLong("shangtime", 0);
	}
	//发现的语录和领导人时间
	public static void setDiscoverLanguagePolitData(Context context,long time){
		// Language and leader times live in two separate files, each defaulting to 0.
		SharedPreferences mPerferences = context.getSharedPreferences("discoverLanguage",0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putLong("language", time);
		editor.apply();
	}
	public static long getDiscoverLanguagePolitData(Context context){
		SharedPreferences mPerferences = context.getSharedPreferences("discoverLanguage",0);
		return mPerferences.getLong("language", 0);
	}
	public static void setDiscoverLeaderPolitData(Context context,long time){
		SharedPreferences mPerferences = context.getSharedPreferences("discoverLeader", 0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putLong("leader",time);
		editor.apply();
	}
	public static long getDiscoverLeaderPolitData(Context context){
		SharedPreferences mPerferences = context.getSharedPreferences("discoverLeader", 0);
		return mPerferences.getLong("leader", 0);
	}
	
	//评论同步设置
	public static void setCommentSynchorData(Context context,int value){
		SharedPreferences mPerferences = context.getSharedPreferences("commentSychor",0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putInt("value", value);
		editor.apply();
	}
	public static boolean getCommentSynchorData(Context context){
		SharedPreferences mPerferences = context.getSharedPreferences("commentSychor",0);
		// Stored 0 or a missing value yields true and any other value false;
		// setCommentSynchorData(context, 1) makes this return false.
		int value = mPerferences.getInt("value",0);
		if(value == 0){
			return true;
		}else 
			return false;
	}
	//评论同步提示
	public static void setCommentSynchorHintData(Context context,long value){
		SharedPreferences mPerferences = context.getSharedPreferences("commentSychorhint",0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putLong("value", value);
		editor.apply();
	}
	public static boolean getCommentSynchorHintData(Context context){
		SharedPreferences mPerferences = context.getSharedPreferences("commentSychorhint",0);
		// Same rule with a long: 0 or unset gives true, for example a stored timestamp gives
		// false.
		long value = mPerferences.getLong("value",0);
		if(value == 0){
			return true;
		}else 
			return false;
	}
	//域名
	public static void setDomainNameData(String domainName){
		SharedPreferences mPerferences = VivaApplication.getAppContext().getSharedPreferences("domainName",0);
		SharedPreferences.Editor editor = mPerferences.edit();
		editor.putString("value", domainName);
		editor.apply();
	}
	public static String getDomainNameData(){
		SharedPreferences mPerferences = VivaApplication.getAppContext().getSharedPreferences("domainName",0);
		// Returns "" when no domain name has been stored; both methods use the application
		// context.
		return mPerferences.getString("value","");
	}
	
	
	/**
	 * 清除用户信息
	 */
	public static void clearData(){
		// Wipes the whole copy-state and read-location files, affecting every channel position,
		// not just the current user's.
		SharedPreferences sp = VivaApplication.getAppContext().getSharedPreferences("vivamag_copy", 0);
		SharedPreferences.Editor edit = sp.edit();
		if(edit != null){
			edit.clear().apply();
		}
		SharedPreferences sharedPreferences = VivaApplication.getAppContext().getSharedPreferences("sub_read_location", 0);
		SharedPreferences.Editor edit2 = sharedPreferences.edit();
		
		if(edit2 != null){
			edit2.clear().apply();
		}
		
		// In the current login's file only the three list keys are blanked, so sub_list, sub_time
		// and the flags stay; afterwards the has methods report empty and the list getters return
		// null.
		SharedPreferences interest_key = VivaApplication.getAppContext().getSharedPreferences("" + Login.getLoginId(VivaApplication.getAppContext()), 0);
		SharedPreferences.Editor ratEditor = interest_key.edit();
		if(ratEditor != null){
			ratEditor.putString("interest_key", "");
			ratEditor.putString("magazine_key", "");
			ratEditor.putString("selfmedia_key", "");
			ratEditor.apply();
		}
	}
}
