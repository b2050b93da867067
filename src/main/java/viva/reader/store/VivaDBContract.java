/*
 * Collects the names that code reading and writing the app's local store must agree on: one
 * content authority, ready-built content Uris for twelve table directories, and nested holder
 * classes whose string constants give each table's directory segment and column names. Each Uri
 * field joins AUTHORITY_URI with a nested class's directory string when the class is first
 * initialized. getTableUri does the same at call time for any table, including the six holders
 * that have no prebuilt Uri. Nothing here opens or queries data; the constants only carry names,
 * so changing a value changes which path or column every user of it reaches.
 */
package viva.reader.store;

import android.net.Uri;

public class VivaDBContract {
	/**
	 * Android routes a content Uri to the provider whose declared authority matches the Uri's
	 * host, so this string must stay equal to the authority the provider is registered with, or
	 * resolving any Uri below fails.
	 */
	public static final String AUTHORITY = "viva.reader.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final Uri USER_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaUser.USER_DIRECTORY);
	public static final Uri COLLECTION_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaCollection.COLLECTION_DIRECTORY);
	public static final Uri UNCOLLECTION_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaUncollection.UNCOLLECTION_DIRECTORY);
	public static final Uri CONTRIBUTE_URI = Uri.withAppendedPath(AUTHORITY_URI,VivaContribute.CONTRIBUTE_DIRECTORY);
	public static final Uri MESSAGE_CENTER_URI = Uri.withAppendedPath(AUTHORITY_URI,VivaMessageCenter.MESSAGE_CENTER_DIRECTORY);
	/**
	 * This Uri and USER_CACHE_SUBSCRIBE_URI point at two directories whose holder classes both
	 * take their columns from SubscribeColumns, so one projection works on either table.
	 */
	public static final Uri USER_SUBSCIBE_URI = Uri.withAppendedPath(AUTHORITY_URI,VivaUserSubscribe.USER_SUBSCIBE_DIRECTORY);
	public static final Uri USER_CACHE_SUBSCRIBE_URI = Uri.withAppendedPath(AUTHORITY_URI,VivaUserCacheSubscribe.USER_CACHE_SUBSCIRBE_DIRECTORY);
	public static final Uri MAGAZINE_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMagazine.USER_MAGAZINE_DIRECTORY);
	public static final Uri MITER_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMiter.USER_MITER_DIRECTORY);
	public static final Uri NEW_MAGAZINE_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMagazineNew.USER_MAGAZINE_NEW_DIRECTORY);
	/**
	 * Both miracle-user Uris take their directory from VivaMiracleUser, so the two tables share
	 * one set of column names and differ only in path segment, viva_miracle_user versus
	 * viva_miracle_user_new.
	 */
	public static final Uri MIRACLE_USER_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMiracleUser.MIRACLE_USER_DIRECTORY);
	public static final Uri MIRACLE_USER_NEW_URI = Uri.withAppendedPath(AUTHORITY_URI, VivaMiracleUser.MIRACLE_USER_NEW_DIRECTORY);
	
	public static final Uri getTableUri(String tableName) {
		return Uri.withAppendedPath(AUTHORITY_URI,tableName);
	}
	
	/**
	 * Inside VivaDBContract, an unqualified BaseColumns means this nested interface, not Android's
	 * class of the same name. None of the table holders here implement it, so _id and ower_id are
	 * reached as BaseColumns._ID and BaseColumns.OWER_ID.
	 */
	public static interface BaseColumns {
		public static final String _ID = "_id";
		public static final String OWER_ID = "ower_id";
	}
	
	/**
	 * Directory and column names for the user table; the private constructor leaves it a pure name
	 * holder. The Java constant name is only a handle and the string value is what reaches
	 * queries, so PERSON_BG addresses the column named password and IS_LIMITED the column named
	 * cur_user.
	 */
	public static final class VivaUser {

		public static final String USER_DIRECTORY = "viva_user";

		public static final String USER_ID = "user_id";

		public static final String PERSON_BG = "password";

		public static final String PHONE_NUMBER = "phone_number";

		public static final String USER_IMAGE = "user_image";

		public static final String NICKNAME = "nickname";

		public static final String TK = "tk";

		public static final String USER_SID = "user_sid";

		public static final String USER_ASSESSTOKEN = "user_assesstoken";
		
		public static final String CURRENCY_RMB = "currency_rmb";
		
		public static final String CURRENCY_VZ = "currency_vz";

		/** 是否是后台同步到此用户 **/
		public static final String IS_SYNC = "isSync";

		/** 是否有效（true:表示 该用户处于登入状态）（false:退出登入状态） */
		public static final String IS_LIMITED = "cur_user";

		/** 用户信息是否更新，true:没有更新，false:更新未同步 **/
		public static final String IS_UPDATE = "is_update";

		public static final String CURRENCY = "currency";

		public static final String LVL = "lvl";

		public static final String EXPERENCE_SCORE = "exp_scores";

		public static final String DOC = "doc";

		public static final String READ_TOTALDAYS = "readTotalDays";

		public static final String READ_CONDAYS = "readConDays";
		
		public static final String TOTAL_HOTCOUNT = "totalHotCount";

		public static final String TODAY_HOTCOUNT = "todayHotCount";
		
		public static final String TOTAL_READCOUNT = "totalReadCount";
		
		public static final String TODAY_READCOUNT = "todayReadCount";
		
		/**
		 * The MITER_UP and MITER_MIDDLE groups each hold the same four fields (type, url, id and
		 * name), and only the prefix in the column string keeps the two groups apart.
		 */
		public static final String MITER_UP_TYPE = "miter_up_type";
		
		public static final String MITER_UP_URL = "miter_up_url";
		
		public static final String MITER_UP_ID = "miter_up_id";
		
		public static final String MITER_UP_NAME = "miter_up_name";
		
		public static final String MITER_MIDDLE_TYPE = "miter_middle_type";

		public static final String MITER_MIDDLE_URL = "miter_middle_url";
		
		public static final String MITER_MIDDLE_ID = "miter_middle_id";
		
		public static final String MITER_MIDDLE_NAME = "miter_middle_name";

		//用户等级
        public static final String USER_GRADE = "user_grade";
        
        public static final String USER_TYPE = "user_type";
        
        public static final String USER_HACOUNT = "user_haCount";
        
        public static final String USER_SMCOUNT = "user_smCount";
        
        public static final String USER_NAME = "user_name";
        
        public static final String USER_TITLE = "user_title";
        
        public static final String USER_COLLECT_COUNT = "user_collect_count";
        
        public static final String USER_SUBCOUNT = "user_sub_count";
        
        public static final String USER_EXPIRES = "user_expires_in";
        
        public static final String USER_IS_SIGNED = "signed";
        
        public static final String IS_RECEIVE_GIFT = "is_receive_gift";
        
        public static final String DEF_HOTCOUNT = "defHotCount";
        
        public static final String DOCS_PROTOCOL_READ = "docs_protocol_read";
        
        public static final String LOGIN_TOKEN = "login_token";
        
        public static final String REFRESH_TOKEN = "refresh_token";
        
        public static final String ROLETYPE = "roletype";
        
        public static final String VIP = "vip";
        
        public static final String SIG_DAYS = "sig_days";
        
        public static final String SHARE_ID = "share_id";
        
        public static final String POPULARIZE = "popularize";

		private VivaUser() {}
	}

	/**
	 * ACTICL_ID has the same string, article_id, as VivaUncollection.ARTICLE_ID, so a selection
	 * written on article_id works against either table.
	 */
	public static final class VivaCollection {
		public static final String COLLECTION_DIRECTORY = "viva_collect";

		//文章id
		public static final String ACTICL_ID = "article_id";

		public static final String STYPE_ID = "stype_id";
		
		//文章原tagid
		public static final String ACTICL_TAGID = "article_tagid";

		public static final String SEND_STATUS = "send_status";
		
		public static final String ACTION = "action";

		/**
		 * The same string user_id serves as the user column in most holders here, so one selection
		 * on user_id can be reused across those tables.
		 */
		public static final String USER_ID = "user_id";

		private VivaCollection() {}
	}

	/**
	 * ARTICLE_ID and ARTICLE_IDD name two separate columns, article_id and article_idd, and are
	 * not interchangeable.
	 */
	public static final class VivaUncollection {
		public static final String UNCOLLECTION_DIRECTORY = "viva_uncollect";

		public static final String ARTICLE_ID = "article_id";

		public static final String ARTICLE_IDD = "article_idd";

		public static final String DELET_ID = "delect_id";

		private VivaUncollection() {}
	}
	
	/**
	 * From the read count onward, each total column is paired with an increment column whose
	 * string ends in _cuntr. The Java names do not follow one pattern (CONTRI_READ_CONTRI,
	 * CONTRI_COMMENT_CONNT), so match a pair by its string value.
	 */
	public static final class VivaContribute {
		public static final String CONTRIBUTE_DIRECTORY = "viva_contribute";

		public static final String USER_ID = "user_id";
		//今日提交
		public static final String CONTRI_TODAY_COUNT = "contribute_today_count";
		//总提交
		public static final String CONTRI_TOTE_COUNT = "contribute_tote_count";
		//总阅读量
		public static final String CONTRI_READ_COUNT = "contribute_read_count";
		//总阅读量增量
		public static final String CONTRI_READ_CONTRI = "contribute_read_cuntr";
		//总热度
		public static final String CONTRI_HEAT_COUNT = "contribute_heat_count";
		//总热度增量
		public static final String CONTRI_HEAT_CUNTR = "contribute_heat_cuntr";
		//总收藏量
		public static final String CONTRI_COLLECT_COUNT = "contribute_collect_count";
		//总收藏量增量
		public static final String CONTRI_COLLECT_CUNTR = "contribute_collect_cuntr";
		//评论量
		public static final String CONTRI_COMMENT_CONNT = "contribute_comment_count";
		//评论量增量
		public static final String CONTRI_COMMENT_CUNTR = "contribute_comment_cuntr";
		//分享数量
		public static final String CONTRI_SHARE_COUNT = "contribute_share_count";
		//分享增量
		public static final String CONTRI_SHARE_CUNTR = "contribute_share_cuntr";

		private VivaContribute() {}
	}
	
	/**
	 * Column names for the message-center table: user_id and type, plus one column per message
	 * attribute.
	 */
	public static final class VivaMessageCenter {
		public static final String MESSAGE_CENTER_DIRECTORY = "viva_message_center";
		
		public static final String USER_ID = "user_id";
		
		public static final String TYPE = "type";
		
		public static final String MESSAGE = "message";
		
		public static final String MESSAGE_TITLE = "message_title";
		
		public static final String MESSAGE_SUBTITLE = "message_subtitle";
		
		public static final String MESSAGE_IMG = "message_img";
		
		public static final String MESSAGE_URL = "message_url";
		
		public static final String MESSAGE_ACTION = "message_action";
		
		public static final String MESSAGE_DESC = "message_desc";
		
		public static final String MESSAGE_TIME = "message_time";

		public static final String MESSAGE_STATUS = "message_status";

		private VivaMessageCenter() {}
	}
	
	/**
	 * Column set shared by six holders below, the two subscribe tables and four Community tables.
	 * They inherit these constants rather than copying them, so renaming one value renames that
	 * column for all six. INDEX and DESC map to index and desc, which are SQL keywords and need
	 * quoting in raw SQL. ID is the plain id column, distinct from BaseColumns._ID.
	 */
	public static interface SubscribeColumns {
		public static final String NAME = "name";
		public static final String USER_ID = "user_id";
		public static final String UID = "uid";
		public static final String TYPE = "type";
		public static final String INDEX = "index";
		public static final String DESC = "desc";
		public static final String IS_SUBSCRIBED = "isSubscribed";
		public static final String SUB_COUNT = "subCount";
		public static final String LAST_UPDATE = "lastUpdate";
		public static final String IS_UPDATED = "isUpdated";
		public static final String LOGO = "logo";
		public static final String CREATE_AT = "createdAt";
		public static final String SPECIAL_TYPE = "specialType";
		public static final String SPECIAL_INDEX = "specialIndex";
		public static final String LOGO_DAY = "logoDay";
		public static final String LOGO_NIGHT = "logoNight";
		public static final String LOGO_BLANK = "logoBlank";
		public static final String COVER = "cover";
		public static final String IS_MARK = "isMark";
		public static final String COVER_URL = "coverUrl";
		public static final String BANNER_SEQUENCE = "bannerSequence";
		public static final String TOP_SEQUENCE = "topSequence";
		public static final String ID = "id";
	}

	/**
	 * Adds only its directory segment, viva_user_sub; every column name comes from
	 * SubscribeColumns, so VivaUserSubscribe.NAME and VivaUserCacheSubscribe.NAME are the same
	 * string.
	 */
	public static final class VivaUserSubscribe implements SubscribeColumns {
		public static final String USER_SUBSCIBE_DIRECTORY = "viva_user_sub";

		private VivaUserSubscribe() {}
	}
	
	public static final class VivaUserCacheSubscribe implements SubscribeColumns {
		public static final String USER_CACHE_SUBSCIRBE_DIRECTORY = "viva_cache_sub";

		private VivaUserCacheSubscribe() {}
	}

	/**
	 * This holder and the three Community_square holders that follow add only a directory string
	 * and have no Uri field in the outer class, so callers build their Uris with getTableUri, for
	 * example getTableUri(USER_COMMUNITY_MASTER_ALL).
	 */
	public static final class Community_master_All implements SubscribeColumns {
		public static final String USER_COMMUNITY_MASTER_ALL = "viva_community_master_all";

		private Community_master_All() {}
	}

	public static final class Community_square_Pinlun implements SubscribeColumns {
		public static final String USER_COMMUNITY_SQUAER_PINLUN = "viva_community_square_pinlun";

		private Community_square_Pinlun() {}
	}

	public static final class Community_square_Huo implements SubscribeColumns {
		public static final String USER_COMMUNITY_SQUAER_HUO = "viva_community_square_huo";

		private Community_square_Huo() {}
	}

	public static final class Community_square_All implements SubscribeColumns {
		public static final String USER_COMMUNITY_SQUAER_ALL = "viva_community_square_all";

		private Community_square_All() {}
	}
	
	/**
	 * Column names for the magazine table, reached through MAGAZINE_URI. Some same-named fields
	 * map to different strings than in VivaMagazineNew: DOWNLOAD_TYPE is down_type here but
	 * download_type there. A constant from one holder therefore cannot stand in for the other's
	 * column.
	 */
	public class VivaMagazine {
		public static final String USER_MAGAZINE_DIRECTORY = "viva_magazine";
		
		public static final String USER_ID = "user_id";
		public static final String ID = "id";
		public static final String CAPTION = "caption";
		public static final String FILE_URL = "file_url";
		public static final String IMG_URL = "img_url";
		public static final String MAG_TIME = "mag_time";
		public static final String DOWNLOAD_STATUS = "download_status";
		public static final String SIZE = "size";
		public static final String DOWNLOAD_SIZE = "download_size";
		public static final String FILE_URI = "file_uri";
		public static final String IMG_URI = "img_uri";
		public static final String FINISH_TIME = "finish_time";
		public static final String DESC = "desc";
		public static final String DOWNALOAD_TIME = "download_time";
		public static final String LASDREAD_TIME = "lastread_time";
		public static final String FILE_SIZE="file_size";
		public static final String BRAND_NAME = "brand_name";
		public static final String BRAND_ID = "brand_id";
		public static final String PAGE_LAST_NUM = "page_last_num ";
		public static final String PAGE_COUNT = "page_count";
		public static final String DOWNLOAD_TYPE = "down_type";
		public static final String REAL_SIZE = "real_size";
        public static final String PV = "pv";
        public static final String GROUP_NAME = "group_name";
        public static final String VMAG_TYPE = "vmag_type";
        public static final String BRAND_PERIOD = "brand_period";
        public static final String NODE_ID = "node_id";
        public static final String NODE_NAME = "node_name";
        public static final String TYPE = "type";

		private VivaMagazine() {}
	}
	
     /**
      * The only holder here with two directory strings, so one set of column names describes both
      * the viva_miracle_user and viva_miracle_user_new tables.
      */
     public static final class VivaMiracleUser{
		
		public static final String MIRACLE_USER_DIRECTORY = "viva_miracle_user";
		
		public static final String MIRACLE_USER_NEW_DIRECTORY = "viva_miracle_user_new";
		
		public static final String USER_ID = "user_id";
		
		public static final String ID = "id";
		
		public static final String NICK_NAME = "nick_name";
		
		public static final String GENDER = "gender";
		
		public static final String ACTIVITY = "activity";
		
		public static final String COMPETITION_TYPE = "competition_type";
		
		public static final String PORTRAIT = "portrait";
		
		public static final String ADDR = "addr";
		
		public static final String GRADE = "grade";
		
		public static final String SCHOOL = "school";
		
		public static final String RANKING = "ranking";
		
		public static final String VOTE_COUNT = "voteCount";
		
		public static final String WORKS = "wroks";

		public static final String DESC = "description";
		
		public static final String BIRTH_DATE = "birth_date";
		
		public static final String STEP = "step";
		
		public static final String SUB_COUNT = "sub_count";
		
		public static final String FANS_COUNT = "fans_count";
		
		public static final String E_MAIL = "e_mail";
		
		public static final String CATEGORY = "category";
		
		public static final String NATION = "nation";
		
		public static final String DEVICETYPE = "devicetype";
		public static final String LOCALIDCARD = "localidcard";
		public static final String IDCARD = "idcard";
		public static final String TUTOR = "tutor";
		public static final String TEL = "tel";
		public static final String TEL_BACKUP = "tel_backup";
		public static final String COMPANY = "company";
		public static final String POSTCODE = "postcode";
		public static final String ROOMTYPE = "roomtype";
		public static final String ID_CARD_FRONT = "id_card_front";
		public static final String ID_CARD_REVERSE = "id_card_reverse";
		
		public static final String SUMMARY = "summary";
		public static final String TICKETTYPE = "tickettype";
		public static final String TICKETNUM = "ticketnum";
		public static final String YESTERDAY_VOTE_COUNT = "yesterday_vote_count";

		private VivaMiracleUser() {}
	}
     
     /**
      * Column names for the miter table, reached through MITER_URI; MITER_IMAGE_URL maps to the
      * column miter_url.
      */
     public class VivaMiter{
    	 public static final String USER_MITER_DIRECTORY = "viva_miter";
    	 
    	 public static final String USER_ID = "user_id";
    		
    	 public static final String MITER_ID = "miter_id";
    	 
    	 public static final String MITER_TYPE = "miter_type";
    	 
    	 public static final String MITER_NAME = "miter_name";
    	 
    	 public static final String MITER_IMAGE_URL = "miter_url";
    	 
    	 public static final String MITER_GOLD = "miter_gold";
    	 
    	 public static final String MITER_IS_BUY = "miter_is_buy";
    	 
    	 public static final String MITER_WEAR = "miter_wear";
    	 
     }
     /**
      * Column names for the viva_magazine_new table, reached through NEW_MAGAZINE_URI. It overlaps
      * VivaMagazine only in part: download_time and desc appear in both, while
      * DOWNLOAD_FILE_LENGTH and FILE_LENGTH are separate columns found only here.
      */
     public static class VivaMagazineNew{
 		public static final String USER_MAGAZINE_NEW_DIRECTORY = "viva_magazine_new";
 		public static final String MSG_STATUS = "msg_status";
 		public static final String DOWNLOAD_TYPE = "download_type";
 		public static final String DOWNLOAD_FILE_LENGTH = "download_file_length";
 		public static final String FILE_LENGTH = "file_length";
 		public static final String STATUS = "status";
 		public static final String USER_ID = "user_id";
 		public static final String ID = "id";
 		public static final String TYPE = "type";
 		public static final String ON_LINE_URL = "on_line_url";
 		public static final String TITLE = "title";
 		public static final String DESC = "desc";
 		public static final String COVER_URL = "cover_url";
 		public static final String DOWNLOAD_TIME = "download_time";

 		private VivaMagazineNew() {}
 	   }
     
     public static final class VivaTopic{
    	 
    	 public static final String TOPIC_DIRECTORY = "viva_topicblock";

 		public static final String USER_ID = "user_id";

 		public static final String ID = "id";

 		public static final String NAME = "name";

 		public static final String TEMPLATE = "template";

 		public static final String COUNT = "count";

 		public static final String MORE = "more";

 		public static final String TIME = "time";

 		private VivaTopic() {}
     }
     
     /**
      * Column names for the hot-article table, also without a prebuilt Uri, so it is reached
      * through getTableUri(HOT_ARTICLE_DIRECTORY). IMG, BIGMIG and MING name three separate
      * columns, img, bigimg and mimg.
      */
     public static final class VivaHotArticle{
    	public static final String HOT_ARTICLE_DIRECTORY = "viva_hotarticle";
 		
 		public static final String BLOCK_ID = "block_id";
 		
 		public static final String ID = "id";
 		
 		public static final String TITLE = "title";
 		
 		public static final String SUBTITLE = "subtitle";
 		
 		public static final String SOURCE = "source";
 		
 		public static final String DESC = "desc";
 		
 		public static final String URL = "url";
 		
 		public static final String IMG = "img";
 		
 		public static final String BIGMIG = "bigimg";
 		
 		public static final String MING = "mimg";
 		
 		public static final String PICCOUNT = "piccount";
         
 		public static final String IMG_WIDTH = "imgwidth";
 		
         public static final String IMG_HEIGHT = "imgheight";

         public static final String STYPE_ID = "stypeid";
         
         public static final String STYPE_NAME = "stypename";
         
         public static final String HOT = "hot";
         
         public static final String TIME = "time";
         
         public static final String STATUS = "status";
         
         public static final String ACTION = "action";
         		
         public static final String TEMPLATE = "template";
         
         public static final String EXT = "ext";
         
         public static final String STAT = "stat";
         		
         public static final String USER_ID = "user_id";

         private VivaHotArticle() {}
    	 
     }

}
