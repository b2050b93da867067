/*
 * Builds request URLs for per-user activity endpoints, sends them through HttpUtil as GET, PUT,
 * POST or DELETE, and turns the JSON replies into Result objects. Most methods start from the
 * activity/user/ prefix followed by a user id (usually the logged-in id from Login, sometimes a
 * passed uid) and a sub-path; the channel call uses activity/type instead. Each call wraps its URL
 * with the inherited getUrl, runs parserResult on a non-null reply, then, where a body is
 * expected, fills the data slot with a Gson bean or a TopicInfo. A null reply from HttpUtil makes
 * the method return null rather than an empty Result, so callers must check for null.
 */
package viva.reader.home.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.home.bean.FriendAndFansListBean;
import viva.reader.home.bean.MyVoteBean;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpUtil;
import viva.reader.network.Result;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class HttpApiMyMiracle extends HttpHelper{
	public static final String TAG = HttpApiMyMiracle.class.getSimpleName();
	private static HttpApiMyMiracle httpApiMyMiracle;

	/**
	 * Creates the instance on the first call and hands back that same one on every later call.
	 */
	public static HttpApiMyMiracle ins() {
		if (httpApiMyMiracle == null) {
			httpApiMyMiracle = new HttpApiMyMiracle();
		}
		return httpApiMyMiracle;
	}
	/**
	 * Shared path prefix: every URL here except the channel one starts with it, followed by a user
	 * id and a sub-path such as /info, /works or /follow.
	 */
	private static final String URL_GET_MIRACLE_USER_INFO="activity/user/";
	/**
	 * Fetches one user's profile for an activity as a typed bean. The uid goes into the path, so
	 * activity 3 and uid 42 give prefix + "42/info?activity=3&" before getUrl. The cache flag is
	 * fixed to false, unlike the overload below.
	 */
	public Result<MiracleUserInfoBean> getMiracleUserInfo(int activity,long uid){
		JSONObject obj = HttpUtil.getGetData1(mContext, getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true) + uid
				+ "/info?"+"activity="+activity+"&"), null, false);
		VivaLog.e(TAG,"URL-------"+getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true)+Login.getLoginId(VivaApplication.getAppContext())+"/info?"+"activity="+activity+"&"));
		VivaLog.e(TAG,"JSON--------"+obj);
		if(obj != null){
			final Result<MiracleUserInfoBean> result = new Result<MiracleUserInfoBean>();
			parserResult(result, obj);
			// Data is parsed only when the reply has a data key; otherwise the Result carries only
			// what parserResult set.
			if(obj.has("data")){
				String data = obj.optString("data");
				if(data != null){
					Gson gson = new Gson();
					result.setData(gson.fromJson(data, MiracleUserInfoBean.class));
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * 小国主频道频道数据
	 */
	private static final String URL_GET_XGZ_CHANNEL_DATA = "activity/type?";
	/**
	 * Lists subscription channels for an activity, sending activity and the logged-in id as query
	 * parameters. There is no data-key check here: optString returns an empty string for a missing
	 * key, Gson turns that into null, so the Result's data may be null.
	 */
	public Result<ArrayList<Subscription>> getXgzChannelData(int activity) {

		JSONObject obj = HttpUtil.getGetData1(mContext, getUrl(HttpAddressUtil.instance()
				.getHostUrl(URL_GET_XGZ_CHANNEL_DATA, true) + "activity=" + activity + "&"+"uid="+ Login.getLoginId(VivaApplication.getAppContext()) +"&"),
				null, false);
		if (obj != null) {

			Result<ArrayList<Subscription>> result = new Result<ArrayList<Subscription>>();
			parserResult(result, obj);
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// Subscription objects rather than plain maps.
			ArrayList<Subscription> data = gson.fromJson(obj.optString("data"),
					new TypeToken<ArrayList<Subscription>>() {
					}.getType());
			result.setData(data);
			return result;
		}
		return null;
	}

	// 小国主资料中可修改的字段
	public static final int MIRACLE_USER_CHANGE_NAME = 0; // 昵称(nickname)
	public static final int MIRACLE_USER_CHANGE_PORTRAIT = 1; // 头像(portrait)
	public static final int MIRACLE_USER_CHANGE_TEL = 2; // 手机号码(tel)
	public static final int MIRACLE_USER_CHANGE_ADDRESS = 3; // 地址(addr)
	public static final int MIRACLE_USER_CHANGE_EMAIL = 4; // 邮箱(e_mail)
	public static final int MIRACLE_USER_CHANGE_DESC = 5; // 小国主简介(summary)
	public static final int MIRACLE_USER_CHANGE_SEX = 6; // 性别(gender)
	public static final int MIRACLE_USER_CHANGE_CATEGORY = 7; // 小国主分类(category)
	public static final int MIRACLE_USER_CHANGE_BIRTHDAY = 8; // 生日(birth_date)
	public static final int MIRACLE_USER_CHANGE_ID_CARD_FRONT = 9; // 身份证正面(id_card_front)
	public static final int MIRACLE_USER_CHANGE_ID_CARD_REVERSE = 10; // 身份证反面(id_card_reverse)
	public static final int MIRACLE_USER_CHANGE_NATION = 11; // 民族(nation)
	public static final int MIRACLE_USER_CHANGE_COMPANY = 12; // 公司(company)
	public static final int MIRACLE_USER_CHANGE_POSTCODE = 13; // 邮编(postcode)
	public static final int MIRACLE_USER_CHANGE_BACKUP_TEL = 14; // 备用手机(tel_backup)
	public static final int MIRACLE_USER_CHANGE_TUTOR = 15; // 家长(tutor)
	public static final int MIRACLE_USER_CHANGE_POSTERS = 16; // 人物形象照片（posters）
	public static final int MIRACLE_USER_CHANGE_STEP = 17; //成人/未成人(step)
	public static final int MIRACLE_USER_CHANGE_SCHOOL = 18; // 学校 (school)
	public static final int MIRACLE_USER_CHANGE_GRADE = 19; // 年级(grade)
	public static final int MIRACLE_USER_CHANGE_ID_NUMBER = 20; // 身份证号(idcard)
	/**
	 * Shares the addr field with MIRACLE_USER_CHANGE_ADDRESS; the switch below sends both codes as
	 * field=addr.
	 */
	public static final int MIRCLAE_USER_CHANNE_PROVINCE = 21; // 省(addr)
	public static final int MORCLAE_USER_CHANGE_ROOMTYPE = 22; // 房间类型(roomtype)
	public static final int MORCLAE_USER_CHANGE_TICKETTYPE = 23; // 票的类型(tickettype)
	public static final int MORCLAE_USER_CHANGE_TICKETNUM = 24; // 票数(ticketnum)
	public static final int MORCLAE_USER_CHANGE_MUSICAL = 25; // 设备类型(devicetype)

	/**
	 * Untyped overload of the profile fetch that lets the caller choose the cache flag. Parsing
	 * matches the typed version, so getData still holds a MiracleUserInfoBean.
	 */
	public Result getMiracleUserInfo(int activity,long uid,boolean isCache){
		JSONObject obj = HttpUtil.getGetData1(mContext,
				getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true) + String.valueOf(uid)
						+ "/info?"+"activity="+activity+"&"), null, isCache);
		VivaLog.e("VIVA_URL_getMiracleUserInfo:",getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true) + String.valueOf(uid)
				+ "/info?"+"activity="+activity+"&"));
		if(obj != null){
			Result result = new Result();
			parserResult(result, obj);
			if(obj.has("data")){
				String data = obj.optString("data");
				if(data != null){
					Gson gson = new Gson();
					result.setData(gson.fromJson(data.toString(), MiracleUserInfoBean.class));
				}

			}
			return result;
		}
		return null;
	}


	/**
	 * Updates one profile field of the logged-in user with a PUT and an empty body; field and
	 * value travel in the query string. Example: changeBox 6, value "1", activity 2 gives prefix +
	 * loginId + "/info?activity=2&field=gender&value=1&". Only status from parserResult is
	 * returned, no data.
	 */
	public Result changeMiracleUserInfo(int activity,int changeBox,String valueName){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO, true));
		sBuilder.append(Login.getLoginId(VivaApplication.getAppContext()));
		sBuilder.append("/info?");
		sBuilder.append("activity=").append(activity).append("&");
		sBuilder.append("field=");
		// Maps the change code to the server's field name. Codes 21 and 3 fall through to the same
		// addr; any code outside 0..25 hits default and appends nothing, leaving the field name
		// empty.
		switch (changeBox) {
			case MIRACLE_USER_CHANGE_NAME:
				sBuilder.append("nickname");
				break;
			case MIRACLE_USER_CHANGE_PORTRAIT:
				sBuilder.append("portrait");
				break;
			case MIRACLE_USER_CHANGE_TEL:
				sBuilder.append("tel");
				break;
			case MIRCLAE_USER_CHANNE_PROVINCE:
			case MIRACLE_USER_CHANGE_ADDRESS:
				sBuilder.append("addr");
				break;
			case MIRACLE_USER_CHANGE_EMAIL:
				sBuilder.append("e_mail");
				break;
			case MIRACLE_USER_CHANGE_DESC:
				sBuilder.append("summary");
				break;
			case MIRACLE_USER_CHANGE_SEX:
				sBuilder.append("gender");
				break;
			case MIRACLE_USER_CHANGE_CATEGORY:
				sBuilder.append("category");
				break;
			case MIRACLE_USER_CHANGE_BIRTHDAY:
				sBuilder.append("birth_date");
				break;
			case MIRACLE_USER_CHANGE_ID_CARD_FRONT:
				sBuilder.append("id_card_front");
				break;
			case MIRACLE_USER_CHANGE_ID_CARD_REVERSE:
				sBuilder.append("id_card_reverse");
				break;
			case MIRACLE_USER_CHANGE_NATION:
				sBuilder.append("nation");
				break;
			case MIRACLE_USER_CHANGE_COMPANY:
				sBuilder.append("company");
				break;
			case MIRACLE_USER_CHANGE_POSTCODE:
				sBuilder.append("postcode");
				break;
			case MIRACLE_USER_CHANGE_BACKUP_TEL:
				sBuilder.append("tel_backup");
				break;
			case MIRACLE_USER_CHANGE_TUTOR:
				sBuilder.append("tutor");
				break;
			case MIRACLE_USER_CHANGE_POSTERS:
				sBuilder.append("posters");
				break;
			case MIRACLE_USER_CHANGE_SCHOOL:
				sBuilder.append("school");
				break;
			case MIRACLE_USER_CHANGE_GRADE:
				sBuilder.append("grade");
				break;
			case MIRACLE_USER_CHANGE_ID_NUMBER:
				sBuilder.append("idcard");
				break;
			case MIRACLE_USER_CHANGE_STEP:
				sBuilder.append("step");
				break;
			case MORCLAE_USER_CHANGE_ROOMTYPE:
				sBuilder.append("roomtype");
				break;
			case MORCLAE_USER_CHANGE_TICKETTYPE:
				sBuilder.append("tickettype");
				break;
			case MORCLAE_USER_CHANGE_TICKETNUM:
				sBuilder.append("ticketnum");
				break;
			case MORCLAE_USER_CHANGE_MUSICAL:
				sBuilder.append("devicetype");
				break;
			default:
				break;
		}
		sBuilder.append("&");
		sBuilder.append("value=");
		// The value is percent-encoded with the platform default charset, so spaces, & and
		// non-ASCII text stay inside the value parameter.
		sBuilder.append(URLEncoder.encode(valueName));
		sBuilder.append("&");
		JSONObject obj = HttpUtil.getPutData(mContext,
				getUrl(sBuilder.toString())
				, "",null,false);
		if(obj != null){
			Result result = new Result();
			parserResult(result, obj);
			sBuilder.setLength(0);
			return result;
		}
		return null;
	}




	
	/**
	 * Fetches a page of works. op 0 requests the logged-in user's /works with the activity; any
	 * other op requests /like_works and sends no activity. ot and nt are appended as given, e.g.
	 * op 1, ot 0, nt 20 gives .../like_works?ot=0&nt=20&.
	 */
	public Result getProductionList(int activity,long ot,long nt,int op) {

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true));
		if(op ==0){
			sBuilder.append(Login.getLoginId(VivaApplication.getAppContext()));
			sBuilder.append("/works?");
			sBuilder.append("activity=").append(activity).append("&");
		}else{
			sBuilder.append(Login.getLoginId(VivaApplication.getAppContext()));
			sBuilder.append("/like_works?");
		}
		sBuilder.append("ot=").append(String.valueOf(ot));
		sBuilder.append("&nt=").append(String.valueOf(nt));
		sBuilder.append("&");
		JSONObject obj = HttpUtil.getGetData1(mContext,
				getUrl(sBuilder.toString())
				, null,false);
		VivaLog.e(TAG,"URL-------"+getUrl(sBuilder.toString()));
		if(obj != null){
			VivaLog.e(TAG,"JSON--------"+obj);
			Result result = new Result();
			// getJSONObject throws when data is not an object; the exception is printed and the
			// Result is still returned with whatever parserResult had already set.
			try {
				parserResult(result, obj);
					if (obj.has("data")) {
						result.setData(new TopicInfo(obj.getJSONObject("data"), null, false));
					}
				} catch (JSONException e) {
					e.printStackTrace();
			}
			sBuilder.setLength(0);
			return result;
		}
		return null;
	}

	/**
	 * Fetches a page of the given user's friend list, with the uid taken from the argument and not
	 * from the login. When StringUtil.isEmpty reports uid empty, it returns null without sending a
	 * request.
	 */
	public Result getMiracleFriendList(int activity,String uid,long ot,long nt) {
		if(StringUtil.isEmpty(uid))return null;
		StringBuilder sBuilder = new StringBuilder(HttpAddressUtil.instance()
				.getHostUrl(URL_GET_MIRACLE_USER_INFO,true)).append(uid).append("/friend_list?");
		sBuilder.append("activity=").append(activity).append("&");
		sBuilder.append("ot=").append(String.valueOf(ot));
		sBuilder.append("&nt=").append(String.valueOf(nt));
		sBuilder.append("&");
		JSONObject obj = HttpUtil.getGetData1(mContext,
				getUrl(sBuilder.toString())
				, null,false);
		VivaLog.e(TAG,"URL-------"+getUrl(sBuilder.toString()));
		if(obj != null){
			VivaLog.e(TAG,"JSON--------"+obj.toString());
			Result result = new Result();
			parserResult(result, obj);
			if(obj.has("data")){
				String data = obj.optString("data");
				if(data != null){
					Gson gson = new Gson();
					result.setData(gson.fromJson(data.toString(), FriendAndFansListBean.class));
				}
			}
			sBuilder.setLength(0);
			return result;
		}
		return null;
	}

	/**
	 * Same request and parsing as getMiracleFriendList, but on the /fans_list path; both decode
	 * into FriendAndFansListBean.
	 */
	public Result getMiracleFansList(int activity,String uid,long ot,long nt) {
		if(StringUtil.isEmpty(uid))return null;
		StringBuilder sBuilder = new StringBuilder(HttpAddressUtil.instance()
				.getHostUrl(URL_GET_MIRACLE_USER_INFO,true)).append(uid).append("/fans_list?");
		sBuilder.append("activity=").append(activity).append("&");
		sBuilder.append("ot=").append(String.valueOf(ot));
		sBuilder.append("&nt=").append(String.valueOf(nt));
		sBuilder.append("&");
		JSONObject obj = HttpUtil.getGetData1(mContext,
				getUrl(sBuilder.toString())
				, null,false);
		VivaLog.e(TAG,"URL-------"+getUrl(sBuilder.toString()));
		if(obj != null){
			VivaLog.e(TAG,"JSON--------"+obj.toString());
			Result result = new Result();
			parserResult(result, obj);
			if(obj.has("data")){
				String data = obj.optString("data");
				if(data != null){
					Gson gson = new Gson();
					result.setData(gson.fromJson(data.toString(), FriendAndFansListBean.class));
				}
			}
			sBuilder.setLength(0);
			return result;
		}
		return null;
	}

	/**
	 * 关注
	 */
	public Result follow(long uid,int activity) {
		// The parameters go in the POST body as a form string, e.g. "other_uid=42&activity=3",
		// while the URL carries only the logged-in id and /follow?. Only status is parsed from the
		// reply.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("other_uid=").append(uid);
		sBuilder.append("&activity=").append(activity);
		JSONObject obj = HttpUtil.getPostData(mContext,
				getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true) + Login.getLoginId(VivaApplication.getAppContext())
						+ "/follow?")
				, sBuilder.toString(),null,false);
		VivaLog.e(TAG,"URL-------"+getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true) + Login.getLoginId(VivaApplication.getAppContext())
				+ "/follow?"));
		if(obj != null){
			VivaLog.e(TAG,"JSON--------"+obj.toString());
			Result result = new Result();
			parserResult(result, obj);
			sBuilder.setLength(0);
			return result;
		}
		return null;
	}
	/**
	 * 取消关注
	 */
	public Result unFollow(long uid,int activity) {
		// Unlike follow, this sends a DELETE with both parameters in the query string, because
		// getDeleteData is given only a URL here.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true));
		sBuilder.append(Login.getLoginId(VivaApplication.getAppContext()));
		sBuilder.append("/unfollow?");
		sBuilder.append("other_uid=").append(uid).append("&");
		sBuilder.append("activity=").append(activity).append("&");
		JSONObject obj = HttpUtil.getDeleteData(mContext,
				getUrl(sBuilder.toString())
		);
		VivaLog.e(TAG,"URL-------"+getUrl(sBuilder.toString()));
		if(obj != null){
			VivaLog.e(TAG,"JSON--------"+obj.toString());
			Result result = new Result();
			parserResult(result, obj);
			sBuilder.setLength(0);
			return result;
		}
		return null;
	}
	/**
	 * 我为花旦投票信息
	 */
	public Result getMyVoteInfo(int activity) {
		// Reads the logged-in user's vote record for the activity from /vote/cast and decodes data
		// into MyVoteBean when the key exists.
		JSONObject obj = HttpUtil.getGetData1(mContext,
				getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true) + Login.getLoginId(VivaApplication.getAppContext())
						+ "/vote/cast?"+"activity="+activity+"&")
				, null,false);
		VivaLog.e(TAG,"URL-------"+getUrl(HttpAddressUtil.instance().getHostUrl(URL_GET_MIRACLE_USER_INFO,true) + Login.getLoginId(VivaApplication.getAppContext())
				+ "/vote/cast?"+"activity="+activity+"&"));
		if(obj != null){
			VivaLog.e(TAG,"JSON--------"+obj.toString());
			Result result = new Result();
			parserResult(result, obj);
			if(obj.has("data")){
				String data = obj.optString("data");
				if(data != null){
					Gson gson = new Gson();
					result.setData(gson.fromJson(data, MyVoteBean.class));
				}
			}
			return result;
		}
		return null;
	}

}
