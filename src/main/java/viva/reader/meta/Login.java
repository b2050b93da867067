/*
 * Holds the logged-in user's session: the profile, the subscription lists, the discovery page
 * sets, the banner, the subscribed channels and a cache of Subscription objects keyed by id, type
 * and user id. A session is built either by the public constructor, which parses a login response,
 * saves the user through the user DAO and stores the uid in default preferences, or by
 * createLoginFromFile, which rebuilds it from the stored login id and the databases. The
 * newSubscription methods and their relatives all go through the shared cache, so one id/type/user
 * triple maps to one object that later responses update in place. subscribe and unSubscribe keep
 * the in-memory lists in step with the subscription DAO, sometimes through a delayed Handler post.
 */
package viva.reader.meta;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;

public class Login implements Serializable{

	private static final long serialVersionUID = 13234664574l;

	/**
	 * The user's subscriptions. The login constructor resets this to an empty list,
	 * createLoginFromFile loads it from the database, and subscribe/unSubscribe change it.
	 */
	ArrayList<Subscription> mScriptions;
	UserInfoModel mUserInfo;
	UpdateInfoModel updateInfoModel;
	ArrayList<SubscriptionSet> subscriptionData;
	ArrayList<SubscriptionSet> discoverDetailSubscriptionData;
	String sid;
	int uid;
	int subCount;// 用户订阅数量
	int defHotCount;// 热点刷新数量
	public String tagname;
	int user_type;//用户类型
	/**
	 * Keys are built as id + "_" + type + "_" + userId, so id 42, type 8 and user 7 give "42_8_7".
	 * Each method that uses the cache recreates it first if it is null.
	 */
	private HashMap<String, Subscription> sCache = new HashMap<String, Subscription>();

    /**
     * Type-10 subscriptions. unSubscribe and unSubscribeItem also put unsubscribed entries here
     * with their flag cleared, so the list holds both states.
     */
    private ArrayList<Subscription> mSelfScriptions = new ArrayList<Subscription>();
	public int live;//是否有在线直播活动的标志
	public int lastLoginActivityChangeCount; //上次签到活动或者连续签到天数改变的次数
	
	private ArrayList<Subscription> subscriptionChannelList; //订阅的频道
	/**
	 * Server timestamp taken from "channels.time" and compared with the timestamp stored in
	 * preferences.
	 */
	private long time;
	
	/**
	 * @return the mSelfScriptions
	 */
	public ArrayList<Subscription> getmSelfScriptions() {
        // Created on demand so that callers never receive null.
        if(mSelfScriptions==null){
            mSelfScriptions = new ArrayList<Subscription>();
        }
		return mSelfScriptions;
	}

	/**
	 * @param mSelfScriptions
	 *            the mSelfScriptions to set
	 */
	public void setmSelfScriptions(ArrayList<Subscription> mSelfScriptions) {
		this.mSelfScriptions = mSelfScriptions;
	}

	/**
	 * @return the mUserInfo
	 */
	public UserInfoModel getmUserInfo() {
		return mUserInfo;
	}

	/**
	 * @param mUserInfo
	 *            the mUserInfo to set
	 */
	public void setmUserInfo(UserInfoModel mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	/**
	 * @return the mScriptions
	 */
	public ArrayList<Subscription> getmSubScription() {
		return mScriptions;
	}

	/**
	 * @param mScriptions
	 *            the mScriptions to set
	 */
	public void setmSubScription(ArrayList<Subscription> mScriptions) {
		this.mScriptions = mScriptions;
	}

	/**
	 * @return the uid
	 */
	public int getUid() {
		return uid;
	}

	/**
	 * @return the sid
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * @return the subCount
	 */
	public int getSubCount() {
		return subCount;
	}

	/**
	 * @param subCount
	 *            the subCount to set
	 */
	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}

	/**
	 * @return the defHotCount
	 */
	public int getDefHotCount() {
		return defHotCount;
	}

	/**
	 * @return the updateInfoModel
	 */
	public UpdateInfoModel getUpdateInfoModel() {
		return updateInfoModel;
	}

	/**
	 * @param updateInfoModel the updateInfoModel to set
	 */
	public void setUpdateInfoModel(UpdateInfoModel updateInfoModel) {
		this.updateInfoModel = updateInfoModel;
	}

	/**
	 * Used only by createLoginFromFile, which fills the fields itself.
	 */
	private Login() {

	}

	/**
	 * Builds the session from a login response. model must be non-null, because its type is read
	 * at once. If loginjsonObject is null, every field keeps its default, and mScriptions stays
	 * null.
	 */
	public Login(JSONObject loginjsonObject, Context c, AuthorizeModel model) {

		// Read before saveLoginId overwrites it below, so that the catch block can restore the
		// previous id when parsing fails.
		int lastId = getLoginId(c);
		synchronized (this) {
			if (loginjsonObject != null) {
				try {
					UserInfoModel user = new UserInfoModel();
					user_type = model.getType();
					user.setUser_type(user_type);
					VivaApplication.config.setUserType(user_type);
					// The response does not fill this list; it only makes sure the list exists for
					// subscribe and unSubscribe.
					mScriptions = new ArrayList<Subscription>();
					if (loginjsonObject.has("uid")) {
						uid = loginjsonObject.getInt("uid");
						user.setId(uid);
						saveLoginId(uid, c);
					}
					// Without a share id, setAuthModel fills the model from the stored user row of
					// the uid just parsed, or uid 0 if "uid" was absent.
					if (!TextUtils.isEmpty(model.getShare_id())) {
						user.setShare_id(model.getShare_id());
					} else {
						setAuthModel(model, uid);
					}

					if (loginjsonObject.has("subCount")) {
						subCount = loginjsonObject.getInt("subCount");
						user.setUser_sub_count(subCount);
					}

					if (loginjsonObject.has("name")) {
						String user_name = loginjsonObject.optString("name");
						if (!TextUtils.isEmpty(user_name)) {
							user.setNickName(user_name);
						}
					}
					if (loginjsonObject.has("portrait")) {
						String user_img = loginjsonObject.getString("portrait");
						if (!TextUtils.isEmpty(user_img)) {
							user.setUser_image(user_img);
						}
					}
					if (loginjsonObject.has("doc")) {
						user.setDoc(loginjsonObject.optInt("doc"));
					}

					if (loginjsonObject.has("docsProtocolRead")) {
						user.setDocsProtocolRead(loginjsonObject
								.optInt("docsProtocolRead"));
					}
					if (loginjsonObject.has("tk")) {
						String tk = loginjsonObject.optString("tk");
						if (!TextUtils.isEmpty(tk)) {
							user.setTk(tk);
						}
					}
					
					if(loginjsonObject.has("vip")){
						user.setVip(loginjsonObject.optInt("vip"));
					}
                    if(loginjsonObject.has("roleType")){
                        user.setRoleType(loginjsonObject.optInt("roleType"));
                    }
					mUserInfo = user;

					// The user is saved before the remaining optional keys are read. A later
					// JSONException still leaves this row saved, and only the lastId preference is
					// rolled back.
					DAOFactory.getUserDAO().addOrUpdateUser(user);
					if (loginjsonObject.has("tagName")) {
						tagname = loginjsonObject.optString("tagName");
					}
					if (loginjsonObject.has("lastLoginActivityChangeCount")) {
						lastLoginActivityChangeCount = loginjsonObject.optInt("lastLoginActivityChangeCount");
					}
					if(loginjsonObject.has("upgradeInfoVo")) {
						// getJSONObject throws when the value is not an object, which jumps
						// straight to the rollback in the catch.
						JSONObject json = loginjsonObject.getJSONObject("upgradeInfoVo");
						if(json != null) {
							updateInfoModel = new UpdateInfoModel(json);
						}
					}
					if(loginjsonObject.has("live")) {
						live = loginjsonObject.optInt("live");
					}
					
					if(loginjsonObject.optJSONObject("channels") != null) {
						if(subscriptionChannelList == null) {
							subscriptionChannelList = new ArrayList<Subscription>();
						}
						// "channels" is only read when it holds an object; any other value is
						// skipped by the check above.
						JSONObject obj = loginjsonObject.optJSONObject("channels");
						if(obj.has("time")) {
							time = obj.optLong("time");
						}
						// t is the stored channel timestamp. With t = 100, a server time of 120
						// parses the items and saves both the time and the list. A server time of
						// 100 parses them but saves nothing, because the save needs a strictly
						// newer time. A time of 80 uses the stored list instead. A missing "time"
						// leaves time at 0, so the server list only wins while nothing is stored.
						long t = SharedPreferencesUtil.getSubscribeChannelTime(VivaApplication.getAppContext());
						if(time >= t){
							if(obj.has("items")){
								JSONArray mArray = obj.optJSONArray("items");
								for(int i = 0; i < mArray.length(); i++){
									JSONObject js = mArray.getJSONObject(i);
									Subscription channel = new Subscription();
									channel.parseJson(js);
									subscriptionChannelList.add(channel);
								}
								// Persisting only when the time is strictly newer avoids rewriting
								// identical data on a repeated login.
								if(subscriptionChannelList != null  && time > t) {
									SharedPreferencesUtil.saveSubscribeChannelTime(VivaApplication.getAppContext(), time);
									SharedPreferencesUtil.saveSubscribeChannelList(VivaApplication.getAppContext(), subscriptionChannelList);
								}
							}
						} else {
							// The stored list, possibly null, replaces the list created above. It
							// is uploaded with the stored time only when a time was saved before
							// and the list exists.
							ArrayList<Subscription> subscription = SharedPreferencesUtil.getSubscribeChannelList(VivaApplication.getAppContext());
							subscriptionChannelList = subscription;
							if(t != 0 &&  subscription != null) {
								new HttpHelper().submitMySubChannelList(subscription, t);
							}
						}
					}
				} catch (JSONException e) {
					// 如果这个地方报错，表示解释用户信息的时候JSon解释错误，需要回滚到错误的登录的用户信息
					saveLoginId(lastId, c);
					e.printStackTrace();
				}
			}
		}

	}

	public ArrayList<Subscription> getmScriptions() {
		return mScriptions;
	}

	public Subscription newSubscription(long id, int type, int user_id) {
		// An empty name leaves any cached name untouched.
		return newSubscription(id, type, user_id, "");
	}

	/**
	 * Looks up or creates the shared Subscription for the triple. A cached entry only has its name
	 * changed, and only when a non-empty name is given.
	 */
	public Subscription newSubscription(long id, int type, int user_id,
			String name) {
		if (sCache == null)
			sCache = new HashMap<String, Subscription>();

		String key = id + "_" + type + "_" + user_id;

		if (sCache.containsKey(key)) {
			Subscription s = sCache.get(key);
			if (!TextUtils.isEmpty(name)) {
				s.setName(name);
			}
			return sCache.get(key);
		}

		Subscription s = new Subscription();

		s.setId(id);
		s.setType(type);
		s.setUser_id(user_id);

		if (!TextUtils.isEmpty(name)) {
			s.setName(name);
		}

		sCache.put(key, s);

		return s;
	}

	/**
	 * 自媒体取Subscription
	 * 
	 * @param item
	 *            自媒体条目
	 * @return
	 */
	public Subscription newSelfMediaSubscription(TopicItem item) {

		if (sCache == null)
			sCache = new HashMap<String, Subscription>();

		// Uses the fixed type 10 and this login's uid, the same type that subscribe mirrors into
		// mSelfScriptions.
		String key = item.getId() + "_" + 10 + "_" + this.getUid();

		// For a cached entry, the cover and title are always refreshed, but the subscriber count
		// only while it is still 0.
		if (sCache.containsKey(key)) {
			Subscription s = sCache.get(key);
			s.setCoverUrl(item.getImg());
			if (s.getSubcount() == 0) {
				s.setSubcount(item.getSubCount());
			}
			s.setName(item.getTitle());
			return s;
		}

		Subscription s = new Subscription(item);
		sCache.put(key, s);
		return s;
	}

	/**
	 * For a cached entry, only a non-zero "subCount" from json is written. A new entry is always
	 * built with the filter flag set to true.
	 */
	public Subscription newSubscription(int id, int type, int user_id,
			JSONObject json) {

		if (sCache == null)
			sCache = new HashMap<String, Subscription>();

		String key = id + "_" + type + "_" + user_id;

		if (sCache.containsKey(key)) {
			if (json.optInt("subCount") != 0) {
				sCache.get(key).setSubcount(json.optInt("subCount"));
			}
			return sCache.get(key);
		}

		Subscription s = new Subscription(json, user_id, true);
		sCache.put(key, s);
		return s;
	}

	/**
	 * Needs "id" and "type" in json. If either is missing, the JSONException is caught and null is
	 * returned.
	 */
	public Subscription newSubscription(JSONObject json, int user_id,
			boolean is_filter, Context c) {
		if (sCache == null)
			sCache = new HashMap<String, Subscription>();
		try {
			int id = json.getInt("id");
			int type = json.getInt("type");

			if (id == 2075 && type == 8 && user_id == 2158397) {
				System.err.println("");
			}

			String key = id + "_" + type + "_" + user_id;

			// Logo, name and count are overwritten from json even when a key is absent, taking the
			// opt defaults of an empty string or 0.
			if (sCache.containsKey(key)) {
				Subscription s = sCache.get(key);
				s.setLogo(json.optString("logo"));
				s.setName(json.optString("name"));
				s.setSubcount(json.optInt("subCount"));
				return s;
			}

			Subscription s = new Subscription(json, user_id, is_filter);
			sCache.put(key, s);
			return s;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same lookup as newSubscription. A cached entry gets only its name, specialType and
	 * specialIndex refreshed, with absent keys becoming an empty string or 0.
	 */
	public Subscription newSubscriptionLogin(JSONObject json, int user_id,
			boolean is_filter, Context c) {
		if (sCache == null)
			sCache = new HashMap<String, Subscription>();
		try {
			String key = json.getInt("id") + "_" + json.getInt("type") + "_" + user_id;

			if (sCache.containsKey(key)) {
				Subscription s = sCache.get(key);
				s.setName(json.optString("name"));
				s.setSpecialType(json.optInt("specialType"));
				s.setSpecialIndex(json.optInt("specialIndex"));

				return s;
			}

			Subscription s = new Subscription(json, user_id, is_filter);
			sCache.put(key, s);
			return s;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Subscription newMagazine(JSONObject json, int user_id,
			boolean is_filter, Context c) {
		if (sCache == null)
			sCache = new HashMap<String, Subscription>();
		// Fixed key built in the shared format, for example "-2_1_7" for user 7. A fresh object
		// always replaces whatever was cached under it.
		String key = "-2_1_" + user_id;

		Subscription s = new Subscription(json, user_id, is_filter);
		sCache.put(key, s);
		return s;
	}

	/**
	 * Order matters: uid and user type come first, the user row is then loaded for that uid, and
	 * sid, hot count and subscription count are copied from it. A user row must exist for the
	 * stored login id, since getmUserInfo() is dereferenced.
	 */
	public static Login createLoginFromFile(Context c) {
		Login login = new Login();
		login.uid = getLoginId(c);
		login.user_type = getUserType(c);
		login = getUserInfo(login);
		login.sid = login.getmUserInfo().getSid();
		login.defHotCount = login.getmUserInfo().getDefHotCount();
		login.subCount = login.getmUserInfo().getUser_sub_count();
		return getSubscriptionFormDB(login, c);
	}

	/**
	 * subCount is a delta added to the stored count, so a stored 5 and a delta of -1 give 4. The
	 * new value goes to the application's current user object, to the DAO's user object and to the
	 * database. This instance's own subCount field is not written.
	 */
	public void updateSubCount(Context c, int subCount) {
		int currentSubCount = DAOFactory.getUserDAO().getUser(getLoginId(c))
				.getUser_sub_count();
		int nowSubCount = currentSubCount + subCount;
		VivaApplication.getUser(c).setSubCount(nowSubCount);
		DAOFactory.getUserDAO().getUser(getLoginId(c))
				.setUser_sub_count(nowSubCount);
		DAOFactory.getUserDAO().updateUserSub(nowSubCount, getLoginId(c));
	}

	public static ArrayList<Subscription> searchSubscribeAction(Context c) {
		return DAOFactory.getSubscriptionDAO().getAllCache(getLoginId(c));

	}

	private static Login getUserInfo(Login login) {
		UserInfoModel user = DAOFactory.getUserDAO().getUser(login.uid);
		login.setmUserInfo(user);
		
		return login;
	}

	private static Login getSubscriptionFormDB(Login login, Context c) {
		ArrayList<Subscription> subscribes = DAOFactory.getSubscriptionDAO()
				.getMySubscription(getLoginId(c), login);
		login.setmSubScription(subscribes);
		return login;
	}

	/**
	 * 服务器返回的发现页面详情数据 set数据
	 * 
	 * @param jsonArray
	 *            返回的数据
	 * @param context
	 *            上下文
	 * @param oriResId
	 *            左边itemData对应的Id
	 */
	public synchronized void setDiscoverDetailData(JSONArray jsonArray,
			Context context, int oriResId) {
		// Both a null array and an empty array clear the children of the first detail set whose id
		// matches oriResId. A non-empty array builds children through the cache and attaches them
		// to that set. If no set matches, nothing is attached.
		if (jsonArray == null) {// 清空掉item 对应的childArray
			for (int i = 0; i < getDiscoverDetailSubscriptionSet().size(); i++) {
				SubscriptionSet set = getDiscoverDetailSubscriptionSet().get(i);
				if (set.getId() == oriResId) {
					set.setChildren(null);
					set.setChildCount(0);
					break;
				}
            }

		} else if (jsonArray.length() > 0) {
            try {
                ArrayList<Subscription> children = new ArrayList<Subscription>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsObj = jsonArray.getJSONObject(i);
                    Subscription s = newSubscription(jsObj,
                            uid, false, context);
                    children.add(s);
                }
                for (int i = 0; i < getDiscoverDetailSubscriptionSet().size(); i++) {
                    SubscriptionSet set = getDiscoverDetailSubscriptionSet().get(i);
                    if (set.getId() == oriResId) {
                        set.setChildren(children);
                        set.setChildCount(children.size());
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		} else {
            try {
                for (int i = 0; i < getDiscoverDetailSubscriptionSet().size(); i++) {
                    SubscriptionSet set = getDiscoverDetailSubscriptionSet().get(i);
                    if (set.getId() == oriResId) {
                        set.setChildren(null);
                        set.setChildCount(0);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		}
	}

	/**
	 * 服务器返回的站点发现数据 set数据
	 * 
	 * @param result_obj
	 *            返回的数据
	 * @param context
	 *            上下文
	 */
	public synchronized void setNewDiscoverData(JSONObject result_obj,
			Context context) {
		// Both set lists are cleared together before refilling, so their positions stay aligned.
		// The banner is emptied by dropping its items.
		if (getSubscriptionSet() != null && getSubscriptionSet().size() > 0) {
			getSubscriptionSet().clear();
			getDiscoverDetailSubscriptionSet().clear();
		}
		if (getMagBannerList() != null && getMagBannerList().getCount() > 0) {
			getMagBannerList().setTopicItems(null);
		}
		if (result_obj.has("hotMag")) {// 热门杂志
			// Each section has its own try block, so a malformed "hotMag" does not stop "mtlist"
			// or "banner" from loading.
			try {
				JSONObject jsonObject = result_obj.getJSONObject("hotMag");
				VivaLog.d("info", "setHotMagList--id \t " + uid);
				if (jsonObject != null) {
					subscriptionData = getSubscriptionSet();
					// Two separate sets are built from the same JSON. setDiscoverDetailData
					// changes only the detail copy, and the main list is left as it was. The
					// hot-magazine entry passes 1001, and each media entry below passes 1000.
					SubscriptionSet subscriptionSet = new SubscriptionSet(
							jsonObject, uid, this, context, 1001);
					SubscriptionSet DetailSubscriptionSet = new SubscriptionSet(
							jsonObject, uid, this, context, 1001);
					subscriptionData.add(subscriptionSet);
					getDiscoverDetailSubscriptionSet().add(DetailSubscriptionSet);
					VivaLog.d("info", "~subscriptionData \t "
							+ subscriptionData.size());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (result_obj.has("mtlist")) {// 媒体
			try {
				JSONArray jsonArray = result_obj.getJSONArray("mtlist");
				VivaLog.d("info", "setMtlist--id \t " + uid);
				if (jsonArray != null) {
					subscriptionData = getSubscriptionSet();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						SubscriptionSet subscriptionSet = new SubscriptionSet(
								jsonObject, uid, this, context, 1000);
						SubscriptionSet DetailSubscriptionSet = new SubscriptionSet(
								jsonObject, uid, this, context, 1000);
						subscriptionData.add(subscriptionSet);
						getDiscoverDetailSubscriptionSet().add(DetailSubscriptionSet);
					}
					VivaLog.d("info", "~subscriptionData \t "
							+ subscriptionData.size());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (result_obj.has("banner")) {
			JSONObject banner;
			try {
				banner = result_obj.getJSONObject("banner");
				if (banner != null) {
					// Replaces any earlier banner block, which was emptied above.
					bannerBlock = new TopicBlock(banner, null);
					setMagBannerList(bannerBlock);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private TopicBlock bannerBlock;

	public TopicBlock getMagBannerList() {
		return bannerBlock;
	}

	public void setMagBannerList(TopicBlock magConfigList) {
		this.bannerBlock = magConfigList;
	}

	public static int getLoginId(Context c) {
		// Reads the id from LoginUtil, not from the "lastId" preference that this class writes.
		return LoginUtil.getLoginId();
	}

	public static boolean getIsFirstToVersionApp(Context c) {
		// The key is "v" followed by the app version string. It reads true until
		// setIsFirstToVersionApp writes false under the same key, so the flag resets with each new
		// version.
		StringBuffer s = new StringBuffer("v").append(VivaApplication
				.getInstance().getAppVerison());
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
				s.toString(), true);
	}

	public static void setIsFirstToVersionApp(Context c) {
		StringBuffer s = new StringBuffer("v").append(VivaApplication
				.getInstance().getAppVerison());
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putBoolean(s.toString(), false).commit();
	}

	/**
	 * A null context falls back to the application context. A stored user row for the login id is
	 * required.
	 */
	public static int getUserType(Context context) {
		if (null == context) {
			context = VivaApplication.getAppContext();
		}
		int user_type = DAOFactory.getUserDAO().getUser(getLoginId(context))
				.getUser_type();
		return user_type;
	}
	
	/**
	 * Only for a type other than 1, this copies the stored user's type, share id, name, image,
	 * token and expiry into the caller's model. The constructor has already read user_type from
	 * the model, so the copied type does not change it.
	 */
	private static void setAuthModel(AuthorizeModel authorizeModel, int uid) {
		if (authorizeModel.getType() != 1) {
			UserInfoModel user = DAOFactory.getUserDAO().getUser(uid);
			authorizeModel.setType(user.getUser_type());
			authorizeModel.setShare_id(user.getShare_id());
			authorizeModel.setName(user.getUser_name());
			authorizeModel.setImage(user.getUser_image());
			String token = user.getUser_assesstoken();
			authorizeModel.setToken(token);
			long time = user.getUser_expires_in();
			authorizeModel.setTime(time);
		}
	}

	/**
	 * The flag and the lists are updated at once, while the two DAO writes run 100 ms later on a
	 * Handler bound to the calling thread's Looper. contains and indexOf rely on
	 * Subscription.equals, so an equal entry is replaced rather than duplicated. Type 10 is also
	 * mirrored into mSelfScriptions. The method returns 1 in every case.
	 */
	public synchronized int subscribe(final Subscription subscription,
			Activity context, FragmentManager fm) {
		
		subscription.setIssubscribed(true);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                DAOFactory.getSubscriptionDAO().addSubscription(subscription, Login.getLoginId(VivaApplication.getAppContext()));
                DAOFactory.getSubscriptionDAO().changeSubscription(subscription, Login.getLoginId(VivaApplication.getAppContext()));
            }
        }, 100);
		if (mScriptions.contains(subscription)) {
			mScriptions.set(mScriptions.indexOf(subscription), subscription);
		} else {
			mScriptions.add(subscription);
		}
		if(subscription.getType()==10)
		{
			if (mSelfScriptions.contains(subscription)) {
				mSelfScriptions.set(mSelfScriptions.indexOf(subscription),
						subscription);
			} else {
				mSelfScriptions.add(subscription);
			}
		}
		
		return 1;
	}
	public synchronized int unSubscribe(final Subscription subscription,
			Context context) {
		// Types 1 and 8 write to the database synchronously. Type 1 is left unchanged and 1 is
		// returned when the database reports no current subscriptions. Every other type is removed
		// by id match, kept in mSelfScriptions as unsubscribed, and written to the database 100 ms
		// later.
		if (subscription.getType() == 1
				|| subscription.getType() == 8) {
			int user_sub_count = DAOFactory.getSubscriptionDAO()
					.getCurrentSubCount(getLoginId(context));
			if (subscription.getType() == 1
					&& user_sub_count <= 0) {
				return 1;
			}
			mScriptions.remove(subscription);
			subscription.setIssubscribed(false);
			
			DAOFactory.getSubscriptionDAO().changeSubscription(subscription,
					getLoginId(context));
			DAOFactory.getSubscriptionDAO().deleteSubscription(subscription,
					getLoginId(context));

			return 1;
		} else {
			for (int i = 0; i < mScriptions.size(); i++) {
				if (mScriptions.get(i).getId() == subscription.getId()) {
					mScriptions.remove(mScriptions.get(i));

				}
			}
			subscription.setIssubscribed(false);
			if (mSelfScriptions.contains(subscription)) {
				mSelfScriptions.set(mSelfScriptions.indexOf(subscription),
						subscription);
			} else {
				mSelfScriptions.add(subscription);
			}
            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    DAOFactory.getSubscriptionDAO().changeSubscription(subscription,
                            Login.getLoginId(VivaApplication.getAppContext()));
                    DAOFactory.getSubscriptionDAO().deleteSubscription(subscription,
                            Login.getLoginId(VivaApplication.getAppContext()));
                }
            }, 100);

			return 1;

		}

	}
    /**
     * Acts on the application user's list rather than this instance's list, and writes to the
     * database synchronously.
     */
    public int unSubscribeGuidance(final Subscription subscription,
                           Context context) {
                VivaApplication.getUser(context).getmSubScription().remove(subscription);
                subscription.setIssubscribed(false);
                DAOFactory.getSubscriptionDAO().changeSubscription(
                        subscription, getLoginId(context));
                DAOFactory.getSubscriptionDAO().deleteSubscription(
                        subscription, getLoginId(context));
                return 1;
    }

	/**
	 * Each item is updated in memory first, then one batch change and one batch delete are made.
	 * Because of &&, the delete runs only if the change returned true, and the result is true only
	 * if both did.
	 */
	public boolean unSubscribeList(ArrayList<Subscription> subsList,
			Context context) {
		for (Subscription subscription : subsList) {
			unSubscribeItem(subscription, context);
		}
		return DAOFactory.getSubscriptionDAO().changeSubscription(subsList,
				getLoginId(context))
				&& DAOFactory.getSubscriptionDAO().deleteSubscription(
						subsList, getLoginId(context));

	}

	/**
	 * Items with getIsVivaCity() == 1 are removed by id, first match only. Other items are removed
	 * by equals and recorded in mSelfScriptions with the unsubscribed flag.
	 */
	private void unSubscribeItem(Subscription subscription, Context c) {
		if (subscription.getIsVivaCity() == 1) {
			ArrayList<Subscription> users = VivaApplication.getUser(c)
					.getmSubScription();
			for (int i = 0; i < users.size(); i++) {
				Subscription subscription2 = users.get(i);
				if (subscription.getId() == subscription2.getId()) {
					VivaApplication.getUser(c).getmSubScription().remove(i);
					break;
				}
			}

		} else {
			VivaApplication.getUser(c).getmSubScription()
					.remove(subscription);

			if (mSelfScriptions.contains(subscription)) {
				mSelfScriptions.set(mSelfScriptions.indexOf(subscription),
						subscription);
			} else {
				mSelfScriptions.add(subscription);
			}
		}

		subscription.setIssubscribed(false);
	}

	public boolean collect(boolean is_collection, Context c) {
		return DAOFactory.getUserDAO().updateUserCollect(is_collection,
				getLoginId(c));
	}

	public void cleanMySub(Context c) {
		DAOFactory.getSubscriptionDAO().deleteAllSubByUser(getLoginId(c));
	}

	private void saveLoginId(int id, Context c) {
		// The "lastId" value written here is read back in this class only for the constructor's
		// rollback.
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putInt("lastId", id).commit();
	}


    public ArrayList<SubscriptionSet> getDiscoverDetailSubscriptionSet() {
		if (discoverDetailSubscriptionData == null)
			discoverDetailSubscriptionData = new ArrayList<SubscriptionSet>();
		return discoverDetailSubscriptionData;
	}

	public void setDiscoverDetailSubscriptionSet(
			ArrayList<SubscriptionSet> discoverDetailSubscriptionData) {
		this.discoverDetailSubscriptionData = discoverDetailSubscriptionData;
	}
	public ArrayList<SubscriptionSet> getSubscriptionSet() {
		if (subscriptionData == null)
			subscriptionData = new ArrayList<SubscriptionSet>();
		return subscriptionData;
	}

	public void setSubscriptionSet(ArrayList<SubscriptionSet> subscriptionData) {
		this.subscriptionData = subscriptionData;
	}
	
	/**
	 * Always replaces the cached entry, while putSubscription below keeps an existing one. Both
	 * use the subscription's own user id in the key.
	 */
	public void updateSubscriptionCache(Subscription s) {
		if (sCache == null)
			sCache = new HashMap<String, Subscription>();
		final String key = s.getId() + "_" + s.getType() + "_"
				+ s.getUser_id();
		if (sCache.containsKey(key)) { // update
			sCache.remove(key);
		}
		sCache.put(key, s);
	}

	public void putSubscription(Subscription s) {
		if (sCache == null)
			sCache = new HashMap<String, Subscription>();

		final String key = s.getId() + "_" + s.getType() + "_"
				+ s.getUser_id();

		if (sCache.containsKey(key)) {
			return;
		}
		sCache.put(key, s);
	}

	public ArrayList<Subscription> getSubscriptionChannelList() {
		if(subscriptionChannelList == null) {
			subscriptionChannelList = new ArrayList<Subscription>();
		}
		return subscriptionChannelList;
	}

	/**
	 * Copies into the existing list rather than adopting the argument, so lists already handed out
	 * by getSubscriptionChannelList see the new contents.
	 */
	public void setSubscriptionChannelList(ArrayList<Subscription> list) {
		if(subscriptionChannelList == null) {
			subscriptionChannelList = new ArrayList<Subscription>();
		} else {
			subscriptionChannelList.clear();
		}
		subscriptionChannelList.addAll(list);
	}
	
}
