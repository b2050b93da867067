/*
 * Stores and reads one row per logged-in user and competition type through the content provider at
 * MIRACLE_USER_NEW_URI. Every method keys its rows by the id from Login.getLoginId together with a
 * competition type. addOrUpdateMiracleUser counts the matching rows and then updates or inserts,
 * copying only bean fields that pass a per-field "has a value" test. The read methods run the same
 * selection and map columns back to a bean, a number or a pair of strings. Methods that query
 * close their cursor in finally and catch exceptions, returning a default (false, null or 1);
 * updatePhbUserInfo has no catch, so its errors reach the caller.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import viva.reader.app.VivaApplication;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.meta.Login;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class MiracleUserDAOImpl implements MiracleUserDAO {

	public static final String TAG = "MiracleUserDAOImpl";
	
	/**
	 * Returns true only when the update changed at least one row or the insert returned a URI
	 * whose id isn't -1. Any exception gives false, including a null bean, because
	 * bean.competitionType is first read inside the try.
	 */
	@Override
	public boolean addOrUpdateMiracleUser(MiracleUserInfoBean bean) {
		boolean result = false;
		ContentValues value = null;
		// Every selection in this class pairs this id with the competition type, so a different
		// logged-in account sees and writes different rows.
		long userId = Login.getLoginId(VivaApplication.getAppContext());
		
		Cursor query =  null;		
		int existsCount = 0;
		try {
			// The count(*) projection gives a single row holding the number of matches. The
			// selection arguments are the string forms of both keys, e.g. user 1024 and type 3
			// give {"1024", "3"}.
			query = VivaApplication.getInstance().getContentResolver().query(VivaDBContract.MIRACLE_USER_NEW_URI, new String[]{"count(*)"},
					"user_id =? AND competition_type =?", 
					new String[]{userId + "", bean.competitionType+""}, null);
			Cursor cursorCount = query;
			if (cursorCount != null) {
				// The cursor starts before the first row, so moveToFirst is required before
				// getInt(0) can read the count.
				cursorCount.moveToFirst();
			    existsCount = cursorCount.getInt(0);
			    // exactly one row for this user and competition: update it, otherwise insert a new one
			    if( existsCount == 1){
			    	// Only fields that pass their check are put, so any column left out keeps its
			    	// stored value on update; e.g. an empty nickname leaves the saved nick_name
			    	// unchanged.
			    	value = new ContentValues();
					if (!StringUtil.isEmpty(bean.getName())) {
						value.put("nick_name", bean.getName());
					}

					if (!StringUtil.isEmpty(bean.getPortrait())) {
						value.put("portrait", bean.getPortrait());
					}
					if (!StringUtil.isEmpty(bean.getRanking())) {
						value.put("ranking", bean.getRanking());
					}
					if (!StringUtil.isEmpty(bean.getVoteCount())) {
						value.put("voteCount", bean.getVoteCount());
					}
					
					if (!StringUtil.isEmpty(bean.getYesterdayVoteCount())) {
						value.put("yesterday_vote_count", bean.getYesterdayVoteCount());
					}
					
					if (!StringUtil.isEmpty(bean.getSubCount())) {
						value.put("sub_count", bean.getSubCount());
					}
					if (!StringUtil.isEmpty(bean.getFansCount())) {
						value.put("fans_count", bean.getFansCount());
					}
					if (!StringUtil.isEmpty(bean.getEMail())) {
						value.put("e_mail", bean.getEMail());
					}
					// The description uses "-1" as its no-value marker instead of
					// StringUtil.isEmpty, so an empty non-null description is still written and
					// can clear a stored summary.
					if (bean.getDesc()!=null && !bean.getDesc().equals("-1")) {
						value.put("summary", bean.getDesc());
					}
					
					if (!StringUtil.isEmpty(bean.getTel())) {
						value.put("tel", bean.getTel());
					}
					
					if (!StringUtil.isEmpty(bean.getAddr())) {
						value.put("addr", bean.getAddr());
					}
					
					// -2 marks gender and category as unset; any other value, including 0 or -1,
					// is written.
					if (bean.getGender()!=-2) {
						value.put("gender", bean.getGender());
					}
					if (bean.getCategory()!=-2) {
						value.put("category", bean.getCategory());
					}
					
					if (!StringUtil.isEmpty(bean.getBirthDate())) {
						value.put("birth_date", bean.getBirthDate());
					}
					
					// The ID-card flags are written only when they equal 1, so this method can set
					// them but never clears a stored 1 back to 0.
					if (bean.getIdCardFront()==1) {
						value.put("id_card_front", bean.getIdCardFront());
					}
					if (bean.getIdCardReverse()==1) {
						value.put("id_card_reverse", bean.getIdCardReverse());
					}
					
					if (!StringUtil.isEmpty(bean.getNation())) {
						value.put("nation", bean.getNation());
					}
					
					if (!StringUtil.isEmpty(bean.getCompany())) {
						value.put("company", bean.getCompany());
					}
					if (!StringUtil.isEmpty(bean.getPostcode())) {
						value.put("postcode", bean.getPostcode());
					}
					if (!StringUtil.isEmpty(bean.getTelBackup())) {
						value.put("tel_backup", bean.getTelBackup());
					}
					
					if (!StringUtil.isEmpty(bean.getTutor())) {
						value.put("tutor", bean.getTutor());
					}
					// Numeric fields from here on are written only when positive, so 0 or a
					// negative value leaves the stored value alone.
					if (bean.getStep()>0) {
						value.put("step", bean.getStep());
					}
					
					if (bean.getWorks()>0) {
						// The column is spelled "wroks" here, in the insert branch and in both
						// readers below; all of them must change together.
						value.put("wroks", bean.getWorks());
					}
					if (!StringUtil.isEmpty(bean.getSchool())) {
						value.put("school", bean.getSchool());
					}
					
					if (!StringUtil.isEmpty(bean.getGrade())) {
						value.put("grade", bean.getGrade());
					}
					if (bean.getDevicetype()>0) {
						value.put("devicetype", bean.getDevicetype());
					}
					if (bean.getRoomtype()>0) {
						value.put("roomtype", bean.getRoomtype());
					}
					if (bean.getTickettype()>0) {
						value.put("tickettype", bean.getTickettype());
					}
					if (bean.getTicketnum()>0) {
						value.put("ticketnum", bean.getTicketnum());
					}
					if (!StringUtil.isEmpty(bean.getIdcard())) {
						value.put("idcard", bean.getIdcard());
					}
					if (!StringUtil.isEmpty(bean.getLocalIdcard())) {
						value.put("localidcard", bean.getLocalIdcard());
					}
					// activity is written unconditionally, so every update overwrites it with
					// whatever the bean holds.
					value.put("activity", bean.getActivity());									
					VivaLog.e(TAG, "DB_addOrUpdateMiracleUser---update="+value.toString());
					
					Context context = VivaApplication.getAppContext();
					// The update uses the same selection and arguments as the count query, so it
					// targets exactly the row that was counted.
					int updateCount = context.getContentResolver().update(
								VivaDBContract.MIRACLE_USER_NEW_URI,
								value,
								"user_id =? AND competition_type =?",
								new String[]{userId + "", bean.competitionType+""});
					
					if(updateCount>0){
						result = true;
					}else{
						result =  false;
					}
			    }else{
			    	// No matching row exists here, so user_id and competition_type must be put
			    	// explicitly. The field checks below repeat the update branch, and any change
			    	// to one list has to be made in the other.
			    	value = new ContentValues();
					value.put("user_id", userId);
					if (!StringUtil.isEmpty(bean.getName())) {
						value.put("nick_name", bean.getName());
					}

					if (!StringUtil.isEmpty(bean.getPortrait())) {
						value.put("portrait", bean.getPortrait());
					}
					if (!StringUtil.isEmpty(bean.getRanking())) {
						value.put("ranking", bean.getRanking());
					}
					if (!StringUtil.isEmpty(bean.getVoteCount())) {
						value.put("voteCount", bean.getVoteCount());
					}
					
					if (!StringUtil.isEmpty(bean.getYesterdayVoteCount())) {
						value.put("yesterday_vote_count", bean.getYesterdayVoteCount());
					}
					
					if (!StringUtil.isEmpty(bean.getSubCount())) {
						value.put("sub_count", bean.getSubCount());
					}
					if (!StringUtil.isEmpty(bean.getFansCount())) {
						value.put("fans_count", bean.getFansCount());
					}
					if (!StringUtil.isEmpty(bean.getEMail())) {
						value.put("e_mail", bean.getEMail());
					}
					if (bean.getDesc()!=null && !bean.getDesc().equals("-1")) {
						value.put("summary", bean.getDesc());
					}
					
					if (!StringUtil.isEmpty(bean.getTel())) {
						value.put("tel", bean.getTel());
					}
					
					if (!StringUtil.isEmpty(bean.getAddr())) {
						value.put("addr", bean.getAddr());
					}
					
					if (bean.getGender()!=-2) {
						value.put("gender", bean.getGender());
					}
					if (bean.getCategory()!=-2) {
						value.put("category", bean.getCategory());
					}
					
					if (!StringUtil.isEmpty(bean.getBirthDate())) {
						value.put("birth_date", bean.getBirthDate());
					}
					
					if (bean.getIdCardFront()==1) {
						value.put("id_card_front", bean.getIdCardFront());
					}
					if (bean.getIdCardReverse()==1) {
						value.put("id_card_reverse", bean.getIdCardReverse());
					}
					
					if (!StringUtil.isEmpty(bean.getNation())) {
						value.put("nation", bean.getNation());
					}
					
					if (!StringUtil.isEmpty(bean.getCompany())) {
						value.put("company", bean.getCompany());
					}
					if (!StringUtil.isEmpty(bean.getPostcode())) {
						value.put("postcode", bean.getPostcode());
					}
					if (!StringUtil.isEmpty(bean.getTelBackup())) {
						value.put("tel_backup", bean.getTelBackup());
					}
					
					if (!StringUtil.isEmpty(bean.getTutor())) {
						value.put("tutor", bean.getTutor());
					}
					if (bean.getStep()>0) {
						value.put("step", bean.getStep());
					}
					
					if (bean.getWorks()>0) {
						value.put("wroks", bean.getWorks());
					}
					if (!StringUtil.isEmpty(bean.getSchool())) {
						value.put("school", bean.getSchool());
					}
					
					if (!StringUtil.isEmpty(bean.getGrade())) {
						value.put("grade", bean.getGrade());
					}
					if (bean.getDevicetype()>0) {
						value.put("devicetype", bean.getDevicetype());
					}
					if (bean.getRoomtype()>0) {
						value.put("roomtype", bean.getRoomtype());
					}
					if (bean.getTickettype()>0) {
						value.put("tickettype", bean.getTickettype());
					}
					if (bean.getTicketnum()>0) {
						value.put("ticketnum", bean.getTicketnum());
					}
					if (!StringUtil.isEmpty(bean.getIdcard())) {
						value.put("idcard", bean.getIdcard());
					}
					if (!StringUtil.isEmpty(bean.getLocalIdcard())) {
						value.put("localidcard", bean.getLocalIdcard());
					}
					// The key column is filled from getCompetitionType(), while the selections
					// above read the competitionType field directly.
					value.put("competition_type", bean.getCompetitionType());
					value.put("activity", bean.getActivity());

					VivaLog.e(TAG, "DB_addOrUpdateMiracleUser---insert="+value.toString());
					
					Context context = VivaApplication.getAppContext();
					Uri uri = context.getContentResolver().insert(
							VivaDBContract.MIRACLE_USER_NEW_URI,
							value);
					
					// parseId reads the last path segment of the returned URI as the new row id; a
					// non-numeric segment makes it throw, and the catch then turns that into
					// false.
					if(uri!=null && ContentUris.parseId(uri)!=-1){
						result = true;
					}else{
						result = false;
					}
			    }
			}
		}    
		catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		finally{
			if (query != null) {
				query.close();
			}
		}
		return result;
	
	}
	
	/**
	 * Returns null when no row matches, the cursor is null or the query throws. A fresh bean is
	 * built for every row, so if several rows match, the last one wins.
	 */
	@Override
	public MiracleUserInfoBean getMiracleUserInfo(int competitionType) {

		Cursor query =  null;
		MiracleUserInfoBean bean = null;
		try {
			query = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MIRACLE_USER_NEW_URI, null,
					"user_id =? AND competition_type =?", 
					new String[]{Login.getLoginId(VivaApplication.getAppContext()) + "", competitionType+""}, null);
			Cursor cursorUserInfo = query;
			if (cursorUserInfo != null) {
				while (cursorUserInfo.moveToNext()) {
					bean = new MiracleUserInfoBean();
	
					bean.setUid(cursorUserInfo.getLong(cursorUserInfo
								.getColumnIndex("user_id")));
					bean.setName(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("nick_name")));
					bean.setPortrait(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("portrait")));
					bean.setRanking(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("ranking")));
					bean.setVoteCount(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("voteCount")));
					bean.setYesterdayVoteCount(cursorUserInfo
							.getString(cursorUserInfo
									.getColumnIndex("yesterday_vote_count")));
					
					bean.setSubCount(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("sub_count")));
					bean.setFansCount(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("fans_count")));
					bean.setEMail(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("e_mail")));
					bean.setDesc(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("summary")));
					bean.setTel(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("tel")));
					
					bean.setAddr(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("addr")));
					// A NULL column comes back from getInt as 0, not as the -2 "unset" value that
					// the write side skips.
					bean.setGender(cursorUserInfo.getInt(cursorUserInfo
								.getColumnIndex("gender")));
					
					bean.setCategory(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("category")));
					bean.setBirthDate(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("birth_date")));
					bean.setIdCardFront(cursorUserInfo
								.getInt(cursorUserInfo
										.getColumnIndex("id_card_front")));
					bean.setIdCardReverse(cursorUserInfo
								.getInt(cursorUserInfo
										.getColumnIndex("id_card_reverse")));
					bean.setNation(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("nation")));
					bean.setCompany(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("company")));
					bean.setPostcode(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("postcode")));
					bean.setTelBackup(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("tel_backup")));
					
					bean.setTutor(cursorUserInfo
								.getString(cursorUserInfo
										.getColumnIndex("tutor")));
					
					bean.setStep(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("step")));
					
					bean.setWorks(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("wroks")));
					
					// competition_type and activity are read back even though the update branch
					// never changes competition_type.
					bean.setCompetitionType(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("competition_type")));
					bean.setSchool(cursorUserInfo.getString(cursorUserInfo
							.getColumnIndex("school")));
					bean.setGrade(cursorUserInfo.getString(cursorUserInfo
							.getColumnIndex("grade")));
					bean.setActivity(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("activity")));
					
					bean.setDevicetype(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("devicetype")));
					
					bean.setRoomtype(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("roomtype")));
					bean.setTickettype(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("tickettype")));
					bean.setTicketnum(cursorUserInfo.getInt(cursorUserInfo
							.getColumnIndex("ticketnum")));
					bean.setIdcard(cursorUserInfo.getString(cursorUserInfo
							.getColumnIndex("idcard")));
					bean.setLocalIdcard(cursorUserInfo.getString(cursorUserInfo
							.getColumnIndex("localidcard")));
					
					VivaLog.e(TAG, "DB_getMiracleUserInfo---"+bean.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return bean;
	}
	
	/**
	 * Returns the number of rows the provider reports as updated. Any coloumType other than 7 or
	 * 17 leaves the values empty. With no try/catch, provider errors propagate to the caller.
	 */
	@Override
	public int updatePhbUserInfo(String coloumValue,int competitionType,int coloumType) {
		int updateColoum = 0;
		ContentValues value = new ContentValues();
		// column type 7 updates the category, 17 the step
		if (coloumType== 7) {
			value.put("category", AndroidUtil.parseInt(coloumValue));	
		}else if (coloumType== 17) {
			value.put("step", AndroidUtil.parseInt(coloumValue));
		}
		
		updateColoum = VivaApplication.getAppContext().getContentResolver().update(
				VivaDBContract.MIRACLE_USER_NEW_URI,
				value,
				"user_id =? AND competition_type =?", 
				new String[]{Login.getLoginId(VivaApplication.getAppContext()) + "", competitionType+""});
		return updateColoum;
	}
	
	/**
	 * Returns 1 when there is no matching row, the cursor is null or the query fails. Otherwise it
	 * returns the stored "wroks" value of the last matching row, which can be 0 if the column is
	 * NULL.
	 */
	@Override
	public int getPhbUserWorksInfo(int competitionType) {
		int works = 1;
		Cursor query =  null;
		try {
			query = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MIRACLE_USER_NEW_URI, null,
						"user_id =? AND competition_type =?", 
						new String[]{Login.getLoginId(VivaApplication.getAppContext()) + "", competitionType+""}, null);
			
			Cursor cursorUserInfo = query;
			if (cursorUserInfo != null) {
				while (cursorUserInfo.moveToNext()) {
					works = cursorUserInfo.getInt(cursorUserInfo.getColumnIndex("wroks"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return works;
	}
	
	/**
	 * Returns {category, nick_name} for the user's row, e.g. category 3 gives {"3", nickname}. It
	 * returns null when nothing matches or the query fails, and the last row wins if several
	 * match.
	 */
	@Override
	public String[] getMiracleUserNameAndCateory(int competitionType) {
		String[] data = null;
		Cursor query =  null;
		try {
			query = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.MIRACLE_USER_NEW_URI, null,
						"user_id =? AND competition_type =?", 
						new String[]{Login.getLoginId(VivaApplication.getAppContext()) + "", competitionType+""}, null);
			
			Cursor cursorUserInfo = query;
			if (cursorUserInfo != null) {
				while (cursorUserInfo.moveToNext()) {
					data = new String[2];
					// Concatenating with "" turns the int category into its decimal string; a NULL
					// category therefore becomes "0".
					data[0] = cursorUserInfo.getInt(cursorUserInfo.getColumnIndex("category")) + "";
					data[1] = cursorUserInfo.getString(cursorUserInfo.getColumnIndex("nick_name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return data;
	}
	
}
