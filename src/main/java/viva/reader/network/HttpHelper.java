/*
 * Wraps the app's HTTP endpoints: each public method builds a request URL, sends it, and turns the
 * JSON reply into a Result<T>. Most URLs are a host path from HttpAddressUtil.getHostUrl, then the
 * shared query string from DataUtil.buildPublicParams, then endpoint-specific "&key=value" pairs.
 * HttpUtil sends the request as GET, POST, PUT or DELETE, and parserResult copies the reply's code
 * and message into the Result. When a code marks the login token as failed, parserResult posts an
 * app-wide event. Most methods return null when no JSON came back, and otherwise a Result whose
 * data stays unset if "data" is absent or cannot be parsed. The only state shared across calls is
 * the Context each instance holds, plus the lazily created shared instance behind instance().
 */
package viva.reader.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.activity.ComicPageActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.bean.CalendarBean;
import viva.reader.bean.CalendarList;
import viva.reader.bean.CommunityUserListModel;
import viva.reader.comment.bean.CommentBean;
import viva.reader.db.DAOFactory;
import viva.reader.download.bean.DownloadMagVerifyBean;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.home.bean.ChannelList;
import viva.reader.home.bean.DaySignSubmitBean;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.liveroom.bean.LiveGiftListBean;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.MessageListModel;
import viva.reader.meta.UserList;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.brand.MagazineListData;
import viva.reader.meta.comic.ChapterDetailModel;
import viva.reader.meta.comic.ComicDetailModel;
import viva.reader.meta.comic.ComicListModel;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.meta.me.MyLuckyGuyModel;
import viva.reader.meta.me.MySignMeta;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.UserSettingModel;
import viva.reader.meta.me.VShoppingModel;
import viva.reader.meta.me.feedback.FeedBackModel;
import viva.reader.meta.search.SearchKeyModel;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.meta.topicfeed.TopicFeedModel;
import viva.reader.meta.topicfeed.TopicGetContentModel;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.mine.activity.IncomeBean;
import viva.reader.mine.bean.AccountUserBean;
import viva.reader.mine.bean.BindStateBean;
import viva.reader.mine.bean.GoldExpBean;
import viva.reader.mine.bean.InComeDetailBean;
import viva.reader.mine.bean.PersonalDynamicListBean;
import viva.reader.mine.bean.PersonalInfo;
import viva.reader.mine.bean.UnbindDataBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.bean.OrderBean;
import viva.reader.pay.bean.PayInfo;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.bean.RecordSetBean;
import viva.reader.recordset.bean.RecordSetList;
import viva.reader.recordset.bean.RewardUserList;
import viva.reader.shortvideo.bean.ShortVideoCommentListBean;
import viva.reader.shortvideo.utils.ShortVideoCommentBeanUitl;
import viva.reader.shortvideo.utils.TXUGCPublishTypeDef;
import viva.reader.util.CommonUtils;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.JsonDataParser;
import viva.reader.util.MD5Util;
import viva.reader.util.NetHelper;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class HttpHelper
{
	public static final String TAG = HttpHelper.class.getName();

	/**
	 * Multipart boundary. addPostHeader declares it in the Content-Type header, and LINE and
	 * ENDLINE frame body parts with it, so changing it here keeps header and body in step.
	 */
	public static final String BOUNDARY = "--WebKitFormBoundaryE19zNvXGzXaLvS5C";
	/**
	 * Opens each multipart part. The leading CRLF also ends the previous part's value, which is
	 * why postForm writes no CRLF after a text value or after file bytes.
	 */
	public static final String LINE = "\r\n--" + BOUNDARY + "\r\n";
	/**
	 * Close delimiter: the boundary followed by "--". postForm writes it once, after the last
	 * part.
	 */
	public static final String ENDLINE = "\r\n--" + BOUNDARY + "--" + "\r\n";
	/**
	 * CRLF. Two in a row end a part's header block, so the value or file bytes follow at once.
	 */
	public static final String ENTER = "\r\n";
	public static final String MAG_DOWNLOAD = "download/docs/";
	/**
	 * Paths ending in "/" get an id, then a "?" added by the caller, before the public params, as
	 * getMagazineType does with type 4.
	 */
	public static final String URL_EDITOR_RECOMMEND = "docs/editor/recommend/";

	/**
	 * Used only on login's GET branch, which appends the user id, then "?tk=" and the stored
	 * token.
	 */
	public static final String URL_USERINFO = "auth/user_conf/";
	/**
	 * Ends in "?", so login appends buildloginParams straight after it; the credentials go in the
	 * POST body.
	 */
	public static final String URL_AUTH_LOGIN = "auth/login?";
	/**
	 * Absolute third-party address used as-is, without getHostUrl, so no public params are added
	 * to it.
	 */
	public static final String URL_SINA_IMAGE = "https://api.weibo.com/2/users/show.json?";
	/**
	 * Most "*.json?" paths end in "?", so buildPublicParams output can follow them directly with
	 * no separator.
	 */
	private static final String URL_SUBMIT_AUTH = "subscribeauth.json?";
	public static final String URL_GET_USER_BIND_INFO = "user/userbindinfo.json?";
	public static final String URL_ACCOUNT_BIND = "user/bind.json?";
	public static final String URL_ACCOUNT_UNBIND = "user/unbind.json?";
	public static final String URL_VALIDATE_PHONE = "user/validatephone.json?";
	public static final String URL_USER_AGREEMENT = "html/protocol.html";
	public static final String URL_USER_AGREEMENT_READ = "user/docsprotocolreadreport.json?";
	public static final String URL_GETVOTE = "getvote.json?";
	public static final String URL_UPDATA = "upgrade.json?";
	public static final String URL_FEEDBACK = "myfeedback.json?";
	public static final String URL_GET_HISTORY_LIST = "historys.json?";
	public static final String URL_DELETE_HISTORY = "deletehistory.json?";
	public static final String URL_MESSAGE_LIST = "message/list.json?";
	public static final String URL_MESSAGES_NUMS = "message/unreadcount.json?";
	public static final String URL_DISCOVERY_DYNAMIC = "discovery_dynamic/";

	public static final String URL_SEARCH = "searchall.json?";
	public static final String URL_SEARCH_KEY = "searchtag.json?";
	public static final String URL_SYSTEMMSG = "systemmsg.json?";
	public static final String URL_SIGNATURE = "signin.json?";
	public static final String URL_SIGN = "signininfo.json?";
	public static final String URL_MYCOMMUNITYUSERS = "community/mycommunityusers.json?";
	public static final String URL_LUCYGUY = "lotterypageurl.json?";
	public static final String URL_VSHOPPING = "duiba/pageurl.json?";
	public static final String URL_AWARD = "receivelotteryinfo.json?";
	public static final String URL_SIGN_AWARD = "receivesigninaward.json?";
	public static final String URL_TASK_REPORT = "reporttask.json?";
	public static final String URL_TASK_AWARD = "taskaward.json?";
	public static final String URL_DAILY_SIGNATURE = "dailysignature.json?";
	public static final String URL_CALENDER_SIGN_CONTRIBUTE = "daily/signature/";
	public static final String URL_DAYSIGN_LIST = "daily/signature/list/";
	public static final String URL_GET_MY_CALENDAR_LIST = "dailysignaturelist.json?";
	public static final String URL_USER_MESSAGE = "/v1/user?";
	public static final String URL_SPECIAL = "special.json?";
	public static final String URL_TOPIC_FEED = "topic/feed.json?";
	public static final String URL_TOPIC_CHECK = "topic/topicinfo.json?";
	public static final String URL_TOPIC_FOLLOW = "topic/follow.json?";
	public static final String URL_TOPIC_BET_ON = "topic/bet/";
	public static final String URL_TOPIC_LIST = "topic/list?";
	public static final String URL_MY_PAGEANT = "mypageant.json?";
	public static final String URL_RECORD_SET_LIST_NEW = "collections/mycreate/";
	public static final String URL_SUBLINK_NEW = "like/";
	public static final String URL_USER_LOCATION = "/geo?";
	/**
	 * No trailing "?": getDataList appends "?" itself before the public params.
	 */
	public static final String PHB_PERSONAL_SHOW="activity/group/player_style";
	public static final String URL_FOLLOW = "community/follow.json?";
	public static final String URL_DELETE_DYNAMIC = "deletedynamic.json?";
	public static final String URL_NEW_DYNAMIC = "newmydynamic.json?";
	public static final String URL_GET_MY_ALBUM_SET_LIST = "collectedworkslist.json?";
	public static final String URL_DELETE_CREATE_RECORD = "deletecreatecollectedworks.json?";
	public static final String URL_CREATE_ALBUM_SET = "createcollectedworks.json?";
	public static final String URL_ARTICLE_TO_ALBUM_SET = "articlestocollectedworks.json?";
	public static final String URL_COLLECTED_WORDS_DETAIL = "collectedworksdetails.json?";
	public static final String URL_DELETE_CREATE_ARTICLE = "mycreate/deletearticle.json?";
	public static final String URL_UPDATE_CREATE_ARTICLE_STATUS = "mycreate/updatestatus.json?";
	public static final String URL_GET_MY_CREATE_ARTICLE = "mycreate/articles.json?";
	public static final String URL_GET_MY_COLLECT_ARTICLE = "mycollect/article.json?";
	public static final String URL_TOPIC_UPLOAD = "topic/add.json?";
	public static final String URL_GET_UPLOAD_SIGN = "video/upload_sign?";
	public static final String URL_POST_CREATE = "video/create?";
	public static final String URL_SUBMIT_VOTE = "submitvote.json?";
	public static final String URL_TOPIC_REPORT = "report.json?";
	private static final String URL_REPORT_SHARE = "reportshare.json?";
	private static final String URL_REPORT_READ = "reportread.json?";

	public static final String URL_GET_COMMENT_LIST = "commentlist.json?";
	public static final String URL_COMMIT_COMMENT = "comment.json?";
	/**
	 * getDataList appends the subscription id and then "?" to this prefix, for example
	 * "feed/5000?".
	 */
	public static final String URL_FEED_NEW = "feed/";

	public static final String URL_DONOTLIKE = "donotlike.json?";
	public static final String URL_ALL_CHANGDUHAO = "changdu_no/all_classify_data?";
	public static final String URL_HEAT = "heat.json?";
	/**
	 * Absolute revoke address; logoutSinaWB appends only the access token to it.
	 */
	public static final String URL_SINA_WB_LOGOUT = "https://api.weibo.com/oauth2/revokeoauth2?";
	public static final String URL_GET_GALLERY = "gallery.json?";
	public static final String URL_LIVE_DETAIL = "livedetail.json?";
	public static final String URL_GET_TOKEN = "token.json?";
	public static final String URL_GET_ACAPPELLA_HOME = "activity/user/";
	public static final String URL_POST_AKBL_VOTE = "activity/vote/";
	/**
	 * Same path as URL_GET_SIMPLE_VIDEO. getShortVideoList appends list sub-paths to it, and
	 * deleteShortVideo appends a video id.
	 */
	public static final String URL_GET_SHORE_VIDEO_LIST = "video/";
	public static final String URL_GET_SIMPLE_VIDEO = "video/";
	/**
	 * No trailing "?": getLiveGiftList appends it.
	 */
	public static final String URL_GET_LIVE_GIFT_LIST = "gift/list";
	public static final String URL_GIVE_LIVE_GIFT = "gift_giving/";
	public static final String URL_GET_ACAPPELLA_HOT_PLAYER = "activity/hot_player";
	public static final String URL_GET_ACAPPELLA_HOT_WORKS = "activity/hot_works";
	public static final String URL_GET_ACAPPELLA_PLAYER_STYLE = "activity/player_style";
	public static final String URL_GET_PERSONAL_EDIT_INFO = "user/editable_info/";
	public static final String URL_COMMENTDETAIL = "commentdetail.json?";
	/**
	 * No trailing "?": getAllChannelList appends it.
	 */
	public static final String URL_GET_CHANNEL_LIST = "channel_list";
	public static final String URL_SEATCH_NEW = "activity/search/?";

	public static final String URL_CHANGE_IMAGE = "changeheadicon.json?";
	public static final String URL_CHANGE_BG = "community/changebackground.json?";
	public static final String URL_CHANGE_TOPIC = "topic/change.json?";
	public static final String URL_UPLOAD_PIC = "upload.json?";
	public static final String URL_USERSETTINGS = "user/usersettings.json?";
	public static final String URL_USERLIST = "userlist.json?";
	public static final String URL_YOUZAN = "resource.json?";
	public static final String URL_GET_PHONE_CODE = "getcode.json?";
	public static final String URL_MEDIA = "selfmedia.json?";

	public static final String URL_COMMIT_FEEDBACK = "feedback.json?";
	public static final String URL_VFANSLIST = "community/fans.json?";
	public static final String URL_VFRIENDSLIT = "community/friends.json?";
	public static final String URL_OTHER_INFO = "community/communityuser.json?";
	public static final String URL_NEW_USER_INFO = "getuserinfo.json?";
	public static final String URL_WONDERFUL_PART_DATA = "reportpageant.json?";
	public static final String URL_LIKE = "community/fire.json?";
	public static final String URL_COMMENTS = "community/secondcomments.json?";
	public static final String URL_COMICLIST = "comic/comiclist.json?";
	public static final String URL_COMICDETAIL = "comic/comicdetail.json?";
	public static final String URL_CHAPTERDETAIL = "comic/chapterdetail.json?";
	public static final String URL_COMICHEAT = "comic/comicheat.json?";
	/**
	 * Absolute page address, unlike the relative endpoint paths around it.
	 */
	public static final String URL_COMICDOWNLOAD = "http://www.u17.com/z/app/mobile/changdu_index.html";

	public static final String URL_MARKREAT = "message/markread.json?";

	/**
	 * Value of getUserInfo's type switch that parses the reply with JsonDataParser into a fresh
	 * MeUserInfo.
	 */
	public static final int FROM_MINE = 0;

	/**
	 * Value of getUserInfo's type switch that builds MeUserInfo through its JSON constructor.
	 */
	public static final int FROM_OTHER = 1;
	//崩溃、错误日志上传
	public static final String URL_SENDEXCEPTION = "/crushupload/crush/upload?";
	//查看推荐内容
	public static final String URL_HOTARTICLE = "hotarticle.json?";

	public static final String URL_VIDEO = "/vclick?";
	public static final String URL_MAGAZINE_TYPE = "docs/category/";
	public static final String URL_PAY_ZHUANQU="docs/charges/docs_list/";
	public static final String URL_LIVE_TYPE = "live/category/";
	public static final String URL_LIVE_VERIFY_URL = "live/createlive.json?";
	public static final String URL_CURRENCYEXCHANGE = "payment/currencyexchange.json?";
	public static final String URL_USERACCOUNT = "payment/useraccount.json?";
	public static final String URL_ACCOUNTCHANGERECORD = "payment/accountchangerecord.json?";
	public static final String URL_ORDER = "payment/order.json?";
	public static final String URL_RECHARGE = "payment/recharge.json?";
	public static final String URL_PROPERTY_RETRIEVE = "goodslist.json?";
	public static final String URL_EXP_GOLD = "userfortune.json?";
	public static final String URL_PROPERTY_BUY = "buygoods.json?";
	public static final String URL_PROPERTY_WEAR = "savemodelling.json?";
	public static final String URL_PURCHASE = "purchase/";
	public static final String URL_REWARD = "payment/areward.json?";
	public static final String URL_REWARD_USER_LIST = "payment/arewarduserlist.json?";
	public static final String URL_NEW_MAG_LIST = "user/magazine/list.json?";
	public static final String URL_RECORD_SET_TAB = "user/article/gather.json?";
	public static final String URL_ARTICLE_TAB_NEW = "user_home_feed/";
	public static final String URL_INCOME = "income/total/";
	public static final String URL_GET_MY_TASK = "task.json?";
	public static final String URL_GET_TOPIC_DETAIL = "topic/get.json?";
	/**
	 * Ends in the "uid=" key, so callers append a user id directly to finish the query.
	 */
	public static final String URL_GET_CREATE_ARTICLE_URL = "createarticle.vhtml?uid=";
	public static final String URL_AKBL_FOLLOW = "activity/my_follow";

	public static final String AppId = "YOUR_APP_ID";
	public static final String TOPIC_PK_SHARE_DEFAULT_IMG = "images/pkShare.png";

	/**
	 * Context passed to every HttpUtil call and to buildPublicParams; reportShare also sends its
	 * broadcast through it. The constructors set it, and it is public, so it can be replaced
	 * afterwards.
	 */
	public Context mContext;

	/**
	 * Shared instance created on first instance() call. Objects made with the public constructors
	 * are separate from it.
	 */
	private static HttpHelper httpHelper = null;

	/**
	 * Creates the shared instance under the class lock, so two threads calling at once still get
	 * one object. It is built with the no-arg constructor and so holds the application context.
	 */
	public static HttpHelper instance()
	{
		synchronized (HttpHelper.class)
		{
			if (httpHelper == null)
			{
				httpHelper = new HttpHelper();
			}
		}
		return httpHelper;
	}

	public static String getLoginCacheId()
	{
		// Only the literal "login_" prefix is hashed; the login id is appended in plain form, so
		// each user's key differs only in its suffix.
		return MD5Util.getMD5("login_") + Login.getLoginId(VivaApplication.getAppContext());
	}

	public HttpHelper()
	{
		// The application context outlives any screen, so the shared instance keeps no activity
		// alive.
		mContext = VivaApplication.getAppContext();
	}

	public HttpHelper(Context context)
	{
		// The given context is kept for this object's lifetime and is also used for reportShare's
		// broadcast.
		mContext = context;
	}

	/**
	 * 共用参数
	 * 
	 * @param path
	 *            接口方法
	 * @return
	 */
	public String getUrl(String path)
	{
		// Adds no host. path must already be a full URL that ends in "?" or "&", because the
		// public params are appended with no separator.
		StringBuilder builder = new StringBuilder();
		builder.append(path);
		builder.append(buildPublicParams());
		return builder.toString();
	}

	public String buildPublicParams()
	{
		// No authorize model and no cache write: the plain form used by nearly every request here.
		return buildPublicParams(null, false);
	}

	private String buildPublicParams(AuthorizeModel authorizemodel, boolean isSaveToCache)
	{
		// All shared query keys come from DataUtil, so a change there affects every endpoint that
		// uses buildPublicParams.
		return DataUtil.buildPublicParams(mContext, authorizemodel, isSaveToCache);
	}

	/**
	 * 获取版本更新信息
	 * 
	 * @return
	 */
	public Result<UpdateInfoModel> checkUpdata()
	{
		UpdateInfoModel updateInfoModel = null;
		StringBuilder builder = new StringBuilder();
		// The old-style "*.json?" endpoints pass false as the second getHostUrl argument, and the
		// REST-style paths in this class pass true.
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_UPDATA, false));
		builder.append(buildPublicParams());
		String url = builder.toString();
		// The four-argument getGetData1 returns parsed JSON or null. A null reply turns into a
		// null Result just below.
		JSONObject object = HttpUtil.getGetData1(mContext, url, null, false);
		if (object == null)
		{
			return null;
		}
		// parserResult is not called here, so code and message are not set. Callers can read only
		// getData().
		Result<UpdateInfoModel> result = new Result<UpdateInfoModel>();
		if (object.has("data"))
		{
			try
			{
				JSONObject jsonObject = object.getJSONObject("data");
				updateInfoModel = new UpdateInfoModel(jsonObject);
				result.setData(updateInfoModel);
			}
			catch (JSONException e)
			{
				// A "data" value that is not an object throws here. The Result is still returned,
				// with no data.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取新浪新的label和image
	 * 
	 * @param authorizemodel
	 * @return
	 */
	public Result<AuthorizeModel> getSinaImage(AuthorizeModel authorizemodel)
	{
		// authorizemodel must not be null. Token and uid are appended unencoded onto the
		// third-party URL.
		StringBuilder builder = new StringBuilder();
		builder.append(URL_SINA_IMAGE);
		builder.append("access_token=" + authorizemodel.getToken());
		builder.append("&uid=" + authorizemodel.getShare_id());
		JSONObject object;
		Result<AuthorizeModel> result = new Result<AuthorizeModel>();
		try
		{
			// Any failure is caught below, including a null reply from processResponse, which
			// makes getString throw. The method then returns a Result with no data and no code.
			HttpURLConnection connection = NetHelper.getHttpConnection(mContext, builder.toString());
			object = DataUtil.processResponse(connection);
			String name = object.getString("name");
			String image = object.getString("avatar_large");
			// The passed model is changed in place and is also returned as the Result's data, so
			// the caller's object gains the name and avatar.
			authorizemodel.setName(name);
			authorizemodel.setImage(image);
			result.setData(authorizemodel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 登录
	 * 
	 * @param authorizemodel
	 *            授权model
	 * @param isSwitch
	 *            是否切换用户
	 * @param isFirst
	 *            是否第一次登陆
	 */
	public Result<Login> login(AuthorizeModel authorizemodel, boolean isSwitch, boolean isFirst)
	{

		JSONObject jsonObject = null;
		StringBuilder urlBuilder = new StringBuilder();
		StringBuilder paramsBuilder = new StringBuilder();
		// The user row cached for the current login id decides whether this is a token refresh
		// (GET) or a full login (POST).
		UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext));
		boolean isGet = false; //POST 请求
		// A GET refresh is chosen only when a cached user exists with a type other than -1 and the
		// call is neither a user switch nor a first login. Example: cached type 2 with
		// isSwitch=false and isFirst=false gives GET user_conf; the same user with isFirst=true
		// gives POST login.
		if (userInfoModel != null && userInfoModel.getUser_type() != -1)
		{
			isGet = true; // GET 请求
			if (isSwitch)
			{
				isGet = false; // 切换用登录
			}
			if (isFirst)
			{
				isGet = false; // 首次使用的登录
			}
		}
		if (isGet)
		{
			// On the GET branch the stored user type overwrites the model's type, so
			// authorizemodel must not be null here.
			authorizemodel.setType(userInfoModel.getUser_type());
		}

		urlBuilder.append(isGet ? HttpAddressUtil.instance().getHostUrl(URL_USERINFO, true) : HttpAddressUtil.instance().getHostUrl(URL_AUTH_LOGIN, true));

		if (!isGet)
		{
			// On POST the login params go in the URL and the identity fields go in the body built
			// below.
			urlBuilder.append(DataUtil.buildloginParams(mContext));

			if (isSwitch)
			{
				// A switch with a null model sends an empty body.
				if (authorizemodel != null)
				{
					paramsBuilder.append("&type=");
					paramsBuilder.append(authorizemodel.getType());
					paramsBuilder.append("&id=");
					paramsBuilder.append(authorizemodel.getShare_id());
					paramsBuilder.append("&code=");
					// Only type 4 sends a code value; every other type sends an empty "&code=".
					paramsBuilder.append(authorizemodel.getType() == 4 ? authorizemodel.getCode() : "");
				}
			}
			else
			{
				// Device login: type 1, with the device IMEI as id and an empty code.
				paramsBuilder.append("&type=");
				paramsBuilder.append(1);
				paramsBuilder.append("&id=");
				paramsBuilder.append(DeviceUtil.getIMEI(mContext));
				paramsBuilder.append("&code=");
			}

			// 去掉 URL 中的空格
			String url = urlBuilder.toString().replaceAll(" ", "").toString();
			jsonObject = HttpUtil.getPostData(mContext, url, paramsBuilder.toString(), null, false);
		}
		else
		{
			// isGet can be true only when userInfoModel is non-null, so on this branch the id and
			// tk come from the cached user.
			urlBuilder.append(userInfoModel == null ? Login.getLoginId(mContext) : userInfoModel.getId());
			urlBuilder.append("?tk=");
			urlBuilder.append(userInfoModel == null ? "" : userInfoModel.getTk());
			urlBuilder.append(DataUtil.buildloginParams(mContext));

			// 去掉 URL 中的空格
			String url = urlBuilder.toString().replaceAll(" ", "").toString();
			jsonObject = HttpUtil.getGetData1(mContext, url, null, false);
		}
		urlBuilder.setLength(0);
		paramsBuilder.setLength(0);

		// A null reply yields a null Result. Otherwise parserResult fills in code and message
		// before data is checked.
		Result<Login> result = jsonObject == null ? null : new Result<Login>();
		if (jsonObject != null)
		{
			parserResult(result, jsonObject);
		}
		// A transport failure leaves jsonObject null, and the method then returns a null Result.
		if (jsonObject != null && jsonObject.has("data"))
		{
			// With no cached user, or one with type -1, a device login (not a switch) is recorded
			// as type 1, matching the device login sent above.
			if (!isSwitch && ((userInfoModel == null) || (userInfoModel.getUser_type() == -1)))
			{
				authorizemodel.setType(1);
			}
			// Login is built from the "data" object together with the context and the model.
			// optJSONObject gives null if "data" is not an object.
			result.setData(new Login(jsonObject.optJSONObject("data"), mContext, authorizemodel));
		}

		// These refreshes run after every login attempt, including ones that got no reply.
		GetAd.instance().setUserInfo();

		CommonUtils.getCommonInstance().getTaskData(mContext);

		return result;

	}

	/**
	 * 获取投票信息
	 * 
	 * @return
	 */
	public Result<VoteTitleModel> getVote(String voteNo)
	{
		JSONObject jsonObject;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GETVOTE, false));
		builder.append(buildPublicParams());
		builder.append("&id=");
		// voteNo is appended as given, without encoding.
		builder.append(voteNo);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<VoteTitleModel> result = new Result<VoteTitleModel>();
		try
		{
			parserResult(result, jsonObject);
			// A missing or non-object "data" throws here. Code and message are already set, but
			// data stays unset.
			jsonObject = jsonObject.getJSONObject("data");
			VoteTitleModel voteTitleModel = new VoteTitleModel(jsonObject);
			result.setData(voteTitleModel);
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 提交auth
	 * 
	 * @return
	 */
	public Result<Void> submitAuth(String param)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SUBMIT_AUTH, false));
		builder.append(buildPublicParams());
		// param must already be "key=value" pairs joined with "&". The added "&" joins it to the
		// body layout the other POST calls use.
		param = "&" + param;
		JSONObject object = HttpUtil.getPostData(mContext, builder.toString(), param, null, false);
		Result<Void> result = new Result<Void>();
		parserResult(result, object);
		return result;
	}

	/**
	 * 获取反馈列表
	 * 
	 * @return
	 */
	public Result<ArrayList<FeedBackModel>> feedback()
	{
		JSONArray jsonArray;
		ArrayList<FeedBackModel> arrayList = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_FEEDBACK, false));
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<ArrayList<FeedBackModel>> result = new Result<ArrayList<FeedBackModel>>();
		try
		{
			// Code and message are set before the list is built, so they survive a parse failure
			// below.
			parserResult(result, object);
			if (object.has("data"))
			{
				jsonArray = object.getJSONArray("data");
				arrayList = new ArrayList<FeedBackModel>();
				if (jsonArray != null)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// setData runs only after the loop, so an element that fails to parse
						// discards the whole list and data stays unset.
						arrayList.add(new FeedBackModel(jsonArray.getJSONObject(i)));
					}
					result.setData(arrayList);
				}
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 获取热门文章
	 * 
	 * @return
	 */
	public Result<TopicInfo> getHotArticle(TopicBlock.ChangeTemplate changeTemplate, String timeStamp)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_HOTARTICLE, false));
		builder.append(buildPublicParams());
		// Fixed query values sent with every call. timeStamp is appended raw, so the caller must
		// supply its own "&key=" prefix.
		builder.append("&category=-1&type=-1&id=-1&resolution=1280*720");
		builder.append(timeStamp);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		// Writes the full reply text to the ODP log file on every call.
		FileUtil.instance().writeOdpLog("ODP", "json content = " + object.toString());
		Result<TopicInfo> result = new Result<TopicInfo>();
		try
		{
			parserResult(result, object);
			if (object.has("data"))
			{
				JSONObject jsonObject = object.getJSONObject("data");
				if (jsonObject != null)
				{

					// changeTemplate is handed to TopicInfo, which uses it while building the
					// blocks.
					result.setData(new TopicInfo(jsonObject, changeTemplate, false));
				}
			}

		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 获取消息列表
	 * 
	 * @return
	 */
	public Result<ArrayList<MessageCenterModel>> getMessage()
	{
		JSONArray jsonArray;
		ArrayList<MessageCenterModel> arrayList = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SYSTEMMSG, false));
		builder.append(buildPublicParams());
		// Same fixed category, type, id and resolution values as getHotArticle, with no time
		// value.
		builder.append("&category=-1&type=-1&id=-1&resolution=1280*720");
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<ArrayList<MessageCenterModel>> result = new Result<ArrayList<MessageCenterModel>>();
		try
		{
			parserResult(result, object);
			if (object.has("data"))
			{
				jsonArray = object.getJSONArray("data");
				arrayList = new ArrayList<MessageCenterModel>();
				if (jsonArray != null)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						arrayList.add(new MessageCenterModel(jsonArray.getJSONObject(i)));
					}
					result.setData(arrayList);
				}
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 获取搜索关键字 TAG
	 * 
	 * @return
	 */
	public Result<ArrayList<SearchKeyModel>> getSearchKey()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SEARCH_KEY, false));
		builder.append(buildPublicParams());
		JSONObject jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<ArrayList<SearchKeyModel>> result = new Result<ArrayList<SearchKeyModel>>();
		try
		{
			parserResult(result, jsonObject);
			// The list is created even when "data" is absent, but it is only stored when the key
			// exists.
			ArrayList<SearchKeyModel> searchKeyArrayList = new ArrayList<SearchKeyModel>();
			if (jsonObject.has("data"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++)
				{
					searchKeyArrayList.add(new SearchKeyModel(jsonArray.getJSONObject(i)));
				}
				result.setData(searchKeyArrayList);
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 搜索
	 * 
	 * @return
	 */
	public Result<SearchResultModel> getSearchResult(String input, int index, int type)
	{
		JSONObject jsonObject;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SEARCH, false));
		builder.append(buildPublicParams());
		// keyword is URL-encoded in the POST body, so an "&" or "=" inside it stays in the keyword.
		jsonObject = HttpUtil.getPostData(mContext, builder.toString(), "&keyword=" + Uri.encode(input) + "&page=" + index + "&type=" + type, null, false);
		Result<SearchResultModel> result = new Result<SearchResultModel>();
		try
		{
			parserResult(result, jsonObject);
			if (jsonObject.has("data"))
			{
				// SearchResultModel is given the context along with the "data" object.
				result.setData(new SearchResultModel(jsonObject.getJSONObject("data"), mContext));
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}
	
	/**
	 * 搜索
	 * @param input
	 * @return
	 */
	public Result<TopicInfo> getNewSearchData(String input, int index, int rn, int act){
		JSONObject jsonObject;
		StringBuilder builder = new StringBuilder();
		// REST-style host (true). The keyword goes into the query as given, without encoding,
		// unlike the POST body in getSearchResult.
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SEATCH_NEW, true));
		builder.append(buildPublicParams());
		builder.append("&keyword=");
		builder.append(input);
		builder.append("&page=");
		builder.append(String.valueOf(index));
		builder.append("&size=");
		builder.append(String.valueOf(rn));
		builder.append("&activity=");
		builder.append(String.valueOf(act));
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<TopicInfo> result = new Result<TopicInfo>();
		parserResult(result, jsonObject);
		if (jsonObject.has("data"))
		{
			// optJSONObject returns null when "data" is not an object, and that null is what
			// TopicInfo receives.
			result.setData(new TopicInfo(jsonObject.optJSONObject("data"), null, false));
		}
		builder.setLength(0);
		return result;
	}
	
	/**
	 * 上报选秀数据
	 * @param id
	 */
	public void sendWonderfulPartyData(String id){
		
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_WONDERFUL_PART_DATA, false));
		// Sends only uid, sid and id, with no public params. The five-argument getGetData1 is used
		// and its reply is ignored.
		builder.append("uid=");
		builder.append(VivaApplication.getUser(mContext).getUid());
		builder.append("&sid=");
		builder.append(VivaApplication.getUser(mContext).getSid());
		builder.append("&id=");
		builder.append(id);
		
		HttpUtil.getGetData1(mContext, builder.toString(), null, false, false);
	}

	/**
	 * 提交反馈
	 * 
	 * @param feedBack
	 * @param contact
	 *            联系方式
	 * @return
	 */
	public Result<Void> CommitFeedBack(String feedBack, String contact, String img)
	{
		StringBuilder builder = new StringBuilder();
		// Feedback is sent as a POST body, and the public params stay in the URL.
		builder.append("&content=");
		builder.append(feedBack);
		builder.append("&device=");
		// Device fields: brand and model joined by "-", phone number, OS release, IMEI and
		// connection type name.
		builder.append(Build.BRAND + "-" + Build.MODEL);
		builder.append("&telno=");
		builder.append(DeviceUtil.getTelno(mContext));
		builder.append("&os=");
		builder.append(Build.VERSION.RELEASE);
		builder.append("&imei=");
		builder.append(DeviceUtil.getIMEI(mContext));
		builder.append("&wireless=");
		builder.append(DeviceUtil.getConnTypeName(mContext));
		// contact and img are sent only when non-empty, so blank values leave their keys out
		// entirely.
		if (!TextUtils.isEmpty(contact))
		{
			builder.append("&contact=");
			builder.append(contact);
		}
		if (!TextUtils.isEmpty(img))
		{
			builder.append("&img=");
			builder.append(img);
		}
		JSONObject object = HttpUtil.getPostData(mContext, HttpAddressUtil.instance().getHostUrl(URL_COMMIT_FEEDBACK, false) + buildPublicParams(),
				builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<Void> result = new Result<Void>();
		try
		{
			// message and code are read in separate try blocks, so a missing "message" does not
			// stop the code being set. parserResult is not used here.
			result.setMsg(object.getString("message"));
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			result.setCode(object.getInt("code"));
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<TopicInfo> getDataList(Subscription sub, long ot, long nt, long t_ot)
	{
		StringBuilder builder = new StringBuilder();
		long id = sub.getId();

		// The subscription id picks the endpoint. 111111 and 111112 go to fixed activity lists;
		// ids that CompeteConfig marks as acappella home pages go to a per-user works path;
		// competition subscriptions go to the feed for three listed ids and to the player-style
		// list otherwise; everything else goes to feed/<id>. Example: id 5000, not a competition,
		// gives host + "feed/5000?" + params + "&type=…&ot=…&nt=…&t=…".
		if (id == 111111L)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_AKBL_FOLLOW, true));
			builder.append("?");
			builder.append(buildPublicParams());
		}
		else if (id == 111112L)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_ACAPPELLA_PLAYER_STYLE, true));
			builder.append("?");
			builder.append(buildPublicParams());
		}
		else if (CompeteConfig.isAcappelaHomePage(id))
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_ACAPPELLA_HOME, true));
			// On this branch the subscription name is a URL path segment, and its type is sent as
			// the activity.
			builder.append(sub.getName());
			builder.append("/works?");
			builder.append("activity=");
			builder.append(sub.getType());
			builder.append("&");
			builder.append(buildPublicParams());
		}
		else if (sub.isCompetition)
		{
			if (id == 192786L || id == 303149L || id == 891047L)
			{
			    builder.append(HttpAddressUtil.instance().getHostUrl(URL_FEED_NEW, true));
			    builder.append(id);
			    builder.append("?");
			    builder.append(buildPublicParams());
			}else {
				builder.append(HttpAddressUtil.instance().getHostUrl(PHB_PERSONAL_SHOW, true));
				builder.append("?");
				builder.append(buildPublicParams());
				builder.append("&activity=");
				builder.append(sub.getType());
				// For activity type 6 the subscription id is also sent as devicetype.
				if(sub.getType() == 6){
					builder.append("&devicetype=");
					builder.append(sub.getId());
				}
			}
		}
		else
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_FEED_NEW, true));
			builder.append(id);
			builder.append("?");
			builder.append(buildPublicParams());
		}

		// id -5 takes its type from the app-wide mHotReaderTag instead of the subscription's own
		// type.
		if (id == -5)
		{
			builder.append("&type=");
			builder.append(String.valueOf(VivaApplication.getInstance().mHotReaderTag));
		}
		else
		{
			builder.append("&type=");
			builder.append(String.valueOf(sub.getType()));
		}
		// ot, nt and t are the paging bounds passed through from the caller unchanged.
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		builder.append("&t=");
		builder.append(String.valueOf(t_ot));
		VivaLog.e("VIVA_URL_getDataList:", builder.toString());

		// A null reply gives a null Result, so callers can tell a network failure apart from an
		// empty feed.
		JSONObject jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<TopicInfo> result = new Result<TopicInfo>();
		try
		{
			parserResult(result, jsonObject);
			if (jsonObject.has("data"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(jsonObject, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取自媒体频道下的文章
	 * 
	 * @param sub
	 * @param ot
	 * @param nt
	 * @param t_ot
	 * @return
	 */
	public Result<TopicInfo> getSelfDataList(Subscription sub, long ot, long nt, long t_ot)
	{
		JSONObject object;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_MEDIA, false));
		// Uses DataUtil.addTaskParams(-1, -1) in place of buildPublicParams for this endpoint.
		builder.append(DataUtil.addTaskParams(mContext, -1, -1));
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		builder.append("&t=");
		builder.append(String.valueOf(t_ot));
		object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<TopicInfo> result = new Result<TopicInfo>();
		try
		{
			parserResult(result, object);
			if (object.has("data"))
			{
				object = object.getJSONObject("data");
				// The third TopicInfo argument is true only here; the other feed parsers in this
				// class pass false.
				TopicInfo topicInfo = new TopicInfo(object, null, true);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取专题数据
	 * 
	 * @return
	 */
	public Result<TopicInfo> getSpecialList(String id)
	{
		JSONObject object;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SPECIAL, false));
		builder.append(buildPublicParams());
		builder.append("&id=");
		// The special id is appended as given.
		builder.append(id);
		object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<TopicInfo> result = new Result<TopicInfo>();
		try
		{
			parserResult(result, object);
			if (object.has("data"))
			{
				object = object.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(object, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取我的pk数据
	 * 
	 * @param channelNo
	 *            频道号
	 */
	public Result<TopicInfo> getMyPageantList(String channelNo)
	{
		JSONObject object;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_MY_PAGEANT, false));
		builder.append(buildPublicParams());
		builder.append("&ichannelno=");
		// The channel number goes under the key ichannelno.
		builder.append(channelNo);
		VivaLog.e(TAG, "MY_PAGEANT_URL ==" + builder.toString());
		object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<TopicInfo> result = new Result<TopicInfo>();
		try
		{
			parserResult(result, object);
			if (object.has("data"))
			{
				object = object.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(object, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取轮播图
	 * 
	 * @param id
	 *            杂志id
	 * @param type
	 * @param contentType
	 * @return
	 */
	public Result<GalleryModel> getGallery(String id, String type, String contentType)
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_GALLERY, false));
		builder.append(buildPublicParams());
		builder.append("&type=");
		builder.append(type);
		builder.append("&id=");
		builder.append(id);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<GalleryModel> result = new Result<GalleryModel>();
		try
		{
			parserResult(result, jsonObject);
			// A missing "data" object throws here. Code and message are set first, so only the
			// data is lost.
			result.setData(new GalleryModel(jsonObject.getJSONObject("data")));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<MagazineListData> getMaglist(long id, int ot, int nt)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_NEW_MAG_LIST, false));
		builder.append(buildPublicParams());
		builder.append("&resolution=1280*720");
		builder.append("&id=");
		builder.append(id);
		builder.append("&pageindex=");
		// ot and nt go out as pageindex and pagesize, not as time bounds.
		builder.append(ot);
		builder.append("&pagesize=");
		builder.append(nt);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<MagazineListData> result = new Result<MagazineListData>();
		parserResult(result, object);

		try
		{
			ArrayList<MagazineItem> magazineList = new ArrayList<MagazineItem>();
			// A missing "data" makes the next call throw, and the broad catch below leaves data
			// unset. Brand is built even when "brand" is absent.
			object = object.optJSONObject("data");
			JSONObject brandJson = object.optJSONObject("brand");
			Brand brand = new Brand(brandJson);
			JSONArray magazineJsonArray = object.optJSONArray("magazineList");
			if (magazineJsonArray != null)
			{
				for (int i = 0; i < magazineJsonArray.length(); i++)
				{
					MagazineItem magazineItem = new MagazineItem(magazineJsonArray.optJSONObject(i));
					magazineList.add(magazineItem);
				}
			}

			result.setData(new MagazineListData(brand, magazineList));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param id
	 *            评论id
	 * @param type
	 *            评论type
	 * @param oldTime
	 *            页码
	 * @param newTime
	 *            每页数量
	 * @param commentType
	 *            评论类型
	 * @return
	 */
	public Result<CommentListNewModel> getCommentList(String id, String type, String oldTime, String newTime, int commentType)
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_COMMENT_LIST, false));
		builder.append(buildPublicParams());
		builder.append("&type=");
		builder.append(type);
		builder.append("&id=");
		builder.append(id);
		builder.append("&pageindex=");
		// Despite their names, oldTime and newTime are sent as pageindex and pagesize.
		builder.append(oldTime);
		builder.append("&pagesize=");
		builder.append(newTime);
		builder.append("&commentType=");
		builder.append(commentType);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<CommentListNewModel> result = new Result<CommentListNewModel>();
		try
		{
			// Only the code is read, and parserResult is not called, so a token-failure code here
			// posts no event.
			result.setCode(jsonObject.getInt("code"));

			// commentType picks the parse: 4 and 5 read "data" as an array, 3 and 6 read it as an
			// object. Any other value leaves data unset.
			if (commentType == 4)
			{
				result.setData(new CommentListNewModel(jsonObject.getJSONArray("data"), type));
			}
			else if (commentType == 5)
			{
				result.setData(new CommentListNewModel(jsonObject.getJSONArray("data"), type));
			}
			else if (commentType == 6)
			{
				result.setData(new CommentListNewModel(jsonObject.getJSONObject("data"), type));
			}else if(commentType == 3){
				result.setData(new CommentListNewModel(jsonObject.getJSONObject("data"), type));
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;

	}

	/**
	 * 我关注的自媒体团队
	 * 
	 * @return
	 */
	public Result<CommunityUserListModel> getMycommunityusers()
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_MYCOMMUNITYUSERS, false));
		builder.append(buildPublicParams());
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<CommunityUserListModel> result = new Result<CommunityUserListModel>();
		try
		{
			result.setCode(jsonObject.getInt("code"));
			// The whole reply, not just "data", is handed to the model.
			result.setData(new CommunityUserListModel(jsonObject));
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<MyLuckyGuyModel> luckyGuy()
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_LUCYGUY, false));
		builder.append(buildPublicParams());
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<MyLuckyGuyModel> result = new Result<MyLuckyGuyModel>();
		try
		{
			result.setCode(jsonObject.getInt("code"));
			// "data" is read as a string, and the code is passed to the model again. Either read
			// failing leaves data unset.
			result.setData(new MyLuckyGuyModel(jsonObject.getString("data"), jsonObject.getInt("code")));
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * @param type
	 * @return
	 */
	public Result<VShoppingModel> getVshopping(String type)
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_VSHOPPING, false));
		builder.append(buildPublicParams());
		builder.append("&type=");
		builder.append(type);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<VShoppingModel> result = new Result<VShoppingModel>();
		// The opt readers do not throw: a missing code becomes 0 and a missing "data" becomes an
		// empty string.
		result.setCode(jsonObject.optInt("code"));
		result.setData(new VShoppingModel(jsonObject.optInt("code"), jsonObject.optString("data")));
		return result;
	}

	/**
	 * 获取奖品id
	 * 
	 * @param username
	 * @param tel
	 * @param address
	 * @param uid
	 * @param awardid
	 * @param awardtype
	 * @return
	 */
	public Result<Void> getAwardid(String uid, String awardid, String awardtype, String username, String tel, String address, String receivetype,
			String tk, String type)
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_AWARD, false));
		builder.append(buildPublicParams());
		builder.append("&awardid=");
		builder.append(awardid);
		builder.append("&awardtype=");
		builder.append(awardtype);
		// The uid argument goes under letteryuid. Every value is appended unencoded, so the caller
		// must supply URL-safe text.
		builder.append("&letteryuid=");
		builder.append(uid);
		builder.append("&receivetype=");
		builder.append(receivetype);
		builder.append("&username=");
		builder.append(username);
		builder.append("&tel=");
		builder.append(tel);
		builder.append("&address=");
		builder.append(address);
		builder.append("&tk=");
		builder.append(tk);
		builder.append("&type=");
		builder.append(type);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);

		if (jsonObject == null)
		{
			return null;
		}

		Result<Void> result = new Result<Void>();
		try
		{
			// Only the code is read; no data is expected.
			result.setCode(jsonObject.getInt("code"));
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}

		return result;

	}

	public Result<MySignMeta> getSignData()
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SIGN, false));
		builder.append(buildPublicParams());
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);

		if (jsonObject == null)
		{
			return null;
		}

		Result<MySignMeta> result = new Result<MySignMeta>();

		// A reply without a "data" object also returns null, so callers cannot tell it apart from
		// a network failure.
		if (jsonObject.optJSONObject("data") == null)
		{
			return null;
		}

		result.setData(new MySignMeta(jsonObject.optJSONObject("data")));

		return result;
	}

	public Result<Integer> signAward(String uid, String tk, String awardType, String username, String tel, String address)
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SIGN_AWARD, false));
		builder.append(buildPublicParams());
		// The uid argument is sent under the key type. The other fields are appended unencoded.
		builder.append("&type=");
		builder.append(uid);
		builder.append("&tk=");
		builder.append(tk);
		builder.append("&awardtype=");
		builder.append(awardType);
		builder.append("&username=");
		builder.append(username);
		builder.append("&tel=");
		builder.append(tel);
		builder.append("&address=");
		builder.append(address);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);

		if (jsonObject == null)
		{
			return null;
		}
		Result<Integer> result = new Result<Integer>();
		try
		{
			result.setCode(jsonObject.getInt("code"));
			// "data" must be an integer. If it is not, the code is already set and data stays
			// unset.
			result.setData(jsonObject.getInt("data"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取usermodel(type:0 个人信息页 1 其他用户)
	 * 
	 * @return
	 */
	public Result<MeUserInfo> getUserInfo(boolean isMine, long communityuid, String third_user_name, int type)
	{
		JSONObject jsonObject;
		StringBuilder builder = new StringBuilder();
		// isMine picks the caller's own profile endpoint; false picks another user's profile by
		// community uid.
		if (isMine)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_NEW_USER_INFO, false));
			builder.append(buildPublicParams());
			if (!StringUtil.isEmpty(third_user_name))
			{
				try
				{
					// The third-party name is UTF-8 encoded, so spaces and non-ASCII characters
					// stay inside this one value.
					builder.append("&thirdname=" + URLEncoder.encode(third_user_name, "utf-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_OTHER_INFO, false));
			builder.append(buildPublicParams());
			builder.append("&communityuid=");
			builder.append(String.valueOf(communityuid));
		}
		String url = builder.toString();
		builder.setLength(0);
		jsonObject = HttpUtil.getGetData1(mContext, url, null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<MeUserInfo> result = new Result<MeUserInfo>();
		result.setCode(jsonObject.optInt("code"));
		jsonObject = jsonObject.optJSONObject("data");
		if (jsonObject != null)
		{
			// type chooses the parser on its own, separately from isMine. FROM_MINE fills a new
			// MeUserInfo through JsonDataParser, FROM_OTHER uses the JSON constructor, and any
			// other value leaves data unset.
			switch (type)
			{
			case FROM_MINE:
				MeUserInfo meUser = new MeUserInfo();
				JsonDataParser.parsePersonInfo(jsonObject, meUser);
				result.setData(meUser);
				break;
			case FROM_OTHER:
				result.setData(new MeUserInfo(jsonObject, isMine));
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * 获取最新动态
	 * 
	 * @param communityUid
	 * @param ot
	 * @param nt
	 * @return
	 */
	public Result<PersonalDynamicListBean> getNewDynamic(long communityUid, long ot, long nt)
	{
		Result<PersonalDynamicListBean> result;
		StringBuilder builer = new StringBuilder();
		builer.append(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_NEW_DYNAMIC, false));
		builer.append(buildPublicParams());
		builer.append("&communityuid=");
		builer.append(communityUid);
		builer.append("&nt=");
		builer.append(nt);
		builer.append("&ot=");
		builer.append(ot);

		JSONObject jsonobj = HttpUtil.getGetData1(mContext, builer.toString(), null, false);
		if (jsonobj == null)
		{
			return null;
		}
		result = new Result<PersonalDynamicListBean>();

		parserResult(result, jsonobj);

		if (jsonobj.has("data"))
		{
			// optString does not return null, so once the key exists the string is always handed
			// to Gson.
			String data = jsonobj.optString("data");
			if (data != null)
			{
				result.setData(new Gson().fromJson(data.toString(), PersonalDynamicListBean.class));
			}
		}

		builer.setLength(0);

		return result;
	}

	public Result<Void> deleteDynamic(int dynamicId)
	{
		Result<Void> result;
		StringBuilder builer = new StringBuilder();
		builer.append(HttpAddressUtil.instance().getHostUrl(URL_DELETE_DYNAMIC, false));
		builer.append(buildPublicParams());
		// The numeric dynamic id goes under dynamic_id; no data is expected back.
		builer.append("&dynamic_id=");
		builer.append(dynamicId);

		JSONObject jsonobj = HttpUtil.getGetData1(mContext, builer.toString(), null, false);
		if (jsonobj == null)
		{
			return null;
		}
		result = new Result<Void>();

		parserResult(result, jsonobj);

		builer.setLength(0);

		return result;
	}

	/**
	 * 获取文集标签页数据
	 * 
	 * @return
	 */
	public Result<TopicInfo> getRecordSetTab(long communityUid, long ot, long nt)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_RECORD_SET_TAB, false));
		builder.append(buildPublicParams());
		builder.append("&nt=");
		builder.append(nt);
		builder.append("&ot=");
		builder.append(ot);
		builder.append("&communityuid=");
		builder.append(communityUid);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<TopicInfo> result = new Result<TopicInfo>();
		// Code is read with optInt and parserResult is not used, so a token-failure code here
		// posts no event.
		result.setCode(object.optInt("code"));
		object = object.optJSONObject("data");
		if (object != null)
		{
			// This endpoint uses the one-argument TopicInfo constructor.
			result.setData(new TopicInfo(object));
		}
		builder.setLength(0);
		return result;
	}

	public Result<Community_master_Bean> getCommunityVFans(int type, long ot, long nt, long communityuid)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(HttpAddressUtil.instance().getHostUrl(URL_VFANSLIST, false));
		sb.append(buildPublicParams());
		sb.append("&ot=");
		sb.append(ot);
		sb.append("&nt=");
		sb.append(nt);
		sb.append("&type=");
		sb.append(type);
		// These checks run after the URL is partly built. A type or communityuid of -1 returns
		// null without any request, which looks the same as a network failure. Example: type 2
		// with communityuid -1 returns null.
		if (type == -1)
		{
			return null;
		}
		if (communityuid == -1)
		{
			return null;
		}
		sb.append("&communityuid=");
		sb.append(communityuid);
		JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);
		if (json == null)
		{
			return null;
		}

		Result<Community_master_Bean> result = new Result<Community_master_Bean>();

		try
		{
			result.setCode(json.getInt("code"));
			if (json.optJSONObject("data") != null)
			{
				// data is set only when "data" is an object; otherwise only the code is filled.
				result.setData(new Community_master_Bean(json.getJSONObject("data")));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public Result<Community_master_Bean> getCommunityFriends(int type, long ot, long nt, long communityuid)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(HttpAddressUtil.instance().getHostUrl(URL_VFRIENDSLIT, false));
		sb.append(buildPublicParams());
		sb.append("&ot=");
		sb.append(ot);
		sb.append("&nt=");
		sb.append(nt);
		sb.append("&type=");
		sb.append(type);
		// Same -1 guards as getCommunityVFans, before any request is sent.
		if (type == -1)
		{
			return null;
		}
		if (communityuid == -1)
		{
			return null;
		}
		sb.append("&communityuid=");
		sb.append(communityuid);
		JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);
		if (json == null)
		{
			return null;
		}

		Result<Community_master_Bean> result = new Result<Community_master_Bean>();

		try
		{
			result.setCode(json.getInt("code"));
			if (json.optJSONObject("data") != null)
			{
				result.setData(new Community_master_Bean(json.getJSONObject("data")));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 关注用户
	 * 
	 * @param type
	 *            关注类型
	 * @param communityuid
	 *            用户id
	 * @return
	 */
	public Result<Boolean> follow(int type, long communityuid)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(HttpAddressUtil.instance().getHostUrl(URL_FOLLOW, false));
		sb.append(buildPublicParams());
		sb.append("&type=");
		sb.append(type);
		sb.append("&communityuid=");
		sb.append(communityuid);
		JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<Boolean> result = new Result<Boolean>();
		// Only code and message are set; the Boolean data stays unset, so callers judge success
		// from the code.
		parserResult(result, json);
		return result;
	}

	/**
	 * 不喜欢新闻
	 * 
	 * @return
	 */
	public Result<Boolean> notLike(String id, String tagId)
	{
		StringBuilder donotlikeUrl = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_DONOTLIKE, false));
		// The same shared params buildPublicParams() would give, built by calling DataUtil
		// directly.
		donotlikeUrl.append(DataUtil.buildPublicParams(mContext, null, false));
		donotlikeUrl.append("&id=" + id);
		donotlikeUrl.append("&tagid=" + tagId);
		VivaLog.e("Template245View", "donotlike_url=" + donotlikeUrl.toString());
		JSONObject json = HttpUtil.getGetData1(mContext, donotlikeUrl.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<Boolean> result = new Result<Boolean>();
		parserResult(result, json);
		return result;
	}

	public Result<Void> heat(String id, String feedId, String count, String tagId)
	{
		// feedId is sent under the key type. The heat count and tag id are appended as given.
		String params = "&type=" + feedId + "&id=" + id + "&heatCount=" + count + "&tagid=" + tagId;
		JSONObject json = HttpUtil.getGetData1(mContext, HttpAddressUtil.instance().getHostUrl(URL_HEAT, false) + buildPublicParams() + params, null,
				false);
		if (json == null)
		{
			return null;
		}
		Result<Void> result = new Result<Void>();
		parserResult(result, json);
		return result;
	}

	public Result<String> commitComment(CommentModel model)
	{
		// A null model returns null without a request, the same as a network failure.
		if (model == null)
		{
			return null;
		}
		StringBuilder params = new StringBuilder();
		params.append("&type=");
		params.append(model.type);
		params.append("&id=");
		params.append(model.fsid);
		params.append("&nickname=");
		params.append(model.nickName);
		params.append("&content=");
		// content and title are encoded with the single-argument URLEncoder.encode. The other
		// fields go into the body as given.
		params.append(URLEncoder.encode(model.content));
		params.append("&title=");
		params.append(!StringUtil.isEmpty(model.title) ? URLEncoder.encode(model.title) : "");
		params.append("&magId=");
		params.append(model.magId);
		params.append("&pageNo=");
		params.append(model.pageNo);
		params.append("&sname=");
		params.append(model.source);
		params.append("&grade=");
		params.append(model.lvl);
		params.append("&tagid=");
		params.append(!StringUtil.isEmpty(model.tagId) ? model.tagId : "");
		params.append("&reply_uid=");
		params.append(model.uid);
		params.append("&reply_name=");
		params.append(model.name);
		params.append("&reply_id=");
		params.append(model.id);
		// content_meta is sent only when non-empty, and publish only when it equals 1. Any other
		// publish value leaves the key out.
		if (!StringUtil.isEmpty(model.contentMeta))
		{
			params.append("&content_meta=");
			params.append(model.contentMeta);
		}
		if (model.publish == 1)
		{
			params.append("&publish=");
			params.append(model.publish);
		}
		JSONObject json = HttpUtil.getPostData(mContext, HttpAddressUtil.instance().getHostUrl(URL_COMMIT_COMMENT, false) + buildPublicParams(),
				params.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<String> result = new Result<String>();
		parserResult(result, json);
		try
		{
			// The reply's "data" is returned as a string. If it is missing, the code and message
			// are already set and data stays unset.
			result.setData(json.getString("data"));
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;

	}

	/**
	 * 提交评论
	 * 
	 * @param contentMeta
	 *            附加内容信息
	 * @return
	 */
	public Result<String> commitComment(String contentId, String type, String comment_reply, String content, String title, String magId,
			String pageNo, String source, int lvl, String tagId, int replyUid, String replyName, String replyId, String contentMeta)
	{
		JSONObject json;
		// A null or empty tag id becomes an empty value, so "&tagid=" is always present.
		tagId = StringUtil.isEmpty(tagId) ? "" : tagId;
		StringBuilder params = new StringBuilder();
		params.append("&type=");
		params.append(type);
		params.append("&id=");
		params.append(contentId);
		params.append("&nickname=");
		params.append(comment_reply);
		params.append("&content=");
		params.append(URLEncoder.encode(content));
		params.append("&title=");
		params.append(!StringUtil.isEmpty(title) ? URLEncoder.encode(title) : "");
		params.append("&magId=");
		params.append(magId);
		params.append("&pageNo=");
		params.append(pageNo);
		params.append("&sname=");
		params.append(source);
		params.append("&grade=");
		params.append(lvl);
		params.append("&tagid=");
		params.append(tagId);
		params.append("&reply_uid=");
		params.append(replyUid);
		params.append("&reply_name=");
		params.append(replyName);
		params.append("&reply_id=");
		params.append(replyId);
		// The body matches the model-based overload, except there is no publish key.
		if (!TextUtils.isEmpty(contentMeta))
		{
			params.append("&content_meta=");
			params.append(contentMeta);
		}
		json = HttpUtil.getPostData(mContext, HttpAddressUtil.instance().getHostUrl(URL_COMMIT_COMMENT, false) + buildPublicParams(), params.toString(),
				(HashMap<String, String>)null, false);
		if (json == null)
		{
			return null;
		}
		Result<String> result = new Result<String>();
		parserResult(result, json);
		try
		{
			result.setData(json.getString("data"));
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;

	}

	/**
	 * 获得文章内图片
	 */
	public String getArticlePic(String src, boolean useCache)
	{
		// The cache file name is the MD5 of the source address, under the news image directory, so
		// the same address maps to the same file.
		String name = MD5Util.getMD5(src);
		File file = new File(FileUtil.instance().getNewsImgDir(), name);
		// With useCache and an existing file, no network request is made.
		if (useCache && file.exists())
		{
			return file.getAbsolutePath();
		}
		// A failed download or a failed write still falls through to return the path. Callers must
		// check that the file exists before using it.
		byte[] bytes = HttpUtil.getByteArrayData(mContext, src, null, null, null);
		if (bytes != null)
		{
			try
			{
				FileUtil.saveFile(file, bytes, 0, bytes.length);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 提交投票
	 * 
	 * @param param
	 * @return
	 */
	public Result<Boolean> submitVote(String param)
	{
		JSONObject jsonObject;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_SUBMIT_VOTE, false));
		builder.append(buildPublicParams());
		// param is appended raw, so it must start with "&". No data is set on the Result.
		builder.append(param);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		VivaLog.d("vote commit", builder.toString());
		if (jsonObject == null)
		{
			return null;
		}
		Result<Boolean> result = new Result<Boolean>();
		parserResult(result, jsonObject);
		return result;
	}

	/***
	 * 统计分享
	 */
	public void reportShare(String type, String id, String mTagId, int lagId)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(HttpAddressUtil.instance().getHostUrl(URL_REPORT_SHARE, false));
		sb.append(buildPublicParams());
		// The arguments go out under swapped keys: type under id, and id under type.
		sb.append("&id=");
		sb.append(type);
		sb.append("&type=");
		sb.append(id);
		sb.append("&tagid=");
		sb.append(mTagId);
		// A lagId of -1 leaves out the activity key.
		if (-1 != lagId)
		{
			sb.append("&activity=");
			sb.append(lagId);
		}
		HttpUtil.getGetData1(mContext, sb.toString(), null, false, false);

		// The broadcast goes out after the request, whatever its reply, carrying the type argument
		// as section_id.
		Intent intent = new Intent("share_ani_action");
		intent.putExtra("section_id", type);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 统计文章浏览
	 */
	public void reportRead(String type, String id, String pageno)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(HttpAddressUtil.instance().getHostUrl(URL_REPORT_READ, false));
		sb.append(buildPublicParams());
		sb.append("&id=");
		// Same swapped keys as reportShare. page is sent only when pageno is non-empty.
		sb.append(type);
		sb.append("&type=");
		sb.append(id);
		if (!StringUtil.isEmpty(pageno))
		{
			sb.append("&page=");
			sb.append(pageno);
		}
		HttpUtil.getGetData1(mContext, sb.toString(), null, false, false);
		sb.setLength(0);
	}

	/**
	 * 广告曝光监测：请求广告方给出的监测地址
	 */
	public void exposureAd(String url)
	{
		// The URL is requested exactly as given, with no host prefix or public params, and the
		// reply is ignored.
		HttpUtil.getGetData1(mContext, url, null, false, false);
	}

	public Result reportUserAgreementRead()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(HttpAddressUtil.instance().getHostUrl(URL_USER_AGREEMENT_READ, false));
		sb.append(buildPublicParams());
		JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		// A raw Result: only code and message are filled.
		Result result = new Result();
		parserResult(result, json);
		return result;
	}

	/**
	 * 处理json数据
	 * 
	 * @param <T>
	 * @param result
	 * @param json
	 */

	protected <T> void parserResult(Result<T> result, JSONObject json)
	{

		// json must not be null. A non-integer code becomes -1, and a missing code becomes
		// -11111111, which callers can recognise as "no code sent".
		if (json.has("code"))
		{
			int code = json.optInt("code", -1);
			result.setCode(code);
			// Codes -12 and -13 post LOGIN_TOKE_FAILE on the default EventBus. Every method that
			// calls parserResult therefore signals token failure the same way.
			if (code == -12 || code == -13)
			{
				EventBus.getDefault().post(new VivaApplicationEvent<Integer>(VivaEventID.LOGIN_TOKE_FAILE, code));
			}
		}
		else
		{
			result.setCode(-11111111);
		}
		if (json.has("message"))
		{
			result.setMsg(json.optString("message"));
		}
		// When both keys are present, "msg" is read second and overrides "message".
		if (json.has("msg"))
		{
			result.setMsg(json.optString("msg"));
		}

	}

	/**
	 * 添加标题
	 * 
	 * @param conn
	 * @throws ProtocolException
	 */
	private void addPostHeader(HttpURLConnection conn) throws ProtocolException
	{
		// Request headers must be set before getOutputStream opens the connection, which is why
		// postForm calls this first.
		conn.setDoInput(true); // 允许输入
		conn.setDoOutput(true); // 允许输出
		conn.setUseCaches(false); // 不使用Cache缓存
		conn.setRequestMethod(VivaHttpRequest.POST);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", VivaHttpRequest.CHARSET_UTF8);
		// The boundary declared here must match the one inside LINE and ENDLINE, or the server
		// cannot split the parts.
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
	}

	private JSONObject postForm(String path, FormFile[] files, Map<String, String> textfield)
	{
		JSONObject jsonObject = null;
		HttpsURLConnection conn = null;
		try
		{
			// Uploads always go over an HTTPS connection taken from the application context, not
			// mContext.
			conn = NetHelper.getHttpsConnection(VivaApplication.getAppContext(), path);

			addPostHeader(conn);
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			if (textfield != null)
			{
				for (Map.Entry<String, String> entry : textfield.entrySet())
				{
					// Each text part is LINE, a Content-Disposition header, a blank line, then the
					// UTF-8 value. writeBytes keeps only the low byte of each character, so field
					// names must be ASCII.
					outStream.writeBytes(LINE);
					StringBuilder textEntity = new StringBuilder();
					textEntity.append("Content-Disposition: form-data; name=\"");
					textEntity.append(entry.getKey());
					textEntity.append("\"");
					textEntity.append(ENTER);
					textEntity.append(ENTER);
					outStream.writeBytes(textEntity.toString());
					outStream.write(entry.getValue().getBytes(VivaHttpRequest.CHARSET_UTF8));
				}
			}
			if (files != null)
			{
				for (FormFile file : files)
				{
					StringBuilder fileExplain = new StringBuilder();
					fileExplain.append(file.getDesc());
					// getDesc writes the part's opening delimiter and headers, then the file
					// follows in 4 KB chunks.
					outStream.writeBytes(fileExplain.toString());
					byte[] buffer = new byte[1024 * 4];
					int len = -1;
					FileInputStream fis = new FileInputStream(file.file);
					while ((len = fis.read(buffer, 0, buffer.length)) != -1)
					{
						outStream.write(buffer, 0, len);
					}
					outStream.flush();
					fis.close();
				}
			}

			// The close delimiter also supplies the CRLF that ends the last part's content.
			outStream.writeBytes(ENDLINE);
			outStream.flush();
			outStream.close();

			// The reply is parsed before the finally block disconnects. Any exception above makes
			// the method return null.
			jsonObject = DataUtil.processResponse(conn);

		}
		catch (Exception e)
		{
			VivaLog.w(TAG, e);
			return null;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return jsonObject;
	}

	public JSONObject logoutSinaWB(String token)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(URL_SINA_WB_LOGOUT);
		// The token is appended unencoded, and the parsed reply is returned as it comes.
		builder.append("access_token=" + token);
		HttpURLConnection connection = NetHelper.getHttpsConnection(mContext, builder.toString());
		return DataUtil.processResponse(connection);
	}

	/**
	 * Inner class describing one file part for postForm. Its content type is fixed to
	 * application/octet-stream.
	 */
	class FormFile
	{
		File file;
		String name;
		String filename;
		String contentType = "application/octet-stream";

		public FormFile(File file, String name, String filename)
		{
			super();
			this.file = file;
			this.name = name;
			this.filename = filename;
		}

		public String getDesc() throws UnsupportedEncodingException
		{
			String temp;
			// Builds the part header that starts with LINE. name and filename are inserted as
			// given, so quotes inside them would break the header.
			temp = LINE + "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + filename + "\"" + ENTER + "Content-Type: " + contentType
					+ ENTER + ENTER;
			return temp;
		}
	}

	public Result<TopicFeedModel> getTopicFeedData(int type, long ot, long nt)
	{
		StringBuilder urlBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_TOPIC_FEED, false));
		urlBuilder.append(buildPublicParams().toString());
		urlBuilder.append("&type=" + String.valueOf(type));
		urlBuilder.append("&ot=" + String.valueOf(ot));
		urlBuilder.append("&nt=" + String.valueOf(nt));
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<TopicFeedModel> result = new Result<TopicFeedModel>();
		try
		{
			// The code is read with getInt, and data is parsed only when the key exists.
			result.setCode(json.getInt("code"));
			if (json.has("data"))
			{
				result.setData(new TopicFeedModel(json.getJSONObject("data")));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<TopicGetContentModel> getTopicData(String topicId)
	{
		StringBuilder urlBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_TOPIC_CHECK, false));
		urlBuilder.append(buildPublicParams());
		// String.valueOf on a String is a no-op here; a null topicId becomes the text "null".
		urlBuilder.append("&topicid=" + String.valueOf(topicId));
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<TopicGetContentModel> result = new Result<TopicGetContentModel>();
		try
		{
			result.setCode(json.getInt("code"));
			result.setData(new TopicGetContentModel(json.getJSONObject("data")));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<Void> topicFollow(String topicId, int type)
	{
		StringBuilder urlBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_TOPIC_FOLLOW, false));
		urlBuilder.append(buildPublicParams());
		urlBuilder.append("&topicid=" + String.valueOf(topicId));
		// type is sent as given; only the code is read back.
		urlBuilder.append("&type=" + String.valueOf(type));
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<Void> result = new Result<Void>();
		try
		{
			result.setCode(json.getInt("code"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<Boolean> subLike(String id)
	{
		JSONObject json = HttpUtil.getGetData1(mContext, HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_LIKE, false) + buildPublicParams()
				+ "&id=" + id, null, false);
		if (json == null)
		{
			return null;
		}
		Result<Boolean> result = new Result<Boolean>();
		try
		{
			result.setCode(json.getInt("code"));
			// Data is derived from the code: 0 gives true and anything else gives false.
			if (result.getCode() == 0)
			{
				result.setData(true);
			}
			else
			{
				result.setData(false);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<Boolean> newSubLike(String id, int type, boolean isCancel)
	{
		JSONObject json;
		StringBuilder urlBuilder = new StringBuilder();
		// REST form: like/<id>?type=<type>&<params>. The type goes before the public params.
		urlBuilder.append(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_SUBLINK_NEW, true));
		urlBuilder.append(id);
		urlBuilder.append("?");
		urlBuilder.append("type=" + type + "&");
		urlBuilder.append(buildPublicParams());
		// Cancelling sends DELETE and liking sends POST with no body, both to the same URL.
		if (isCancel)
		{
			json = HttpUtil.getDeleteData(mContext, urlBuilder.toString());
		}
		else
		{
			json = HttpUtil.getPostData(mContext, urlBuilder.toString(), null, (HashMap<String, String>)null, false);
		}
		if (json == null)
		{
			return null;
		}
		Result<Boolean> result = new Result<Boolean>();
		try
		{
			result.setCode(json.getInt("code"));
			VivaLog.e("TAG", "code=" + result.getCode());
			if (result.getCode() == 0)
			{
				result.setData(true);
			}
			else
			{
				result.setData(false);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<CommunityCommentInfo> getComments(String id)
	{
		JSONObject json = HttpUtil.getGetData1(mContext, HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_COMMENTS, false)
				+ buildPublicParams() + "&id=" + id, null, false);
		if (json == null)
		{
			return null;
		}
		Result<CommunityCommentInfo> result = new Result<CommunityCommentInfo>();
		try
		{
			result.setCode(json.getInt("code"));
			// "data" must be an array, or only the code is set.
			result.setData(new CommunityCommentInfo(json.getJSONArray("data")));
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<ComicListModel> getComicList(int index, int num, int commicTag)
	{
		// Uses its own comic list params in place of the public params.
		JSONObject json = HttpUtil.getGetData1(mContext,
				HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_COMICLIST, false) + DataUtil.addComicListParams(index, num, commicTag), null,
				false);
		if (json == null)
		{
			return null;
		}
		Result<ComicListModel> result = new Result<ComicListModel>();
		try
		{
			result.setCode(json.getInt("code"));
			// The model is built only when the code is 0.
			if (0 == result.getCode())
			{
				result.setData(new ComicListModel(json));
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<ComicDetailModel> getComicDetail(String comicId)
	{
		JSONObject json = HttpUtil.getGetData1(mContext,
				HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_COMICDETAIL, false) + DataUtil.addComicDetailParams(comicId), null, false);
		if (json == null)
		{
			return null;
		}
		Result<ComicDetailModel> result = new Result<ComicDetailModel>();
		try
		{
			result.setCode(json.getInt("code"));
			if (0 == result.getCode())
			{
				result.setData(new ComicDetailModel(json));
				// After a successful parse, the comic's cached XML file is deleted and rewritten
				// with the full reply, so the cache holds the latest detail.
				String xmlName = ComicPageActivity.LOCALXMLNAME + comicId;
				FileUtil.instance().deleteComicCache(xmlName);
				FileUtil.instance().saveXml(ComicPageActivity.LOCALXMLNAME + comicId, json.toString());
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<ChapterDetailModel> getChapterDetail(String comicId, String chapterId)
	{
		JSONObject json = HttpUtil.getGetData1(mContext,
				HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_CHAPTERDETAIL, false) + DataUtil.addChapterDetailParams(comicId, chapterId), null,
				false);
		if (json == null)
		{
			return null;
		}
		Result<ChapterDetailModel> result = new Result<ChapterDetailModel>();
		try
		{
			result.setCode(json.getInt("code"));
			// The model is built only when the code is 0.
			if (0 == result.getCode())
			{
				result.setData(new ChapterDetailModel(json));
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public String getComicShare(String comicId, String chapterId)
	{
		StringBuilder urlBuilderStringBuilder = new StringBuilder();
		return urlBuilderStringBuilder.toString();
	}

	public Result<Void> heatComic(String comicId,String count){
		// Only the comic id and the heat count are added after the public params.
		String params = "&comic_id=" + comicId + "&heatCount=" + count;
		JSONObject json = HttpUtil.getGetData1(mContext, HttpAddressUtil.instance().getHostUrl(URL_COMICHEAT, false) + buildPublicParams() + params,
				null, false);
		if (json == null)
		{
			return null;
		}
		Result<Void> result = new Result<Void>();
		parserResult(result, json);
		return result;
	}

	public Result<UserSettingModel> SetOrGetUserinfo(int sex, String birthday, String area, String phone, String master, String dynamic,
			String sys,String regid, boolean isSet)
	{
		Result<UserSettingModel> result = new Result<UserSettingModel>();
		StringBuilder sb = new StringBuilder();
		sb.append(HttpAddressUtil.instance().getHostUrl(URL_USERSETTINGS, false));
		sb.append(buildPublicParams());

		// The read path returns at once, with null on transport failure, and the update
		// parameters are ignored.
		if (!isSet)
		{
			JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);
			if (json == null)
			{
				return null;
			}

			VivaLog.e("Httphelper", json.toString());
			result.setCode(json.optInt("code"));
			result.setData(new UserSettingModel(json.optJSONObject("data")));
			return result;
		}

		// A sex of -1 leaves the key out. The other fields are skipped when empty, and phone is
		// skipped when it is "-1".
		if (sex != -1)
		{
			sb.append("&sex=");
			sb.append(sex);
		}
		try
		{
			if (!TextUtils.isEmpty(birthday))
			{
				sb.append("&birthday=");
				// The 月 and 日 characters are stripped before encoding. Example: "03月05日" becomes
				// "0305".
				sb.append(URLEncoder.encode(birthday.replace("月", "").toString().replace("日", "").toString(), VivaHttpRequest.CHARSET_UTF8));
			}
			if (!TextUtils.isEmpty(area))
			{
				sb.append("&area=");
				sb.append(URLEncoder.encode(area, VivaHttpRequest.CHARSET_UTF8));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		if (!phone.equals("-1"))
		{
			sb.append("&phone=");
			sb.append(phone);
		}
		if (!TextUtils.isEmpty(master))
		{
			sb.append("&master=");
			sb.append(master);
		}
		if (!TextUtils.isEmpty(dynamic))
		{
			sb.append("&dynamic=");
			sb.append(dynamic);
		}
		if (!TextUtils.isEmpty(sys))
		{
			sb.append("&sys=");
			sb.append(sys);
		}
		if (!TextUtils.isEmpty(regid))
		{
			sb.append("&regid=");
			sb.append(regid);
		}
		// The update is sent as a GET, with every changed field in the query string.
		JSONObject json = HttpUtil.getGetData1(mContext, sb.toString(), null, false);

		if (json == null)
		{
			return null;
		}

		VivaLog.e("Httphelper", "json=" + json.toString());

		try
		{
			// A JSON failure is swallowed here: code and message stay set and data stays unset.
			parserResult(result, json);
			result.setData(new UserSettingModel(json.getJSONObject("data")));
		}
		catch (JSONException e)
		{
		}

		return result;

	}

	/**
	 * 获取粉丝及关注列表
	 * 
	 * @param type
	 *            列表类型
	 * @param userId
	 *            用户id
	 * @return
	 */
	public Result<UserList> getUserList(int type, String userId, long ot, long nt)
	{
		StringBuilder urlBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_USERLIST, false));
		urlBuilder.append(buildPublicParams());
		urlBuilder.append("&type=" + String.valueOf(type));
		// userId is sent under the key objid; type picks the list.
		urlBuilder.append("&objid=" + String.valueOf(userId));
		urlBuilder.append("&ot=" + ot);
		urlBuilder.append("&nt=" + nt);
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<UserList> result = new Result<UserList>();
		try
		{
			result.setCode(json.getInt("code"));
			result.setData(new UserList(json.getJSONObject("data")));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<MessageListModel> getMessageList(int type, long ot, long nt)
	{
		StringBuilder urlBuilderStringBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_MESSAGE_LIST, false));
		urlBuilderStringBuilder.append(buildPublicParams());
		// The current user's uid is added to the query on top of the public params.
		urlBuilderStringBuilder.append("&uid=" + VivaApplication.getUser(mContext).getUid());
		urlBuilderStringBuilder.append("&type=" + String.valueOf(type));
		urlBuilderStringBuilder.append("&ot=" + String.valueOf(ot));
		urlBuilderStringBuilder.append("&nt=" + String.valueOf(nt));
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilderStringBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<MessageListModel> result = new Result<MessageListModel>();
		try
		{
			result.setCode(json.getInt("code"));
			// data is set only when the code is 0.
			if (result.getCode() == 0)
			{
				result.setData(new MessageListModel(json.getJSONObject("data")));
			}

		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<Boolean> markRead(int type, int category, String messageId)
	{
		StringBuilder urlBuilderStringBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_MARKREAT, false));
		urlBuilderStringBuilder.append(buildPublicParams());
		urlBuilderStringBuilder.append("&uid=" + VivaApplication.getUser(mContext).getUid());
		urlBuilderStringBuilder.append("&type=" + String.valueOf(type));
		urlBuilderStringBuilder.append("&category=" + String.valueOf(category));
		urlBuilderStringBuilder.append("&messageid=" + String.valueOf(messageId));
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilderStringBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<Boolean> result = new Result<Boolean>();
		parserResult(result, json);
		// Data mirrors success: true exactly when parserResult stored code 0.
		if (result.getCode() == 0)
		{
			result.setData(true);
		}
		else
		{
			result.setData(false);
		}
		return result;
	}

	public Result<CommunitySquareAllModel> getCommentDetail(String id)
	{
		JSONObject json = HttpUtil.getGetData1(mContext, HttpAddressUtil.instance().getHostUrl(URL_COMMENTDETAIL, false) + buildPublicParams() + "&id="
				+ id, null, false);
		if (json == null)
		{
			return null;
		}
		Result<CommunitySquareAllModel> result = new Result<CommunitySquareAllModel>();
		try
		{
			result.setCode(json.getInt("code"));
			// A missing "data" object throws after the code is set, leaving data unset.
			result.setData(new CommunitySquareAllModel(json.getJSONObject("data")));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result<ArrayList<MediaCategoryEntry>> getMediaCategory(){
		// REST-style host. The reply's "data" is turned into a list through a Gson TypeToken,
		// because a plain class cannot express the generic type.
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(URL_ALL_CHANGDUHAO, true)+buildPublicParams());
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<ArrayList<MediaCategoryEntry>> result = null;
		if (object != null)
		{
			result = new Result<ArrayList<MediaCategoryEntry>>();
			parserResult(result, object);
			if (object.has("data"))
			{
				result.setData((ArrayList<MediaCategoryEntry>)new Gson().fromJson(object.opt("data").toString(), new TypeToken<ArrayList<MediaCategoryEntry>>(){}.getType()));
			}
		}
		builder.setLength(0);
		return result;
	}
	
	
	
	public Result<LiveInfoModel> getLiveDetail(String id)
	{
		JSONObject object;
		object = HttpUtil.getGetData1(mContext, HttpAddressUtil.instance().getHostUrl(URL_LIVE_DETAIL, false) + buildPublicParams() + "&id=" + id, null,
				false);
		if (object == null)
		{
			return null;
		}
		Result<LiveInfoModel> result = new Result<LiveInfoModel>();
		try
		{
			// A missing "data" key leaves data unset without throwing.
			result.setCode(object.getInt("code"));
			if (object.has("data"))
			{
				object = object.getJSONObject("data");
			}
			else
			{
				object = null;
			}
			if (object != null)
			{
				result.setData(new LiveInfoModel(object));
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	private void newSubscription(int type, JSONArray json, ArrayList<Subscription> list) throws JSONException
	{
		for (int i = 0; i < json.length(); i++)
		{
			JSONObject temp = json.getJSONObject(i);
			// The user's factory builds each Subscription, and the fields below then overwrite
			// what it set. Type is forced to 1, the type argument ends up in user_id, and the list
			// position becomes the tag index.
			Subscription subscription = VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(temp.getInt("id"),
					1, type, temp);
			subscription.setId(temp.optInt("id"));
			subscription.setDesc(temp.optString("desc"));
			subscription.setName(temp.optString("name"));
			subscription.setLogo(temp.optString("icon"));
			subscription.setCorner(temp.optInt("corner"));
			subscription.setType(1);
			subscription.setTagIndex(i);
			subscription.setUser_id(type);
			list.add(subscription);
		}
	}

	/**
	 * 获取签到信息
	 * 
	 * @return
	 */
	public Result getCalendarList(String ot, String nt)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_MY_CALENDAR_LIST, false));
		builder.append(buildPublicParams());
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		// Declared with a raw return type, but it holds a CalendarList. Callers must cast
		// getData().
		Result<CalendarList> result = new Result<CalendarList>();
		try
		{
			parserResult(result, object);

			object = object.optJSONObject("data");
			if (object != null)
			{
				CalendarList calendarList = new CalendarList();
				calendarList.parseJson(object);
				result.setData(calendarList);
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 获取有赞地址
	 */
	public Result<String> getYouZan()
	{
		StringBuilder urlBuilderStringBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_YOUZAN, false));
		urlBuilderStringBuilder.append(buildPublicParams());
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilderStringBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}
		Result<String> result = new Result<String>();
		parserResult(result, json);
		json = json.optJSONObject("data");
		if (json != null)
		{
			// The URL is read from data.youzan.url. If any level is missing, data stays unset.
			json = json.optJSONObject("youzan");
			if (json != null)
			{
				result.setData(json.optString("url"));
			}
		}
		return result;
	}

	/**
	 * 获得签到
	 * 
	 * @return
	 */
	public Result<CalendarBean> getDailySignature()
	{
		StringBuilder urlBuilderStringBuilder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_DAILY_SIGNATURE, false));
		urlBuilderStringBuilder.append(buildPublicParams());
		JSONObject json = HttpUtil.getGetData1(mContext, urlBuilderStringBuilder.toString(), null, false);
		if (json == null)
		{
			return null;
		}

		try
		{
			Result<CalendarBean> result = new Result<CalendarBean>();
			result.setCode(json.getInt("code"));
			if (json.has("data"))
			{
				json = json.getJSONObject("data");
				// Only the first feedlist entry is used. An empty or missing list leaves data
				// unset.
				if (json.has("feedlist") && json.getJSONArray("feedlist").length() > 0)
				{
					CalendarBean model = new CalendarBean();
					model.parseJson(json.getJSONArray("feedlist").getJSONObject(0));
					result.setData(model);
				}
			}
			return result;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// A JSON error here also returns null, so it looks the same as a network failure.
		return null;
	}

	/**
	 * 获取历史记录列表
	 * 
	 * @return
	 */
	public Result getHistoryList(TopicBlock.ChangeTemplate changeTemplate, String ot, String nt, String num)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_HISTORY_LIST, false));
		builder.append(buildPublicParams());
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		builder.append("&size=");
		// num is sent under the key size.
		builder.append(num);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<TopicInfo> result = new Result<TopicInfo>();
		parserResult(result, object);
		if (object.has("data"))
		{
			object = object.optJSONObject("data");
			if (object != null)
			{
				TopicInfo topicInfo = new TopicInfo(object, changeTemplate, false);
				result.setData(topicInfo);
			}
		}
		return result;
	}

	/**
	 * 删除历史记录
	 * 
	 * @return
	 */
	public Result deleteHistory(String type, String id)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_DELETE_HISTORY, false));
		builder.append(buildPublicParams());
		// The arguments go out under swapped keys: type under id, and id under type. Each is sent
		// only when non-empty.
		if (!StringUtil.isEmpty(type))
		{
			builder.append("&id=");
			builder.append(type);
		}
		if (!StringUtil.isEmpty(id))
		{
			builder.append("&type=");
			builder.append(id);
		}
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		return result;
	}

	public Result<BindStateBean> getUserBindInfo()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_USER_BIND_INFO, false));
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<BindStateBean> result = new Result<BindStateBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			object = object.optJSONObject("data");
			if (object != null)
			{
				BindStateBean bindStateBean = new BindStateBean();
				bindStateBean.parseJson(object);
				result.setData(bindStateBean);
			}
		}
		return result;
	}

	public Result<UnbindDataBean> accountBind(String type, String key, String oldKey, String code)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_ACCOUNT_BIND, false));
		builder.append(buildPublicParams());
		builder.append("&type=");
		builder.append(type);
		builder.append("&key=");
		builder.append(key);
		if (!StringUtil.isEmpty(oldKey))
		{
			// The old key is sent under unbindsid. unbindsid and code are each sent only when
			// non-empty.
			builder.append("&unbindsid=");
			builder.append(oldKey);
		}
		if (!StringUtil.isEmpty(code))
		{
			builder.append("&code=");
			builder.append(code);
		}

		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<UnbindDataBean> result = new Result<UnbindDataBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			object = object.optJSONObject("data");
			if (object != null)
			{
				UnbindDataBean dataBean = new UnbindDataBean();
				dataBean.parseJson(object);
				result.setData(dataBean);
			}
		}
		return result;
	}

	public Result accountUnBind(int type)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_ACCOUNT_UNBIND, false));
		builder.append(buildPublicParams());
		builder.append("&type=");
		// Only the numeric type is sent; the Result carries code and message only.
		builder.append(type);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		return result;
	}

	public Result<UnbindDataBean> validatePhone(String phone)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_VALIDATE_PHONE, false));
		builder.append(buildPublicParams());
		builder.append("&phone=");
		// The phone number is appended as given.
		builder.append(phone);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<UnbindDataBean> result = new Result<UnbindDataBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			object = object.optJSONObject("data");
			if (object != null)
			{
				UnbindDataBean dataBean = new UnbindDataBean();
				dataBean.parseJson(object);
				result.setData(dataBean);
			}
		}
		return result;
	}

	public Result getVerifyCode(String phoneNo)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_PHONE_CODE, false));
		builder.append(buildPublicParams());
		builder.append("&phoneno=");
		// The phone number goes under phoneno; only code and message come back.
		builder.append(phoneNo);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		return result;
	}

	public Result<RecordSetList> getRecordSetListNew(String user_id, int type, boolean flush, boolean isFirst)
	{
		StringBuilder builder = new StringBuilder();
		// REST form: collections/mycreate/<user_id>?type=<type>&<params>.
		builder.append(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_RECORD_SET_LIST_NEW, true));
		builder.append(user_id);
		builder.append("?");
		builder.append("type=" + String.valueOf(type) + "&");
		builder.append(buildPublicParams());
		// flush and isFirst are passed straight to HttpUtil.getGetData.
		JSONObject object = HttpUtil.getGetData(mContext, builder.toString(), null, flush, isFirst);
		if (object == null)
		{
			return null;
		}
		Result<RecordSetList> result = new Result<RecordSetList>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String data = object.optString("data");
			if (data != null)
			{
				result.setData(new Gson().fromJson(data.toString(), RecordSetList.class));
			}
		}
		builder.setLength(0);
		return result;
	}

	/**
	 * 创建文集
	 * 
	 * @param param
	 *            文集名
	 * @return
	 */
	public Result<AlbumSet> createAlbumSet(String param)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_CREATE_ALBUM_SET, false));
		builder.append(buildPublicParams());
		try
		{
			builder.append("&title=");
			// The title is UTF-8 encoded so it stays one query value.
			builder.append(URLEncoder.encode(param, "utf-8"));
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<AlbumSet> result = new Result<AlbumSet>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String data = object.optString("data");
			if (data != null)
			{
				result.setData(new Gson().fromJson(data.toString(), AlbumSet.class));
			}
		}
		return result;
	}

	public Result<List<AlbumSet>> getAlbumSetList(String articleId)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_MY_ALBUM_SET_LIST, false));
		builder.append(buildPublicParams());
		builder.append("&article_id=");
		builder.append(articleId);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<List<AlbumSet>> result = new Result<List<AlbumSet>>();
		parserResult(result, object);
		try
		{
			if (object.has("data"))
			{
				String data = object.optString("data");
				if (data != null)
				{
					// The TypeToken carries the generic list type to Gson. Any parse error is
					// caught and leaves data unset.
					Type listType = new TypeToken<ArrayList<AlbumSet>>()
					{
					}.getType();
					result.setData((List<AlbumSet>)new Gson().fromJson(data.toString(), listType));
				}
			}
		}
		catch (Exception e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<List<AlbumSet>> articleToAlbumSet(String albumSetId, String...articleIds)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_ARTICLE_TO_ALBUM_SET, false));
		builder.append(buildPublicParams());
		builder.append("&ids=");
		builder.append(albumSetId);
		builder.append("&article_ids=");
		// Article ids are joined with a comma after each one. Example: ("9", "1", "2") gives
		// "&ids=9&article_ids=1,2,", and no article ids give "&article_ids=".
		for (int i = 0; i < articleIds.length; i++)
		{
			builder.append(articleIds[i] + ",");
		}
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<List<AlbumSet>> result = new Result<List<AlbumSet>>();
		parserResult(result, object);
		return result;
	}

	/**
	 * 获取发表的文章列表
	 * 
	 * @return
	 */
	public Result<List<Article>> getCreateArticleList(boolean isFirst, String user_id)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_MY_CREATE_ARTICLE, false));
		builder.append(buildPublicParams());
		// The user id is sent only when isFirst is true.
		if (isFirst)
		{
			builder.append("&id=");
			builder.append(user_id);
		}
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<List<Article>> result = new Result<List<Article>>();
		parserResult(result, object);
		try
		{
			if (object.has("data"))
			{
				String data = object.optString("data");
				if (data != null)
				{
					Type listType = new TypeToken<ArrayList<Article>>()
					{
					}.getType();
					result.setData((List<Article>)new Gson().fromJson(data.toString(), listType));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		builder.setLength(0);
		if (object == null)
		{
			return null;
		}
		return result;
	}

	public Result<List<Article>> getCollectArticleList(boolean isFirst, String user_id)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_MY_COLLECT_ARTICLE, false));
		builder.append(buildPublicParams());
		// The user id is sent only when isFirst is true, as in getCreateArticleList.
		if (isFirst)
		{
			builder.append("&id=");
			builder.append(user_id);
		}
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<List<Article>> result = new Result<List<Article>>();
		parserResult(result, object);
		try
		{
			if (object.has("data"))
			{
				String data = object.optString("data");
				if (data != null)
				{
					Type listType = new TypeToken<ArrayList<Article>>()
					{
					}.getType();
					result.setData((List<Article>)new Gson().fromJson(data.toString(), listType));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public Result deleteCreateArticle(String article_id)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_DELETE_CREATE_ARTICLE, false));
		builder.append(buildPublicParams());
		builder.append("&id=");
		// The article id is appended as given; only code and message come back.
		builder.append(article_id);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		return result;
	}

	public Result updateCreateArticle(String article_id, String type)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_UPDATE_CREATE_ARTICLE_STATUS, false));
		builder.append(buildPublicParams());
		builder.append("&id=");
		builder.append(article_id);
		builder.append("&option=");
		// type goes under the key option.
		builder.append(type);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		return result;
	}

	public Result<ArrayList<RecordSetBean>> getRecordSetBean(String articleId, String type)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_COLLECTED_WORDS_DETAIL, false));
		builder.append(buildPublicParams());
		builder.append("&id=");
		builder.append(articleId);
		builder.append("&type=");
		builder.append(type);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<ArrayList<RecordSetBean>> result = new Result<ArrayList<RecordSetBean>>();
		parserResult(result, object);
		if (object.has("data"))
		{
			// "data" must be an array, or data stays unset. The array text is parsed through a
			// TypeToken.
			JSONArray data = object.optJSONArray("data");
			if (data != null)
			{
				String temp = data.toString();
				if (!StringUtil.isEmpty(temp))
				{
					result.setData(new Gson().fromJson(temp, new TypeToken<ArrayList<RecordSetBean>>()
					{
					}.getType()));
				}
			}
		}
		builder.setLength(0);
		return result;
	}

	public Result deleteCreateRecord(String albumSetId)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_DELETE_CREATE_RECORD, false));
		builder.append(buildPublicParams());
		builder.append("&id=");
		// The record-set id is sent as id; only code and message come back.
		builder.append(albumSetId);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		return result;
	}

	public Result<String> getToken()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_TOKEN, false));
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<String> result = new Result<String>();
		parserResult(result, object);
		if (object.has("data"))
		{
			// The token is the raw "data" string.
			result.setData(object.optString("data"));
		}
		builder.setLength(0);
		return result;
	}

	public Result<TopicInfo> getPersonalHomePageArticleTab(long uid, long nt, long ot)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_ARTICLE_TAB_NEW, true));
		// REST form: user_home_feed/<uid>?. The nt argument is sent as ot, and ot is sent as nt.
		builder.append(uid + "?");
		builder.append(buildPublicParams());
		builder.append("&ot=");
		builder.append(String.valueOf(nt));
		builder.append("&nt=");
		builder.append(String.valueOf(ot));
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		Result<TopicInfo> result = new Result<TopicInfo>();
		if (object == null)
		{
			// Unlike most methods, a null reply gives an empty Result here, not null.
			return result;
		}
		try
		{
			parserResult(result, object);
			if (object.has("data"))
			{
				object = object.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(object, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		builder.setLength(0);
		return result;

	}

	public Result<AccountUserBean> getAccountUserBean(boolean isFirst)
	{
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_USERACCOUNT, false));
		builder.append(buildPublicParams());
		// The last two flags are derived from isFirst: true gives (false, true) and false gives
		// (true, false).
		JSONObject object = HttpUtil.getGetData(mContext, builder.toString(), null, !isFirst, isFirst);
		if (object == null)
		{
			return null;
		}
		Result<AccountUserBean> result = new Result<AccountUserBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			result.setData(new Gson().fromJson(object.optString("data"), AccountUserBean.class));
		}
		builder.setLength(0);
		return result;
	}

	public Result<IncomeBean> getIncomeData(boolean get)
	{
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_INCOME, true));
		// The login id comes from VivaApplication.context, not mContext. The flags follow the same
		// pattern as getAccountUserBean, based on get.
		builder.append(Login.getLoginId(VivaApplication.context) + "?");
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getGetData(mContext, builder.toString(), null, !get, get);
		if (object == null)
		{
			return null;
		}
		Result<IncomeBean> result = new Result<IncomeBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			result.setData(new Gson().fromJson(object.optString("data"), IncomeBean.class));
		}
		builder.setLength(0);
		return result;
	}

	public Result<InComeDetailBean> getInComeDetailBean(long nt, long ot, int pageSize, int changeType, boolean income, String order)
	{
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_ACCOUNTCHANGERECORD, false));
		builder.append(buildPublicParams());
		// The key is spelled "pageszie" here. currencytype is sent only when above 0, and
		// ordertype only when non-empty.
		builder.append("&pageszie=");
		builder.append(pageSize);
		if (changeType > 0)
		{
			builder.append("&currencytype=");
			builder.append(changeType);
		}
		if (!StringUtil.isEmpty(order))
		{
			builder.append("&ordertype=");
			builder.append(order);
		}
		builder.append("&recordtype=");
		// income=true sends recordtype -1 and false sends 1. Example: an income view with
		// changeType 0 sends no currencytype and recordtype=-1.
		builder.append(income ? "-1" : "1");
		builder.append("&ot=");
		builder.append(ot);
		builder.append("&nt=");
		builder.append(nt);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<InComeDetailBean> result = new Result<InComeDetailBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			result.setData(new Gson().fromJson(object.optString("data"), InComeDetailBean.class));
		}
		builder.setLength(0);
		return result;
	}

	public Result<OrderBean> getOrder(String orderId)
	{
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_ORDER, false));
		builder.append(buildPublicParams());
		builder.append("&orderid=");
		builder.append(orderId);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<OrderBean> result = new Result<OrderBean>();
		try
		{
			// Parsing sits inside a broad catch, so a Gson failure leaves data unset but keeps
			// code and message.
			parserResult(result, object);
			if (object.has("data"))
			{
				result.setData(new Gson().fromJson(object.optString("data"), OrderBean.class));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		builder.setLength(0);
		return result;
	}

	public Result<PayInfo> getRecharge(GoodsBean goods)
	{
		JSONObject params = new JSONObject();
		try
		{
			// If a put fails, that key is left out, but the request is still sent with whatever
			// keys made it in.
			params.put("paymenttype", goods.getPaymenttype());
			params.put("paymentamount", goods.getPaymentamount());
			params.put("incometype", goods.getIncometype());
			params.put("incomeamount", goods.getIncomeamount());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		HashMap<String, String> header = new HashMap<String, String>();
		// The JSON body is sent with an application/json content type, and the public params stay
		// in the URL.
		header.put("Content-type", "application/json");
		JSONObject object = HttpUtil.getPostData(mContext, HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_RECHARGE, false) + buildPublicParams(),
				params.toString(), header, false);
		if (object == null)
		{
			return null;
		}
		Result<PayInfo> result = new Result<PayInfo>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String value = object.optString("data");
			if (value != null)
			{
				result.setData(new Gson().fromJson(value, PayInfo.class));
			}
		}
		return result;
	}

	public Result<PayInfo> getCurrencyExChange(GoodsBean goods)
	{
		JSONObject params = new JSONObject();
		try
		{
			// Same body as getRecharge, except the payment key is paymentcurrencytype instead of
			// paymenttype.
			params.put("paymentcurrencytype", goods.getPaymentcurrencytype());
			params.put("paymentamount", goods.getPaymentamount());
			params.put("incometype", goods.getIncometype());
			params.put("incomeamount", goods.getIncomeamount());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Content-type", "application/json");
		JSONObject object = HttpUtil.getPostData(mContext, HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_CURRENCYEXCHANGE, false)
				+ buildPublicParams(), params.toString(), header, false);
		if (object == null)
		{
			return null;
		}
		Result<PayInfo> result = new Result<PayInfo>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String value = object.optString("data");
			if (value != null)
			{
				result.setData(new Gson().fromJson(value, PayInfo.class));
			}
		}
		return result;
	}

	public Result<PayInfo> rewardUser(GoodsBean goods)
	{
		JSONObject params = new JSONObject();
		try
		{
			params.put("goodsid", goods.getGoodsid());
			params.put("goodstype", goods.getGoodstype());
			params.put("currencytype", goods.getCurrencytype());
			// paymenttype is sent only when non-zero.
			if (goods.getPaymenttype() != 0)
			{
				params.put("paymenttype", goods.getPaymenttype());
			}
			params.put("paymentamount", goods.getPaymentamount());
			params.put("selluserid", goods.getSelluserid());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Content-type", "application/json");
		JSONObject object = HttpUtil.getPostData(mContext, HttpAddressUtil.instance().getHostUrl(URL_REWARD, false) + buildPublicParams(),
				params.toString(), header, false);
		if (object == null)
		{
			return null;
		}
		Result<PayInfo> result = new Result<PayInfo>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String value = object.optString("data");
			if (value != null)
			{
				result.setData(new Gson().fromJson(value, PayInfo.class));
			}
		}
		return result;
	}

	public Result<RewardUserList> getRewardUserList(String goodsid, int goodstype, int rn, long ot, long nt)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_REWARD_USER_LIST, false));
		builder.append(buildPublicParams());
		builder.append("&goodsid=");
		builder.append(goodsid);
		builder.append("&goodstype=");
		builder.append(goodstype);
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		builder.append("&pagesize=");
		// rn is sent as pagesize.
		builder.append(String.valueOf(rn));
		JSONObject jsonobj = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonobj == null)
		{
			return null;
		}
		Result<RewardUserList> result = new Result<RewardUserList>();
		parserResult(result, jsonobj);
		if (jsonobj.has("data"))
		{
			String data = jsonobj.optString("data");
			if (data != null)
			{
				result.setData(new Gson().fromJson(data, RewardUserList.class));
			}
		}
		builder.setLength(0);
		return result;
	}

	public Result<PersonalInfo> getOrSetPersonalEditInfo(boolean isGet, String nick_name, int sex, String signature, String birthday, String phone,
			String area)
	{
		StringBuilder builder = new StringBuilder();
		// REST form: user/editable_info/<loginId>?<params>. Reads use GET, and updates use PUT
		// with the changed fields in the query.
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_PERSONAL_EDIT_INFO, true));
		builder.append(Login.getLoginId(mContext));
		builder.append("?");
		builder.append(buildPublicParams());
		JSONObject object;
		if (!isGet)
		{
			try
			{
				if (!StringUtil.isEmpty(nick_name))
				{
					builder.append("&nickname=");
					// Free-text fields are UTF-8 encoded, and each field is sent only when set. A
					// sex of -1 means unchanged.
					builder.append(URLEncoder.encode(nick_name, "utf-8"));
				}
				if (sex != -1)
				{
					builder.append("&sex=");
					builder.append(sex);
				}
				if (!StringUtil.isEmpty(signature))
				{
					builder.append("&summary=");
					builder.append(URLEncoder.encode(signature, "utf-8"));
				}
				if (!StringUtil.isEmpty(birthday))
				{
					builder.append("&birthday=");
					builder.append(URLEncoder.encode(birthday.replace("月", "").toString().replace("日", "").toString(), VivaHttpRequest.CHARSET_UTF8));
				}
				// A phone number containing "*" is left out.
				if (!StringUtil.isEmpty(phone) && !phone.contains("*"))
				{
					builder.append("&phone=");
					builder.append(phone);
				}
				if (!StringUtil.isEmpty(area))
				{
					builder.append("&area=");
					builder.append(URLEncoder.encode(area, VivaHttpRequest.CHARSET_UTF8));
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			object = HttpUtil.getPutData(mContext, builder.toString(), null, null, false);
		}
		else
		{
			// Both flags are false on the read path.
			object = HttpUtil.getGetData(mContext, builder.toString(), null, false, false);
		}
		if (object == null)
		{
			return null;
		}
		Result<PersonalInfo> result = new Result<PersonalInfo>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String data = object.optString("data");
			if (data != null)
			{
				result.setData(new Gson().fromJson(data, PersonalInfo.class));
			}
		}
		builder.setLength(0);
		return result;
	}

	public Result getTopicBetOnResult(int topicId, int blueBetAmount, int redBetAmount)
	{
		StringBuilder builder = new StringBuilder();
		StringBuilder builder1 = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_TOPIC_BET_ON, true));
		builder.append(topicId);
		builder.append("?");
		builder.append(buildPublicParams());
		// The topic id is in the path, and the two bet amounts go in the POST body.
		builder1.append("bet_blue_amount=");
		builder1.append(blueBetAmount);
		builder1.append("&bet_red_amount=");
		builder1.append(redBetAmount);
		JSONObject jsonObject = HttpUtil.getPostData(mContext, builder.toString(), builder1.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, jsonObject);
		builder.setLength(0);
		builder1.setLength(0);
		return result;
	}

	public Result<TopicInfo> getTopicList(long ot, long nt)
	{
		StringBuilder builder = new StringBuilder();
		// REST-style host; ot and nt page the list.
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_TOPIC_LIST, true));
		builder.append(buildPublicParams());
		builder.append("&ot=");
		builder.append(ot);
		builder.append("&nt=");
		builder.append(nt);
		JSONObject jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<TopicInfo> result = new Result<TopicInfo>();
		try
		{
			parserResult(result, jsonObject);
			if (jsonObject.has("data"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(jsonObject, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		builder.setLength(0);
		return result;
	}

	/**
	 * 穿戴道具接口
	 * 
	 * @param modId1
	 * @param modId2
	 * @return
	 */
	public Result<String> wearProperty(int modId1, int modId2)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_PROPERTY_WEAR, false));
		builder.append(buildPublicParams());
		// goodids lists the positive ids. Example: (12, 0) gives "&goodids=12", and (12, 34) gives
		// "&goodids=12,34". If neither is positive, an empty goodids is sent.
		if (modId1 > 0 && modId2 > 0)
		{
			builder.append("&goodids=" + modId1 + "," + modId2);
		}
		else if (modId1 > 0)
		{
			builder.append("&goodids=" + modId1);
		}
		else if (modId2 > 0)
		{
			builder.append("&goodids=" + modId2);
		}
		else
		{
			builder.append("&goodids=");
		}

		String type = null;
		String tk = null;
		UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
		if (userInfoModel != null)
		{
			tk = userInfoModel.getTk();
			// "" plus an int is never empty, so type is sent whenever a cached user exists. tk is
			// sent only when the user has one.
			type = "" + userInfoModel.getUser_type();
		}

		if (!TextUtils.isEmpty(type))
		{
			builder.append("&type=" + type);
		}
		if (!TextUtils.isEmpty(tk))
		{
			builder.append("&tk=" + tk);
		}

		JSONObject jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<String> result = new Result<String>();
		try
		{
			parserResult(result, jsonObject);
			if (jsonObject.has("data"))
			{
				result.setData(jsonObject.getString("data"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		builder.setLength(0);
		return result;
	}

	/**
	 * 购买道具
	 * 
	 * @return
	 */
	public Result<String> buyProperty(int modId1, int modId2)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_PROPERTY_BUY, false));
		builder.append(buildPublicParams());
		if (modId1 > 0 && modId2 > 0)
		{
			// Every bought id is also listed in saveids with issave=1. If neither id is positive,
			// none of the three keys is sent.
			builder.append("&goodids=" + modId1 + "," + modId2);
			builder.append("&issave=1");
			builder.append("&saveids=" + modId1 + "," + modId2);
		}
		else if (modId1 > 0)
		{
			builder.append("&goodids=" + modId1);
			builder.append("&issave=1");
			builder.append("&saveids=" + modId1);
		}
		else if (modId2 > 0)
		{
			builder.append("&goodids=" + modId2);
			builder.append("&issave=1");
			builder.append("&saveids=" + modId2);
		}
		String type = null;
		String tk = null;
		UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
		if (userInfoModel != null)
		{
			tk = userInfoModel.getTk();
			type = "" + userInfoModel.getUser_type();
		}

		if (!TextUtils.isEmpty(type))
		{
			builder.append("&type=" + type);
		}
		if (!TextUtils.isEmpty(tk))
		{
			builder.append("&tk=" + tk);
		}
		JSONObject jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<String> result = new Result<String>();
		try
		{
			parserResult(result, jsonObject);
			if (jsonObject.has("data"))
			{
				result.setData(jsonObject.getString("data"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		builder.setLength(0);
		return result;
	}

	public Result<PayInfo> purchaseMagazineOrAlbumSet(GoodsBean goodsBean)
	{
		StringBuilder builder = new StringBuilder();
		// REST form: purchase/<goodstype>/<goodsid>?<params>, with the order fields in a JSON
		// body.
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_PURCHASE, true));
		builder.append(goodsBean.getGoodstype());
		builder.append("/");
		builder.append(goodsBean.getGoodsid());
		builder.append("?");
		builder.append(buildPublicParams());
		JSONObject params = new JSONObject();
		try
		{
			params.put("goodsid", goodsBean.getGoodsid());
			params.put("goodstype", goodsBean.getGoodstype());
			params.put("currencytype", goodsBean.getCurrencytype());
			params.put("paymenttype", goodsBean.getPaymenttype());
			params.put("paymentamount", goodsBean.getPaymentamount());
			params.put("selluserid", goodsBean.getSelluserid());
			// The discount and coupon fields are added only when non-empty.
			if (!StringUtil.isEmpty(goodsBean.getOrderdiscountcurrencytype()))
			{
				params.put("orderdiscountcurrencytype", goodsBean.getOrderdiscountcurrencytype());
			}
			if (!StringUtil.isEmpty(goodsBean.getOrderdiscountamount()))
			{
				params.put("orderdiscountamount", goodsBean.getOrderdiscountamount());
			}
			if (!StringUtil.isEmpty(goodsBean.getCouponid()))
			{
				params.put("couponid", goodsBean.getCouponid());
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Content-type", "application/json");
		JSONObject object = HttpUtil.getPostData(mContext, builder.toString(), params.toString(), header, false);
		// URL, body and reply are all written to the debug log.
		VivaLog.d(TAG, "HTTP_URL="+builder.toString());
		VivaLog.d(TAG, "HTTP_PARAMS="+params.toString());

		if (object == null)
		{
			return null;
		}
		VivaLog.d(TAG, "HTTP_JSON="+object.toString());
		Result<PayInfo> result = new Result<PayInfo>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String value = object.optString("data");
			if (value != null)
			{
				result.setData(new Gson().fromJson(value, PayInfo.class));
			}
		}
		builder.setLength(0);
		return result;
	}

	public Result<DownloadMagVerifyBean> downloadMagVerify(String mag_id)
	{
		StringBuilder builder = new StringBuilder();
		// Builds its host with getHosturlReleaseNew2, then
		// user/<loginId>/download/docs/<mag_id>/verify?.
		builder.append(HttpAddressUtil.getHosturlReleaseNew2(true));
		builder.append("user/");
		builder.append(Login.getLoginId(mContext));
		builder.append("/download/docs/");
		builder.append(mag_id);
		builder.append("/verify?");
		builder.append(buildPublicParams());

		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<DownloadMagVerifyBean> result = new Result<DownloadMagVerifyBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			String value = object.optString("data");
			if (value != null)
			{
				result.setData(new Gson().fromJson(value, DownloadMagVerifyBean.class));
			}
		}
		builder.setLength(0);
		return result;
	}

	public Result<GoldExpBean> getExpGold()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_EXP_GOLD, false));
		builder.append(buildPublicParams());
		String url = builder.toString();
		JSONObject object = HttpUtil.getGetData1(mContext, url, null, false);
		if (object == null)
		{
			return null;
		}
		Result<GoldExpBean> result = new Result<GoldExpBean>();
		parserResult(result, object);
		if (object.has("data"))
		{
			// The reply's "data" text is parsed with Gson into the bean.
			String value = object.optString("data");
			if (value != null)
			{
				result.setData(new Gson().fromJson(value, GoldExpBean.class));
			}
		}
		builder.setLength(0);
		return result;
	}

	/**
	 * 日签投稿
	 * 
	 * @param pic
	 * @param content
	 * @param isContribute
	 * @return
	 */
	public Result submitCalenderSignContribute(String pic, String content, int isContribute)
	{
		StringBuilder builder = new StringBuilder();
		// REST form: daily/signature/<loginId>?<params>, with pic, the encoded content, and the
		// original flag in the body.
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_CALENDER_SIGN_CONTRIBUTE, true));
		builder.append(Login.getLoginId(mContext));
		builder.append("?" + buildPublicParams());
		String url = builder.toString();

		StringBuilder params = new StringBuilder();
		params.append("pic=");
		params.append(pic);
		try
		{
			params.append("&content=");
			// Only content is encoded; pic goes into the body as given.
			params.append(URLEncoder.encode(content, VivaHttpRequest.CHARSET_UTF8));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		params.append("&original=");
		params.append(isContribute);

		JSONObject object = HttpUtil.getPostData(mContext, url, params.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		builder.setLength(0);
		params.setLength(0);
		return result;
	}

	/**
	 * 获取签到列表
	 * 
	 * @param isSelf
	 * @param ot
	 * @param nt
	 * @param limit
	 * @return
	 */
	public Result<DaySignSubmitBean> getDaySignList(int isSelf, long ot, long nt, int limit)
	{
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_DAYSIGN_LIST, true));
		builder.append(Login.getLoginId(mContext));
		builder.append("?");
		builder.append(buildPublicParams());
		builder.append("&personal=");
		// isSelf goes under the key personal; limit goes under size.
		builder.append(isSelf);
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		builder.append("&size=");
		builder.append(limit);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<DaySignSubmitBean> result = new Result<DaySignSubmitBean>();
		parserResult(result, object);
		// Gson runs on "data" whether or not the key is present.
		result.setData(new Gson().fromJson(object.optString("data"), DaySignSubmitBean.class));
		builder.setLength(0);
		return result;
	}

	public Result deleteDaySign(long signId)
	{
		// DELETE on daily/signature/<loginId>/<signId>.
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_CALENDER_SIGN_CONTRIBUTE, true));
		builder.append(Login.getLoginId(mContext));
		builder.append("/");
		builder.append(signId);
		builder.append("?");
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getDeleteData(mContext, builder.toString());
		if (object == null)
		{
			return null;
		}
		Result result = new Result<DaySignSubmitBean>();
		parserResult(result, object);
		return result;
	}

	/**
	 * 动态描述
	 * 
	 * @param id 
	 * @return
	 */
	public Result<TopicBlock> getDynamicDesc(String id)
	{
		// REST form: discovery_dynamic/<id>?; the "data" text is parsed into a TopicBlock.
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_DISCOVERY_DYNAMIC, true));
		builder.append(id);
		builder.append("?");
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<TopicBlock> result = new Result<TopicBlock>();
		parserResult(result, object);
		result.setData(new Gson().fromJson(object.optString("data"), TopicBlock.class));
		return result;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param id 评论id
	 * @param type 评论type
	 * @param oldTime 页码
	 * @param newTime 每页数量
	 * @param commentType 评论类型
	 * @return
	 */
	public Result<ArrayList<CommentBean>> getCommentData(String id, String type, String oldTime, String newTime, int commentType)
	{
		JSONObject jsonObject = null;
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_COMMENT_LIST, false));
		builder.append(buildPublicParams());
		builder.append("&type=");
		builder.append(type);
		builder.append("&id=");
		builder.append(id);
		builder.append("&pageindex=");
		builder.append(oldTime);
		builder.append("&pagesize=");
		builder.append(newTime);
		builder.append("&commentType=");
		builder.append(commentType);
		jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<ArrayList<CommentBean>> result = new Result<ArrayList<CommentBean>>();
		try
		{
			result.setCode(jsonObject.getInt("code"));
			// commentType 3 reads a single CommentBean and returns its commentCardList. Every
			// other type reads "data" as a list of CommentBean.
			if (commentType == 3)
			{
				CommentBean commentBean = new Gson().fromJson(jsonObject.optString("data"), CommentBean.class);
				result.setData(commentBean == null ? null : commentBean.commentCardList);
			}
			else
			{
				result.setData(new Gson().fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<CommentBean>>()
				{
				}.getType()));
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * type=2 杂志类别的品牌列表
	 * type=1 付费专区
	 * type=3 直播列表
	 * type=4 编辑推荐
	 * 
	 * @param id
	 * @param type
	 * @param ot
	 * @param nt
	 * @return
	 */
	public Result<TopicInfo> getMagazineType(String id, int type, long ot, long nt)
	{
		StringBuilder builder = new StringBuilder();
		// type picks the listing. 2 is a category's brand list, 1 the paid area, 3 a category's
		// live list, and 4 an editor recommendation. Example: type 3 with id "7" gives
		// live/category/7/live_list?. Any other type adds no path, so the URL starts with the
		// params.
		if (type == 2)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_MAGAZINE_TYPE, true) + id + "/brand_list?");
		}
		else if (type == 1)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_PAY_ZHUANQU, true) + "?");
		}
		else if (type == 3)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_LIVE_TYPE, true) + id + "/live_list?");
		}
		else if (type == 4)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_EDITOR_RECOMMEND, true) + id + "?");
		}
		builder.append(buildPublicParams());
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		JSONObject jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<TopicInfo> result = new Result<TopicInfo>();

		try
		{

			parserResult(result, jsonObject);
			if (jsonObject.has("data"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(jsonObject, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			VivaLog.w(TAG, e);
		}
		return result;
	}

	public Result<ChannelList> getAllChannelList(boolean isCache)
	{
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(URL_GET_CHANNEL_LIST, true));
		builder.append("?");
		builder.append(buildPublicParams());
		// isCache is passed as getGetData1's last flag.
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, isCache);
		if (object == null)
		{
			return null;
		}
		Result<ChannelList> result = new Result<ChannelList>();
		parserResult(result, object);
		if (object.has("data"))
		{
			object = object.optJSONObject("data");
			if (object != null)
			{
				ChannelList channelList = new ChannelList();
				channelList.parseJson(object);
				result.setData(channelList);
			}
		}
		return result;
	}

	public Result submitMySubChannelList(ArrayList<Subscription> subList, long time)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.getHosturlReleaseNew2(true));
		builder.append("user/");
		builder.append(Login.getLoginId(VivaApplication.getAppContext()));
		builder.append("/channel_order?");
		builder.append(buildPublicParams());
		builder.append("&time=" + time);
		builder.append("&channels=");
		// Ids are joined with commas between them and no trailing comma. Example: ids 3, 8 and 15
		// give "channels=3,8,15", and an empty list gives "channels=". The order is sent with PUT.
		for (int i = 0; i < subList.size(); i++)
		{
			Subscription subscription = subList.get(i);
			if (i != 0)
			{
				builder.append(",");
			}
			builder.append(subscription.getId());
		}
		JSONObject object = HttpUtil.getPutData(mContext, builder.toString(), null, null, false);
		if (object == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, object);
		builder.setLength(0);
		return result;
	}

	/**
	 * 获取上传签名
	 * 
	 * @return
	 */
	public Result<String> getloadSign()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_UPLOAD_SIGN, true));
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<String> result = new Result<String>();
		parserResult(result, object);
		// The signature is the raw "data" string.
		result.setData(object.optString("data"));
		builder.setLength(0);
		return result;
	}

	public Result<Long> uploadVideoMsg(TXUGCPublishTypeDef.TXPublishResult txpResult, String modelId)
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			builder.append("video_id=");
			builder.append(txpResult.videoId);
			if (!StringUtil.isEmpty(txpResult.title))
			{
				builder.append("&title=");
				// Title and desc are URL-encoded before going into the form body.
				builder.append(URLEncoder.encode(txpResult.title, "utf-8"));
			}
			builder.append("&duration=");
			builder.append(txpResult.time);
			builder.append("&head_img=");
			builder.append(txpResult.coverURL);
			builder.append("&video_url=");
			builder.append(txpResult.videoURL);
			if (!StringUtil.isEmpty(txpResult.desc))
			{
				builder.append("&desc=");
				builder.append(URLEncoder.encode(txpResult.desc, "utf-8"));
			}
			// activity is sent only when videoType is neither 0 nor -1. model_id is sent only when
			// non-empty.
			if (txpResult.videoType != 0 && -1 != txpResult.videoType)
			{
				builder.append("&activity=");
				builder.append(String.valueOf(txpResult.videoType));
			}
			if (!StringUtil.isEmpty(modelId))
			{
				builder.append("&model_id=");
				builder.append(modelId);
			}
			// Any exception in this method, including an encoding failure, returns null.
			JSONObject object = HttpUtil.getPostData(mContext,
					HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_POST_CREATE, true) + buildPublicParams(), builder.toString(), null, false);
			if (object == null)
			{
				return null;
			}
			Result<Long> result = new Result<Long>();
			parserResult(result, object);
			result.setData(object.optLong("data"));
			builder.setLength(0);
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取简单短视频实体
	 * 
	 * @param shortVideoId
	 * @return
	 */
	public Result<TopicItem> getSimpleVideoMsg(String shortVideoId)
	{
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_GET_SIMPLE_VIDEO, true));
		builder.append(shortVideoId + "?");
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}

		Result<TopicItem> result = new Result<TopicItem>();
		parserResult(result, object);
		// The item is built from "data" with fixed defaults, and its stype id is set to 27 on
		// every call.
		TopicItem topicItem = new TopicItem(object.optJSONObject("data"), 0, "", "", "", 0, 0);
		topicItem.setStypeid(27);
		result.setData(topicItem);
		builder.setLength(0);
		return result;
	}

	/**
	 * 短视频列表
	 * 
	 * @param listType
	 * @param user_id
	 * @param oldTimeStamp
	 * @param newTimestamp
	 * @return
	 */
	public Result getShortVideoList(int listType, long user_id, long oldTimeStamp, long newTimestamp)
	{
		Result<TopicInfo> result;
		StringBuilder builder = new StringBuilder(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_GET_SHORE_VIDEO_LIST, true));
		// listType picks the path after "video/". 0 gives user/<user_id>/list, 1 gives my_list,
		// and 2 gives user/<loginId>/like_list. Any other value adds nothing before the "?".
		switch (listType)
		{
		case 0:
			builder.append("user/");
			builder.append("" + user_id);
			builder.append("/list");
			break;
		case 1:
			builder.append("my_list");
			break;
		case 2:
			builder.append("user/");
			builder.append("" + Login.getLoginId(VivaApplication.getAppContext()));
			builder.append("/like_list");
			break;
		default:
			break;
		}

		builder.append("?");
		builder.append(buildPublicParams());
		builder.append("&ot=");
		builder.append(String.valueOf(oldTimeStamp));
		builder.append("&nt=");
		builder.append(String.valueOf(newTimestamp));
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		VivaLog.e("HTTP", "ShortVideoList_url=" + builder.toString());
		if (object == null)
		{
			return null;
		}
		VivaLog.e("HTTP", "ShortVideoList_json=" + object.toString());
		result = new Result<TopicInfo>();
		try
		{
			parserResult(result, object);
			if (object.has("data"))
			{
				object = object.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(object, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		builder.setLength(0);
		return result;
	}

	/**
	 * 删除短视频
	 * 
	 * @param shortVideoId
	 * @return
	 */
	public Result<Void> deleteShortVideo(String shortVideoId)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(HttpHelper.URL_GET_SHORE_VIDEO_LIST, true));
		// DELETE on video/<id>?<params>; only code and message come back.
		builder.append(shortVideoId);
		builder.append("?");
		builder.append(buildPublicParams());
		JSONObject object = HttpUtil.getDeleteData(mContext, builder.toString());
		if (object == null)
		{
			return null;
		}
		Result<Void> result = new Result<Void>();
		parserResult(result, object);
		builder.setLength(0);
		return result;
	}

	/**
	 * 获取短视频评论列表
	 * 
	 * @param objId
	 * @param pageSize
	 * @param pageIndex
	 * @param type
	 * @return
	 */
	public Result<ShortVideoCommentListBean> getShortVideoCommentList(long objId, int pageSize, int pageIndex, int type)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.getHosturlReleaseNew2(true));
		// REST form: comment/type/<type>/obj/<objId>/list?, paged by pagesize and pageindex.
		builder.append("comment/type/");
		builder.append(type + "/");
		builder.append("obj/");
		builder.append("" + objId);
		builder.append("/list?");
		builder.append(buildPublicParams());
		builder.append("&pagesize=" + pageSize);
		builder.append("&pageindex=" + pageIndex);
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<ShortVideoCommentListBean> result = new Result<ShortVideoCommentListBean>();
		parserResult(result, object);
		result.setData(new Gson().fromJson(object.optString("data"), ShortVideoCommentListBean.class));
		builder.setLength(0);
		return result;
	}

	/**
	 * 提交短视频评论
	 * 
	 * @param shortVideoCommentBeanUitl
	 * @return
	 */
	public Result<Long> submitShortVideoComment(ShortVideoCommentBeanUitl shortVideoCommentBeanUitl)
	{
		StringBuilder builder = new StringBuilder();
		StringBuilder paramsBuiler = new StringBuilder();
		builder.append(HttpAddressUtil.getHosturlReleaseNew2(true));
		builder.append("comment/type/");
		builder.append(shortVideoCommentBeanUitl.type + "/");
		builder.append("obj/");
		builder.append(shortVideoCommentBeanUitl.shortVideoId + "?");
		builder.append(buildPublicParams());

		// The comment text is encoded; comment_id is added only for replies.
		paramsBuiler.append("content=" + URLEncoder.encode(shortVideoCommentBeanUitl.content));
		if (shortVideoCommentBeanUitl.isRePlay)
		{
			paramsBuiler.append("&comment_id=" + shortVideoCommentBeanUitl.replierCommentID);
		}
		JSONObject object = HttpUtil.getPostData(mContext, builder.toString(), paramsBuiler.toString(), null, false);
		if (object == null)
		{
			return null;
		}
		Result<Long> result = new Result<Long>();
		parserResult(result, object);
		result.setData(object.optLong("data"));
		builder.setLength(0);
		paramsBuiler.setLength(0);
		return result;
	}

	/**
	 * 获取礼物列表
	 * 
	 * @return
	 */
	public Result<LiveGiftListBean> getLiveGiftList(boolean isFirst)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_LIVE_GIFT_LIST, true));
		builder.append("?");
		builder.append(buildPublicParams());
		// isFirst is passed as getGetData1's last flag.
		JSONObject object = HttpUtil.getGetData1(mContext, builder.toString(), null, isFirst);
		if (object == null)
		{
			return null;
		}
		Result<LiveGiftListBean> result = new Result<LiveGiftListBean>();
		parserResult(result, object);
		result.setData(new Gson().fromJson(object.optString("data"), LiveGiftListBean.class));
		builder.setLength(0);
		return result;
	}

	/**
	 * 赠送礼物
	 * 
	 * @return
	 */
	public Result<PayInfo> giveLiveGift(long liveId, long giftId)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(HttpAddressUtil.instance().getHostUrl(URL_GIVE_LIVE_GIFT, true));
		// The gift id is in the path; the sender uid and the live id go in the body.
		builder.append(giftId + "?");
		builder.append(buildPublicParams());
		String param = "uid=" + Login.getLoginId(VivaApplication.getAppContext());
		String param1 = "&obj_id=" + liveId;
		JSONObject object = HttpUtil.getPostData(mContext, builder.toString(), param + param1, null, false);
		if (object == null)
		{
			return null;
		}
		Result<PayInfo> result = new Result<PayInfo>();
		parserResult(result, object);
		result.setData(new Gson().fromJson(object.optString("data"), PayInfo.class));
		builder.setLength(0);
		return result;
	}

	/**
	 * 获取人气王和热门作品
	 * 
	 * @return
	 */
	public Result<TopicInfo> getAcappellaPlayerAndWorksList(long ot, long nt, int type)
	{
		StringBuilder builder = new StringBuilder();
		// type 0 selects hot players, and any other value selects hot works.
		if (type == 0)
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_ACAPPELLA_HOT_PLAYER, true));
			builder.append("?");
			builder.append(buildPublicParams());
		}
		else
		{
			builder.append(HttpAddressUtil.instance().getHostUrl(URL_GET_ACAPPELLA_HOT_WORKS, true));
			builder.append("?");
			builder.append(buildPublicParams());
		}
		builder.append("&ot=");
		builder.append(String.valueOf(ot));
		builder.append("&nt=");
		builder.append(String.valueOf(nt));
		VivaLog.e("VIVA_URL_getAcappellaPlayerAndWorksList:", builder.toString());

		JSONObject jsonObject = HttpUtil.getGetData1(mContext, builder.toString(), null, false);
		if (jsonObject == null)
		{
			return null;
		}
		Result<TopicInfo> result = new Result<TopicInfo>();
		try
		{
			parserResult(result, jsonObject);
			if (jsonObject.has("data"))
			{
				jsonObject = jsonObject.getJSONObject("data");
				TopicInfo topicInfo = new TopicInfo(jsonObject, null, false);
				result.setData(topicInfo);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 投票点赞
	 * 
	 * @param objId
	 * @param type
	 * @param activity
	 * @return
	 */
	public Result getAkblVoteData(String objId, int type, int activity)
	{
		String url = HttpAddressUtil.instance().getHostUrl(URL_POST_AKBL_VOTE, true);
		String param1 = String.valueOf(type);
		String param2 = buildPublicParams();
		String param3 = String.valueOf(activity);
		// POST to activity/vote/obj_type/<type>/obj_id/<objId>?<params>&activity=<activity>, with
		// no body; only code and message come back.
		JSONObject json = HttpUtil.getPostData(mContext, url + "obj_type/" + param1 + "/obj_id/" + objId + "?" + param2 + "&activity=" + param3, null,
				null, false);

		if (json == null)
		{
			return null;
		}
		Result result = new Result();
		parserResult(result, json);
		return result;
	}
}
