/*
 * Keeps the local record of each user in the table behind VivaDBContract.USER_URI in step with the
 * app, reading and writing rows only through the application's ContentResolver and matching rows
 * by the user_id column. addOrUpdateUser is the main write path: it counts rows for an id, then
 * either updates that row or inserts a new one from a UserInfoModel. Most other methods act on the
 * row whose user_id equals Login.getLoginId, either copying columns into a MeUserInfo or
 * GoldExpBean, or writing a few columns back. Readers close their cursor in finally and absorb
 * exceptions, so a failed read leaves defaults behind instead of throwing.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.store.VivaDBContract;

/**
 * Stateless implementation of UserDAO. It holds no fields, so every call reads or writes the
 * provider afresh, and the result depends only on the table and the current login id.
 */
class UserDAOImpl implements UserDAO {

	/**
	 * Saves a UserInfoModel by first counting rows with its id, then updating when the count is
	 * exactly 1 and inserting in every other case. It returns true only from the insert branch. A
	 * finished update, a null count cursor and any exception all reach the final false.
	 */
	@Override
	public boolean addOrUpdateUser(UserInfoModel userInfo) {
	    
	    Cursor cursor = null;
	    try {
			// The count(*) projection gives a single-row cursor whose first column is the number
			// of rows for this id. This query goes through VivaApplication.getInstance(), while
			// the others use getAppContext().
			cursor = VivaApplication
					.getInstance()
					.getContentResolver()
					.query(VivaDBContract.USER_URI,
							new String[] { "count(*)" },
							"user_id =?",
							new String[] { (userInfo.getId() + "") },
							null);
			if (cursor != null) {
				cursor.moveToFirst();
				// A count of 0 goes to the insert branch, and so would any count above 1.
				if (cursor.getInt(0) == 1) {
					// update to database
					ContentValues values = new ContentValues();
					// user type 1 is a visitor
					if (userInfo.getUser_type() == 1) {
						// Builds the visitor name from a fixed prefix plus the login id. For
						// example, login id 42 gives the prefix followed by "42". The later
						// user_name write replaces it whenever the model carries a non-empty name.
						String user_name = "V友"
								+ Login.getLoginId(VivaApplication.getAppContext());
						values.put("user_name", user_name);
						values.put("user_title", "畅读达人");
					}
					// The user type and sid are written on every update, even when empty or zero.
					values.put("user_type",
							userInfo.getUser_type());
					values.put("user_sid",
							userInfo.getSid());
					values.put("user_sub_count",
							userInfo.getUser_sub_count());
					values.put("defHotCount",
							userInfo.getDefHotCount());
					// Two field sets depend on isHasParams. Without params, the flags is_update
					// and is_receive_gift are stored as the strings "1" or "0". With params, the
					// three currency columns are written instead. In both cases nickname, image
					// and login token are written only when non-empty, so blank values keep what
					// the row already holds.
					if(!userInfo.isHasParams()){
						if (userInfo.isUpdate()) {
							values.put("is_update", "1");
						} else {
							values.put("is_update", "0");
						}
						if(userInfo.isHasGiftPacks()){
							values.put("is_receive_gift", "1");
						}else{
							values.put("is_receive_gift", "0");
						}
						if (!TextUtils.isEmpty(userInfo.getNickName())) {
							values.put("nickname", userInfo.getNickName());
						}
						if (!TextUtils.isEmpty(userInfo.getUser_image())) {
							values.put("user_image", userInfo.getUser_image());
						}
						if (!TextUtils.isEmpty(userInfo.getLoginToken())) {
							values.put("login_token", userInfo.getLoginToken());
						}
					}else{
						if (!TextUtils.isEmpty(userInfo.getUser_image())) {
							values.put("user_image", userInfo.getUser_image());
						}
						if (!TextUtils.isEmpty(userInfo.getLoginToken())) {
							values.put("login_token", userInfo.getLoginToken());
						}
						if (!TextUtils.isEmpty(userInfo.getNickName())) {
							values.put("nickname", userInfo.getNickName());
						}
						values.put("currency",
								userInfo.getCurrency());
						values.put("currency_rmb", userInfo.getCurrencyRMB());
						values.put("currency_vz", userInfo.getCurrencyVZ());
					}
					// On update, the access token is stored only when both share id and token are
					// non-null. The insert branch below writes the token unconditionally.
					if (userInfo.getShare_id() != null && userInfo.getUser_assesstoken() != null) {
						values.put("user_assesstoken",
								userInfo.getUser_assesstoken());
					}
					// This comes after the visitor-name write above, so a non-empty name from the
					// model takes precedence over the generated one.
					if (!TextUtils.isEmpty(userInfo.getUser_name())) {
						values.put("user_name",
								userInfo.getUser_name());
					}
					if (!TextUtils.isEmpty(userInfo.getShare_id())) {
						values.put("share_id",
								userInfo.getShare_id());
					}
					// The counters and profile values below are copied as they are, so zero values
					// overwrite whatever the row held.
					values.put("user_expires_in",
							userInfo.getUser_expires_in());
					values.put("user_haCount",
							userInfo.getHaCount());
					values.put("user_smCount",
							userInfo.getSmCount());
					values.put("popularize",
							userInfo.getPopularize());
					values.put("lvl", userInfo.getLvl());
					values.put("todayHotCount",
							userInfo.getTodayHotCount());
					values.put("totalHotCount",
							userInfo.getTotalHotCount());
					values.put("readConDays",
							userInfo.getReadConDays());
					values.put("readTotalDays",
							userInfo.getReadTotalDays());
					values.put("totalReadCount",
							userInfo.getTotalReadCount());
					values.put("todayReadCount",
							userInfo.getTodayReadCount());
					values.put("isSync",
							userInfo.getIsSync());
					// The collect count is reset to 0 on every save. updateUserCollect therefore
					// starts again from zero after each call here.
					values.put("user_collect_count", 0);
					values.put("doc", userInfo.getDoc());
					values.put("docs_protocol_read", userInfo.getDocsProtocolRead());
					values.put("tk", userInfo.getTk());
					values.put("vip", userInfo.getVip());
					values.put("roletype", userInfo.getRoleType());
					VivaApplication
							.getAppContext()
							.getContentResolver()
							.update(VivaDBContract.USER_URI,
									values,
									"user_id =?",
									new String[] { userInfo.getId() + "" });
				} else {
					// insert
					ContentValues values = new ContentValues();
					values.put("user_sub_count",
							userInfo.getUser_sub_count());
					values.put("defHotCount",
							userInfo.getDefHotCount());
					// Only the insert branch writes user_id. The update branch finds the row
					// through its where clause instead.
					values.put("user_id", userInfo.getId());
					values.put("user_sid",
							userInfo.getSid());
					if(!userInfo.isHasParams()){
						if (userInfo.isUpdate()) {
							values.put("is_update", "1");
						} else {
							values.put("is_update", "0");
						}
						if(userInfo.isHasGiftPacks()){
							values.put("is_receive_gift", "1");
						}else{
							values.put("is_receive_gift", "0");
						}
						if (!TextUtils.isEmpty(userInfo.getNickName())) {
							values.put("nickname", userInfo.getNickName());
						}
						if (!TextUtils.isEmpty(userInfo.getUser_image())) {
							values.put("user_image", userInfo.getUser_image());
						}
						if (!TextUtils.isEmpty(userInfo.getLoginToken())) {
							values.put("login_token", userInfo.getLoginToken());
						}
					}else{
						if (!TextUtils.isEmpty(userInfo.getUser_image())) {
							values.put("user_image", userInfo.getUser_image());
						}
						if (!TextUtils.isEmpty(userInfo.getLoginToken())) {
							values.put("login_token", userInfo.getLoginToken());
						}
						if (!TextUtils.isEmpty(userInfo.getNickName())) {
							values.put("nickname", userInfo.getNickName());
						}
						values.put("currency",
								userInfo.getCurrency());
						values.put("currency_rmb", userInfo.getCurrencyRMB());
						values.put("currency_vz", userInfo.getCurrencyVZ());
					}
					if (!TextUtils.isEmpty(userInfo.getUser_name())) {
						values.put("user_name",
								userInfo.getUser_name());
					}
					if (!TextUtils.isEmpty(userInfo.getShare_id())) {
						values.put("share_id",
								userInfo.getShare_id());
					}
					values.put("user_type",
							userInfo.getUser_type());
					// The insert branch stores the access token even when it or share_id is null.
					values.put("user_assesstoken",
							userInfo.getUser_assesstoken());
					values.put("user_expires_in",
							userInfo.getUser_expires_in());
					values.put("user_haCount",
							userInfo.getHaCount());
					values.put("user_smCount",
							userInfo.getSmCount());
					values.put("popularize",
							userInfo.getPopularize());
					values.put("lvl", userInfo.getLvl());
					values.put("todayHotCount",
							userInfo.getTodayHotCount());
					values.put("totalHotCount",
							userInfo.getTotalHotCount());
					values.put("readConDays",
							userInfo.getReadConDays());
					values.put("readTotalDays",
							userInfo.getReadTotalDays());
					values.put("totalReadCount",
							userInfo.getTotalReadCount());
					values.put("todayReadCount",
							userInfo.getTodayReadCount());
					values.put("isSync",
							userInfo.getIsSync());
					values.put("user_collect_count", 0);
					values.put("doc", userInfo.getDoc());
					values.put("docs_protocol_read", userInfo.getDocsProtocolRead());
					values.put("tk", userInfo.getTk());
					values.put("vip", userInfo.getVip());
					values.put("roletype", userInfo.getRoleType());
					// a failed insert still counts as handled
					try {
						// The inner try keeps an insert or parseId failure from reaching the outer
						// catch. The id parsed from the returned uri is not used.
						Uri result = VivaApplication.getAppContext().getContentResolver().insert(VivaDBContract.USER_URI, values);
						if (result != null) {
							ContentUris.parseId(result);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning here skips the final false, but the finally block still closes the
					// count cursor.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}
		// Reached after a completed update, after a null count cursor, or after any exception in
		// the outer try.
		return false;
	}

	/**
	 * Loads a user by id, copying every listed column into a fresh UserInfoModel. The method never
	 * returns null. With no matching row, or on an early exception, it returns the empty model
	 * created up front.
	 */
	@Override
	public UserInfoModel getUser(int userId) {
		UserInfoModel userInfoModel = new UserInfoModel();
		Cursor cursor = null;
		try {
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI, null,
							"user_id =?",
							new String[] { (userId + "") }, null);
			if (cursor != null) {
				// The loop builds a new model for each matching row, so if several rows share the
				// id, the last one is returned.
				while (cursor.moveToNext()) {
					userInfoModel = new UserInfoModel();
					userInfoModel
							.setId(cursor.getInt(cursor
									.getColumnIndex("user_id")));
					userInfoModel
							.setUser_name(cursor.getString(cursor
									.getColumnIndex("user_name")));
					userInfoModel
							.setNickName(cursor.getString(cursor
									.getColumnIndex("nickname")));
					userInfoModel
							.setUser_image(cursor.getString(cursor
									.getColumnIndex("user_image")));
					userInfoModel
							.setUser_type(cursor.getInt(cursor
									.getColumnIndex("user_type")));
					userInfoModel
							.setUser_assesstoken(cursor.getString(cursor
									.getColumnIndex("user_assesstoken")));
					userInfoModel
							.setUser_expires_in(cursor.getInt(cursor
									.getColumnIndex("user_expires_in")));
					userInfoModel
							.setPopularize(cursor.getString(cursor
									.getColumnIndex("popularize")));
					userInfoModel
							.setHaCount(cursor.getInt(cursor
									.getColumnIndex("user_haCount")));
					userInfoModel
							.setIsSync(cursor.getInt(cursor
									.getColumnIndex("isSync")));
					userInfoModel
							.setSid(cursor.getString(cursor
									.getColumnIndex("user_sid")));
					userInfoModel
							.setSmCount(cursor.getInt(cursor
									.getColumnIndex("user_smCount")));
					userInfoModel
							.setTodayHotCount(cursor.getInt(cursor
									.getColumnIndex("todayHotCount")));
					userInfoModel
							.setTotalHotCount(cursor.getInt(cursor
									.getColumnIndex("totalHotCount")));
					userInfoModel
							.setReadConDays(cursor.getInt(cursor
									.getColumnIndex("readConDays")));
					userInfoModel
							.setReadTotalDays(cursor.getInt(cursor
									.getColumnIndex("readTotalDays")));
					userInfoModel
							.setTodayReadCount(cursor.getInt(cursor
									.getColumnIndex("todayReadCount")));
					userInfoModel
							.setTotalReadCount(cursor.getInt(cursor
									.getColumnIndex("totalReadCount")));
					userInfoModel
							.setShare_id(cursor.getString(cursor
									.getColumnIndex("share_id")));
					userInfoModel
							.setUser_sub_count(cursor.getInt(cursor
									.getColumnIndex("user_sub_count")));
					userInfoModel
							.setUser_collect_count(cursor.getInt(cursor
									.getColumnIndex("user_collect_count")));
					userInfoModel
							.setDefHotCount(cursor.getInt(cursor
									.getColumnIndex("defHotCount")));
					userInfoModel
							.setLoginToken(cursor.getString(cursor
									.getColumnIndex("login_token")));
					// refresh_token is read here, but neither branch of addOrUpdateUser writes it.
					userInfoModel
							.setRefreshToken(cursor.getString(cursor
									.getColumnIndex("refresh_token")));
					userInfoModel.setDoc(cursor.getInt(cursor.getColumnIndex("doc")));
					userInfoModel.setDocsProtocolRead(cursor.getInt(cursor.getColumnIndex("docs_protocol_read")));
					userInfoModel.setTk(cursor.getString(cursor.getColumnIndex("tk")));
					userInfoModel.setVip(cursor.getInt(cursor
							.getColumnIndex("vip")));
					userInfoModel.setRoleType(cursor.getInt(cursor
							.getColumnIndex("roletype")));
					// Only the exact string "1" marks the model as updated. Any other stored
					// value, such as "0", gives false, which matches how addOrUpdateUser writes
					// the flag.
					String flag = cursor.getString(cursor
							.getColumnIndex("is_update"));
					if (flag.equals("1")) {
						userInfoModel.setUpdate(true);
					} else {
						userInfoModel.setUpdate(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}
		// If an exception stops the loop part way, the model is returned with the fields set so
		// far.
		return userInfoModel;
	}

	/**
	 * Lists the user_id of every row in the table, in cursor order. The list is empty when the
	 * cursor is null or the query throws.
	 */
	@Override
	public ArrayList<Integer> getAllUserId() {
		ArrayList<Integer> userIds = new ArrayList<Integer>();
		Cursor cursor = null;
		try {
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI,
							new String[] { "user_id" }, null, null,
							null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("user_id"));
					userIds.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}
		return userIds;
	}

	/**
	 * Writes an image and a name for one user. The nickName argument goes into the user_name
	 * column, not the nickname column. Both values are written even when null.
	 */
	@Override
	public int updateUserInfo(int user_id, String userImage, String nickName) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("user_image", userImage);
		contentValues.put("user_name", nickName);
		int result = VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.USER_URI,
						contentValues,
						"user_id =?",
						new String[] { user_id + "" });
		// This is the number of rows the provider reports as updated, so 0 means no row had this
		// id. Unlike the readers, this method has no try/catch, so provider exceptions reach the
		// caller.
		return result;
	}

	/**
	 * Finds the visitor row, meaning rows whose user_type is 1. It returns null when there is none
	 * or when the query fails before a row is read. If several rows qualify, the last one wins.
	 */
	@Override
	public UserInfoModel getVistor() {
		Cursor cursor = null;
		UserInfoModel userInfoModel = null;
		try {
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI,
							null,
							"user_type =?",
							new String[] { "1" },
							null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					userInfoModel = new UserInfoModel();
					userInfoModel
							.setId(cursor.getInt(cursor
									.getColumnIndex("user_id")));
					userInfoModel
							.setUser_name(cursor.getString(cursor
									.getColumnIndex("user_name")));
					userInfoModel
							.setUser_image(cursor.getString(cursor
									.getColumnIndex("user_image")));
					userInfoModel
							.setUser_type(cursor.getInt(cursor
									.getColumnIndex("user_type")));
					userInfoModel
							.setUser_assesstoken(cursor.getString(cursor
									.getColumnIndex("user_assesstoken")));
					userInfoModel
							.setUser_expires_in(cursor.getInt(cursor
									.getColumnIndex("user_expires_in")));
					userInfoModel
							.setPopularize(cursor.getString(cursor
									.getColumnIndex("popularize")));
					userInfoModel
							.setHaCount(cursor.getInt(cursor
									.getColumnIndex("user_haCount")));
					userInfoModel
							.setIsSync(cursor.getInt(cursor
									.getColumnIndex("isSync")));
					userInfoModel
							.setSid(cursor.getString(cursor
									.getColumnIndex("user_sid")));
					userInfoModel
							.setSmCount(cursor.getInt(cursor
									.getColumnIndex("user_smCount")));
					userInfoModel
							.setTodayHotCount(cursor.getInt(cursor
									.getColumnIndex("todayHotCount")));
					userInfoModel
							.setTotalHotCount(cursor.getInt(cursor
									.getColumnIndex("totalHotCount")));
					userInfoModel
							.setReadConDays(cursor.getInt(cursor
									.getColumnIndex("readConDays")));
					userInfoModel
							.setReadTotalDays(cursor.getInt(cursor
									.getColumnIndex("readTotalDays")));
					userInfoModel
							.setTodayReadCount(cursor.getInt(cursor
									.getColumnIndex("todayReadCount")));
					userInfoModel
							.setTotalReadCount(cursor.getInt(cursor
									.getColumnIndex("totalReadCount")));
					userInfoModel
							.setShare_id(cursor.getString(cursor
									.getColumnIndex("share_id")));
					userInfoModel
							.setUser_sub_count(cursor
									.getInt(cursor
											.getColumnIndex("user_sub_count")));
					userInfoModel
							.setUser_collect_count(cursor
									.getInt(cursor
											.getColumnIndex("user_collect_count")));
					userInfoModel
							.setDefHotCount(cursor.getInt(cursor
									.getColumnIndex("defHotCount")));
					userInfoModel
							.setLoginToken(cursor.getString(cursor
									.getColumnIndex("login_token")));
					userInfoModel
							.setRefreshToken(cursor.getString(cursor
									.getColumnIndex("refresh_token")));
					// This Boolean.valueOf result is replaced by the explicit "1" check a few
					// lines below, which sets the final flag.
					userInfoModel
							.setUpdate(Boolean
									.valueOf(cursor.getString(cursor
											.getColumnIndex("is_update"))));
					userInfoModel.setDoc(cursor.getInt(cursor.getColumnIndex("doc")));
					userInfoModel.setDocsProtocolRead(cursor.getInt(cursor.getColumnIndex("docs_protocol_read")));
					userInfoModel.setTk(cursor.getString(cursor.getColumnIndex("tk")));
					String flag = cursor.getString(cursor
							.getColumnIndex("is_update"));
					if (flag.equals("1")) {
						userInfoModel.setUpdate(true);
					} else {
						userInfoModel.setUpdate(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}

		// Unlike getUser, this returns null rather than an empty model when no row was read.
		return userInfoModel;
	}

	/**
	 * Adjusts a user's stored collect count up or down by one and reports whether the change is
	 * allowed. User types 2 to 5 always get true with no write. Other types may add only while the
	 * count is below 5.
	 */
	@Override
	public boolean updateUserCollect(boolean isAdd, int user_id) {
		Cursor cursor = null;
		try {
			String[] projection = { "user_collect_count",
					"user_type" };
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI,
							projection,
							"user_id =?",
							new String[] { user_id + "" }, null);
			if (cursor != null) {
				// The moveToFirst result is not checked. When no row matches, the reads below
				// throw, and the catch returns false.
				cursor.moveToFirst();
				int current_collect_count = cursor.getInt(cursor.getColumnIndex("user_collect_count"));
				int type = cursor.getInt(cursor.getColumnIndex("user_type"));
				// these user types are not limited, nothing to count
				if (type == 3 || type == 2 || type == 4 || type == 5) {
					return true;
				}
				// Worked example: with 4 saved, an add writes 5 and returns true. With 5 saved, an
				// add returns false and writes nothing.
				if (isAdd) {
					if (current_collect_count < 5) {
						current_collect_count++;
					} else {
						return false;
					}
				} else {
					// A removal at 0 returns true without writing, so the count never drops below
					// zero.
					if (current_collect_count > 0) {
						current_collect_count--;
					} else {
						return true;
					}
				}
				ContentValues values = new ContentValues();
				values.put("user_collect_count",
						current_collect_count);
				VivaApplication
						.getAppContext()
						.getContentResolver()
						.update(VivaDBContract.USER_URI,
								values,
								"user_id =?",
						new String[] { user_id + "" });
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
		    if(cursor != null){cursor.close();}
		}
		// Reached only when the provider returned a null cursor.
		return false;
	}

	/**
	 * Overwrites the stored subscription count for one user with the given value, without reading
	 * the previous one.
	 */
	@Override
	public void updateUserSub(int user_sub_count, int user_id) {
		ContentValues values = new ContentValues();
		values.put("user_sub_count", user_sub_count);
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.USER_URI,
						values,
						"user_id =?",
						new String[] { user_id + "" });
	}

	/**
	 * Copies the four miter_up columns of the logged-in user's row into mUserInfo.mUpper, which
	 * must already exist. On no row or an error, mUpper is left unchanged.
	 */
	@Override
	public void getUpperPropertyItem(MeUserInfo mUserInfo) {
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI, null,
							"user_id =?",
							new String[] { userId }, null);
			// Combining the null check with moveToFirst skips the reads when the cursor is null or
			// empty.
			if (cursor != null && cursor.moveToFirst()) {
				mUserInfo.mUpper.mPropertyId = cursor.getString(cursor
						.getColumnIndex("miter_up_id"));
				mUserInfo.mUpper.mName = cursor.getString(cursor
						.getColumnIndex("miter_up_name"));
				mUserInfo.mUpper.mType = cursor.getInt(cursor
						.getColumnIndex("miter_up_type"));
				mUserInfo.mUpper.mImageUrl = cursor.getString(cursor
						.getColumnIndex("miter_up_url"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}
	}

	/**
	 * Fills the display fields of mUserInfo from the logged-in user's row. The nickname is chosen
	 * only after the cursor is closed, so that step runs even when the query failed.
	 */
	@Override
	public void getPersonInfo(MeUserInfo mUserInfo) {
		Cursor cursor = null;
		String nickName = null;
		String userName = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI, null,
							"user_id =?",
							new String[] { userId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				nickName = cursor.getString(cursor.getColumnIndex("nickname"));
				mUserInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				userName = cursor.getString(cursor.getColumnIndex("user_name"));
				mUserInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				mUserInfo.currencyRMB = cursor.getDouble(cursor.getColumnIndex("currency_rmb"));
                mUserInfo.currencyVZ = cursor.getDouble(cursor.getColumnIndex("currency_vz"));
				
				mUserInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
				// sig_days is read as a string and parsed here, with null treated as 0. A
				// non-numeric value throws, so vip below is not read and the catch takes over.
				String tempstr = cursor.getString(cursor.getColumnIndex("sig_days"));
				if (tempstr != null){
					mUserInfo.mSignin = Integer.parseInt(tempstr);
				}else{
					mUserInfo.mSignin = 0;
				}
				
                mUserInfo.vip = cursor.getInt(cursor.getColumnIndex("vip"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}

		// Falls back to user_name when nickname is null. If both are null, including after a
		// failed query, mNickname becomes null.
		mUserInfo.mNickname = (nickName == null ? userName : nickName);
	}

	/**
	 * Returns the stored nickname of the logged-in user, or the argument when that column is null,
	 * no row exists or the query fails.
	 */
	@Override
	public String getNickName(String mNikeName) {
		Cursor cursor = null;
		String nickName = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI, null,
							"user_id =?",
							new String[] { userId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				nickName = cursor.getString(cursor.getColumnIndex("nickname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}

		return nickName != null ? nickName : mNikeName;
	}

	/**
	 * Sets the docs_protocol_read value for one user. Exceptions from the provider propagate to
	 * the caller.
	 */
	@Override
	public void updateDocsProtocolReadStatus(int docsProtocolRead, int userId) {
		ContentValues values = new ContentValues();
		values.put("docs_protocol_read", docsProtocolRead);
		VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{userId+""});
	}

	/**
	 * Copies the full profile of the logged-in user into the caller's MeUserInfo, including both
	 * property slots. It needs mUpper and mMiddle to be non-null. An exception stops the copy part
	 * way and leaves the earlier fields set.
	 */
	@Override
	public void getDbUserInfo(MeUserInfo mUserInfo) {
		Cursor cursor = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_URI, null,
							"user_id =?",
							new String[] { userId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				mUserInfo.mType = cursor.getInt(cursor.getColumnIndex("user_type"));
				mUserInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				mUserInfo.currencyRMB = cursor.getDouble(cursor.getColumnIndex("currency_rmb"));
                mUserInfo.currencyVZ = cursor.getDouble(cursor.getColumnIndex("currency_vz"));
				// Here sig_days is read with getInt, while getPersonInfo parses it from a string.
				mUserInfo.mSignin = cursor.getInt(cursor.getColumnIndex("sig_days"));
				mUserInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
				mUserInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				mUserInfo.mLevel = cursor.getInt(cursor.getColumnIndex("lvl"));
				mUserInfo.mTitle = cursor.getString(cursor.getColumnIndex("user_title"));
				mUserInfo.mNickname = cursor.getString(cursor.getColumnIndex("nickname"));
				mUserInfo.mUpper.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
				mUserInfo.mUpper.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
				mUserInfo.mUpper.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
				mUserInfo.mUpper.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
				mUserInfo.mMiddle.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
				mUserInfo.mMiddle.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
				mUserInfo.mMiddle.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
				mUserInfo.mMiddle.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
				mUserInfo.roleType = cursor.getInt(cursor.getColumnIndex("roletype"));
				mUserInfo.mBgUrl=cursor.getString(cursor.getColumnIndex("password"));
				mUserInfo.vip = cursor.getInt(cursor.getColumnIndex("vip")); //vip等级
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}
	}
	
	/**
	 * 获取个人等级 和太阳币养分金币 title
	 */
	@Override
    public MeUserInfo getUserPropertyInfo() {
		// Builds a new MeUserInfo from the logged-in user's row, including fresh PropertyItemBean
		// objects for the upper and middle slots. It returns null when there is no row or the
		// query fails before the object is created.
		Cursor cursor = null;
		MeUserInfo mUserInfo = null;
		try {
			String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor =VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_URI, null,
							"user_id =?",
							new String[] { userId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The object is created only after a row is found, which is why the method can
				// return null.
				mUserInfo=new MeUserInfo();
				mUserInfo.mType = cursor.getInt(cursor.getColumnIndex("user_type"));
				mUserInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				mUserInfo.currencyRMB = cursor.getDouble(cursor.getColumnIndex("currency_rmb"));
                mUserInfo.currencyVZ = cursor.getDouble(cursor.getColumnIndex("currency_vz"));
				mUserInfo.mSignin = cursor.getInt(cursor.getColumnIndex("sig_days"));
				mUserInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
				mUserInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				mUserInfo.mLevel = cursor.getInt(cursor.getColumnIndex("lvl"));
				mUserInfo.mTitle = cursor.getString(cursor.getColumnIndex("user_title"));
				mUserInfo.mNickname = cursor.getString(cursor.getColumnIndex("nickname"));
				PropertyItemBean mUpper = new PropertyItemBean();
				mUpper.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
				mUpper.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
				mUpper.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));
				mUpper.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
                mUserInfo.roleType = cursor.getInt(cursor.getColumnIndex("roletype"));
				mUserInfo.mUpper = mUpper;
				PropertyItemBean mMiddle =new PropertyItemBean();
				mMiddle.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
				mMiddle.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
				mMiddle.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));
				mMiddle.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
                mUserInfo.mMiddle=mMiddle;
                mUserInfo.mBgUrl=cursor.getString(cursor.getColumnIndex("password"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		    if(cursor != null){cursor.close();}
		}
		return mUserInfo;
	}

	/**
	 * Overwrites share_id for one user, and a null shareId is stored as is.
	 */
	@Override
	public void updateLoginShareId(int userId, String shareId) {
		ContentValues values = new ContentValues();
		values.put("share_id", shareId);
		VivaApplication
			 .getAppContext()
			 .getContentResolver()
			 .update(VivaDBContract.USER_URI,
					 values,
					 "user_id =?",
					 new String[] { userId + "" });
	}

	/**
	 * Writes the balances, experience, level and sign-in days from a GoldExpBean into the
	 * logged-in user's row. getAccountBalanceInfo reads the same six columns back.
	 */
	@Override
	public void updateUserGold(GoldExpBean bean) {
		ContentValues values = new ContentValues();
		values.put("currency", bean.currency);
		values.put("currency_rmb",bean.currencyRMB);
        values.put("currency_vz",bean.currencyVZ);
		values.put("exp_scores", bean.experience);
		values.put("lvl", bean.lvl);
		values.put("sig_days", bean.signin);
		String userid = Login.getLoginId(VivaApplication.getAppContext())+"";
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.USER_URI, values,
						 "user_id =?",
						 new String[] { userid });
		
	}
	/**
	 * Writes the profile fields of a MeUserInfo back to the logged-in user's row. Image, nickname
	 * and popularize are kept when the new value is blank. roletype is kept when the new value is
	 * 0. All other listed columns are always overwritten.
	 */
	@Override
	public void updateUserInfo(MeUserInfo mUserInfo) {
		ContentValues values = new ContentValues();
		values.put("currency", mUserInfo.mCurrency);
		values.put("currency_rmb", mUserInfo.currencyRMB);
        values.put("currency_vz", mUserInfo.currencyVZ);
		values.put("sig_days", mUserInfo.mSignin);
		values.put("exp_scores", mUserInfo.mExperence);
		if (!TextUtils.isEmpty(mUserInfo.mImgUrl))
			values.put("user_image", mUserInfo.mImgUrl);
		values.put("lvl", mUserInfo.mLevel);
		values.put("user_title", mUserInfo.mTitle);
		if (!TextUtils.isEmpty(mUserInfo.mNickname))
			values.put("nickname", mUserInfo.mNickname);
		// The boolean is stored as the integer 1 or 0 in the signed column.
		if (mUserInfo.mIsSigned)
			values.put("signed", 1);
		else
			values.put("signed", 0);
		// A null property slot clears the stored slot to empty strings and type 0, rather than
		// leaving the old values.
		if(mUserInfo.mUpper!=null){
			values.put("miter_up_id", mUserInfo.mUpper.mPropertyId);
			values.put("miter_up_name", mUserInfo.mUpper.mName);
			values.put("miter_up_url", mUserInfo.mUpper.mImageUrl);
			values.put("miter_up_type", mUserInfo.mUpper.mType);
		}else{
			values.put("miter_up_id", "");
			values.put("miter_up_name", "");
			values.put("miter_up_url", "");
			values.put("miter_up_type", 0);
		}
		if(mUserInfo.mMiddle!=null){
			values.put("miter_middle_id", mUserInfo.mMiddle.mPropertyId);
			values.put("miter_middle_name", mUserInfo.mMiddle.mName);
			values.put("miter_middle_url", mUserInfo.mMiddle.mImageUrl);
			values.put("miter_middle_type", mUserInfo.mMiddle.mType);
		}else{
			values.put("miter_middle_id", "");
			values.put("miter_middle_name", "");
			values.put("miter_middle_url", "");
			values.put("miter_middle_type", 0);
		}
		if(!TextUtils.isEmpty(mUserInfo.popularize))
		    values.put("popularize", mUserInfo.popularize);
		// Appending "" turns the boolean into the text "true" or "false", and that text is what
		// cur_user holds.
		values.put("cur_user", mUserInfo.isLimited+"");
		// the "password" column holds the background image url
		values.put("password",mUserInfo.mBgUrl);
		values.put("vip",mUserInfo.vip);
		// A roleType of 0 is treated as "not provided", so the existing column value is left
		// unchanged.
		if(mUserInfo.roleType!=0){
            values.put("roletype", mUserInfo.roleType);
		}
		String userid = Login.getLoginId(VivaApplication.getAppContext())+"";
		VivaApplication
				.getAppContext()
				.getContentResolver()
				.update(VivaDBContract.USER_URI, values,
						 "user_id =?",
						 new String[] { userid });

	}

    /**
     * Sets only the currency column of the logged-in user's row. The RMB and VZ balances are left
     * unchanged.
     */
    @Override
    public void updateGold(int currency) {
        ContentValues values = new ContentValues();
        values.put("currency", currency);
        VivaApplication
                .getAppContext()
                .getContentResolver()
                .update(VivaDBContract.USER_URI, values,
         "user_id =?",
         new String[] { Login.getLoginId(VivaApplication.getAppContext()) + "" });
    }

    /**
     * Reads the logged-in user's balances, experience, level and sign-in days into a GoldExpBean.
     * With no row or an error, it returns the bean with its default values.
     */
    @Override
    public GoldExpBean getAccountBalanceInfo() {
        GoldExpBean bean = new GoldExpBean();
        Cursor cursor = null;
        try {
            String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";
            cursor = VivaApplication
                    .getAppContext()
                    .getContentResolver()
                    .query(VivaDBContract.USER_URI, null,
                            "user_id =?",
                            new String[] { userId }, null);
            if (cursor != null) {
                // If several rows match the login id, the values from the last row remain in the
                // bean.
                while (cursor.moveToNext()) {
                    bean.currency = cursor.getInt(cursor.getColumnIndex("currency"));
                    bean.currencyVZ = cursor.getDouble(cursor.getColumnIndex("currency_vz"));
                    bean.currencyRMB = cursor.getDouble(cursor.getColumnIndex("currency_rmb"));
                    bean.experience = cursor.getInt(cursor.getColumnIndex("exp_scores"));
                    bean.lvl = cursor.getInt(cursor.getColumnIndex("lvl"));
                    bean.signin = cursor.getInt(cursor.getColumnIndex("sig_days"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null){cursor.close();}
        }
        return bean;
    }

    /**
     * Stores the VIP value in the logged-in user's row. Unlike the other simple writers, it
     * catches and prints any exception instead of passing it to the caller.
     */
    @Override
    public void updataVipData(int mVip) {
        try {
            ContentValues values = new ContentValues();
               values.put("vip", mVip);
               VivaApplication
                       .getAppContext()
                       .getContentResolver()
                       .update(VivaDBContract.USER_URI, values,
                "user_id =?",
                new String[] { String.valueOf(Login.getLoginId(VivaApplication.getAppContext())) });
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

}
