/*
 * Models one subscription record: its id, type, owner, display order, logos, descriptions and
 * timestamps. Instances come from server JSON, from constructors with fixed ids, from a TopicItem
 * or from parseJson. The JSON constructor and three of the fixed-id constructors also write the
 * object through the subscription DAO, so building one can touch the database. equals treats the
 * triple of id, type and user_id as identity. getDbDesc and setDbDesc let the desc column double
 * as storage for the isVivaCity flag.
 */
package viva.reader.meta.guidance;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;

public class Subscription implements Serializable {
	/**
	 * 135346564
	 */
	private static final long serialVersionUID = 135346564L;
	private long id;
	private int type;

	/**
	 * uid is the owner read from JSON, falling back to the caller's user_id. user_id is the
	 * session uid passed in by the caller, and it, not uid, is what equals compares.
	 */
	private int uid;
	private int subcount;

	private int index; // 显示顺序,根据该字段来显示在需要订阅的列表中的排列位置
	private boolean issubscribed; // 是否订阅
	/**
	 * Public with no accessors; only the tag-selection constructor sets it.
	 */
	public boolean isCompetition;
	private boolean isupdated;
	private boolean ismark;
	private String name;
	private String logo; // 头像Url
	private String desc; //对于订阅频道类型的是此频道的介绍
	private long createdat; // 创建时间，比如在我的订阅中排序使用到的时间
	private long oldTime; // 用于判断聚合刊物是否有人更新
	private long newTime; // 接口响应更新时间
	private long lastUpdate; // 用户读过的最后一个聚合id
	@SuppressWarnings("unused")
	private int user_id; //该字段是是用来保存订阅的session uid值
	private String logoDay;
	private String logoNight;
	private String logoBlank;

	private String cover;
	private String coverUrl;

	// 推荐标签字段
	private int bannerSequence;//顶部美刊展示
	private int topSequence;//底部投票
	
	private int specialType;//专属模块显示分类
	private int specialIndex;//专属模块位置
	/**
	 * fix and def are filled only by parseJson, from keys of the same names; no constructor sets
	 * them.
	 */
	private int fix;
	private int def;
	
	private String logoHotMedia;//热点文章试读图
	private int recoHotMedia;//hot标签推荐头条
	private int tagId;
	
	public void setTagId(int tagId){
		this.tagId=tagId;
	}
	public int getTagId(){
		return tagId;
	}
	public String getLogoHotMedia() {
		return logoHotMedia;
	}
	public void setLogoHotMedia(String logoHotMedia) {
		this.logoHotMedia = logoHotMedia;
	}
	public int getRecoHotMedia() {
		return recoHotMedia;
	}
	public void setRecoHotMedia(int recoHotMedia) {
		this.recoHotMedia = recoHotMedia;
	}
	public int getSpecialType() {
		return specialType;
	}
	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}
	public int getSpecialIndex() {
		return specialIndex;
	}
	public void setSpecialIndex(int specialIndex) {
		this.specialIndex = specialIndex;
	}

	/**
	 * Every exception inside is caught and printed, so a half-filled object can come back with no
	 * signal to the caller. Fields not yet reached keep their Java defaults.
	 */
	public Subscription(JSONObject jsonObject, int user_id, boolean saveinDb) {
		try {
			// Assigned first because the uid fallback below reads it. For example, JSON {"id":7}
			// with user_id 42 yields uid 42.
			this.user_id = user_id;
			id = jsonObject.optInt("id");
			type = jsonObject.optInt("type");
			if (jsonObject.has("uid")) {
			    uid = jsonObject.optInt( "uid" );
			}else {
			    uid = this.user_id;
			}
			issubscribed = jsonObject.optBoolean("isSubscribed");
			isupdated = jsonObject.optBoolean("isUpdated");	
			ismark = jsonObject.optBoolean("isMark");
			name = jsonObject.optString("name");
			subcount = jsonObject.optInt("subCount");
			createdat = jsonObject.optLong("createdAt");
			lastUpdate = jsonObject.optLong("lastUpdate");
			cover = jsonObject.optString("cover");
			coverUrl = jsonObject.optString("coverUrl");
			logo = jsonObject.optString("logo");
			// iconType is written only when the key exists; otherwise it stays 0 from field
			// initialization.
			if(jsonObject.has("iconType")){
			    iconType = jsonObject.optInt("iconType");
			}
			logoDay=jsonObject.optString("logoDay");
			logoNight=jsonObject.optString("logoNight");
			logoBlank=jsonObject.optString("logoBlank");
			desc = jsonObject.optString("desc");
			index = jsonObject.optInt("index");
			bannerSequence = jsonObject.optInt("bannerSequence");
			topSequence = jsonObject.optInt("topSequence");
			
			// These explicit defaults equal what optInt and optString already return for an absent
			// key, so the else branches only make the fallback visible.
			if (jsonObject.has("specialType")) {
				specialType = jsonObject.optInt("specialType");
			}else{
				specialType = 0;
			}
			if (jsonObject.has("specialIndex")) {
				specialIndex = jsonObject.optInt("specialIndex");
			}else{
				specialIndex = 0;
			}
			if (jsonObject.has("isVivaCity")) {
				isVivaCity = jsonObject.optInt("isVivaCity");
			}else{
				isVivaCity = 0;
			}
			// 热点文章试读图和设置
			if (jsonObject.has("logoHotMedia")) {
				logoHotMedia = jsonObject.optString("logoHotMedia");
			}else{
				logoHotMedia = "";
			}
			if (jsonObject.has("recoHotMedia")) {
				recoHotMedia = jsonObject.optInt("recoHotMedia");
			}else{
				recoHotMedia = 0;
			}
			
			/**
			 * 只有已经订阅的数据才存入数据库
			 */
			if (issubscribed&&saveinDb) {
				DAOFactory.getSubscriptionDAO().addSubscription(this,user_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Builds the fixed entry with id -2, type 1 and name 品刊, owned by user_id, and stores it
     * through the DAO during construction.
     */
    public Subscription(int user_id) {
		this.user_id = user_id;
		id=-2;
		type=1;
		this.setId(-2);
		this.setType(1);
		this.uid = this.user_id;
		name = "品刊";
		DAOFactory.getSubscriptionDAO().addSubscription(this,user_id);
	}

	/**
	 * Fixed entry with id -6 and type 1 under a caller-chosen name; it is written to the DAO
	 * immediately.
	 */
	public Subscription(int user_id,String name ) {
        this.user_id = user_id;
        id = -6;
        type = 1;
        this.uid = this.user_id;
        this.name = name;
        DAOFactory.getSubscriptionDAO().addSubscription(this,user_id);
    }
	/**
	 * Type-10 entry whose id is the tag id; the tagId field itself stays 0. It is written to the
	 * DAO immediately.
	 */
	public Subscription(int user_id,String name , int tagId){
	    this.user_id = user_id;
	    id = tagId;
        type = 10;
        this.uid = this.user_id;
        this.name = name;
        DAOFactory.getSubscriptionDAO().addSubscription(this,user_id);
	}

	/**
	 * 用于feed/topic接口返回数据时构造专题
	 * 
	 * @param type
	 * @param name
	 * @param id
	 * @param uid
	 */
	public Subscription( int type, String name, long id, int uid ) {
	    this.type = type;
		this.name = name;
		this.id = id;
		this.uid = uid;
	}
	
	//用于构造标签选择页面
	public Subscription(int type,String name, int id, boolean iscompetition) {
		this.type = type;
		this.name = name;
		this.id = id;
		this.uid = Login.getLoginId(VivaApplication.getAppContext());
		this.isCompetition = iscompetition;
	}
	
	/**
	 * Always type 1 with isStudentHome set true and uid taken from the current login id. There is
	 * no database write.
	 */
	public Subscription(long id,String name, int tagId) {
		this.id = id;
		this.name = name;
		this.tagId=tagId;
		this.type = 1;
		this.uid = Login.getLoginId(VivaApplication.getAppContext());
		this.isStudentHome=true;
	}
	
	/**
	 * Public flag; the (id, name, tagId) constructor is the only code here that sets it.
	 */
	public boolean isStudentHome;
	
	public Subscription() {
	}

	/**
	 * Overwrites only id, name, fix and def and leaves every other field as it was. This lets it
	 * fill an instance made by the empty constructor or refresh an existing one.
	 */
	public void parseJson(JSONObject object){
		id = object.optLong("id");
		name = object.optString("name");
		fix = object.optInt("fix");
		def = object.optInt("def");
	}
	
	/**
	 * Converts a topic item into a type-10 entry for the current user. uid and user_id both come
	 * from the application's user, the item's checked state becomes issubscribed, and its title
	 * and image fill name and coverUrl. It is not saved to the DAO.
	 */
	public Subscription( TopicItem item ) {
        id = item.getId();
        type = 10;
        uid = VivaApplication.getUser( VivaApplication.getAppContext() ).getUid();
        user_id = VivaApplication.getUser( VivaApplication.getAppContext() ).getUid();
        subcount = item.getSubCount();
        issubscribed =  item.isChecked();
        name =  item.getTitle();
        coverUrl = item.getImg();
    }
	
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof Subscription){
			Subscription sub = (Subscription) o;
			if(sub.getId()==this.id&&sub.getType()==this.type&&sub.getUser_id()==this.user_id){
				return true;
			}
		}
		return false;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUid( int uid ) {
        this.uid = uid;
    }

	public int getSubcount() {
		return subcount;
	}

	public void setSubcount(int subcount) {
		this.subcount = subcount;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getLogoBlank() {
		return logoBlank;
	}

	public void setLogoBlank(String logoBlank) {
		this.logoBlank = logoBlank;
	}

	public long getCreatedat() {
		return createdat;
	}

	public void setCreatedat(long createdat) {
		this.createdat = createdat;
	}

	public boolean isIssubscribed() {
		return issubscribed;
	}

	public void setIssubscribed(boolean issubscribed) {
		this.issubscribed = issubscribed;
	}

	public boolean isIsupdated() {
		return isupdated;
	}

	public void setIsupdated(boolean isupdated) {
		this.isupdated = isupdated;
	}

	public boolean isIsmark() {
		return ismark;
	}

	public void setIsmark(boolean ismark) {
		this.ismark = ismark;
	}

	public int getIconType() {
	    return iconType;
	}

	public void setIconType( int iconType ) {
        this.iconType = iconType;
    }

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Returns the marker string instead of the real description when isVivaCity is 1, so the
	 * stored desc column carries the flag; setDbDesc reads it back.
	 */
	public String getDbDesc(){
		if (isVivaCity == 1) {
			return "ChangDuChengShi";
		}else{
			return desc;
		}
	}
	
	/**
	 * The marker sets isVivaCity to 1 but desc keeps the marker text. Any other value is stored
	 * unchanged and does not clear a flag already set. Example: isVivaCity 1 with desc "abc"
	 * stores the marker, and reading it back gives isVivaCity 1 and desc equal to the marker.
	 */
	public void setDbDesc(String desc){
		if (desc != null && "ChangDuChengShi".equals(desc)) {
			setIsVivaCity(1);
		}
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public long getOldTime() {
		return oldTime;
	}

	public void setOldTime(long oldTime) {
		this.oldTime = oldTime;
	}

	public long getNewTime() {
		return newTime;
	}

	public void setNewTime(long newTime) {
		this.newTime = newTime;
	}

	public String getLogoNight() {
		return logoNight;
	}

	public void setLogoNight(String logoNight) {
		this.logoNight = logoNight;
	}

	public String getLogoDay() {
		return logoDay;
	}

	public void setLogoDay(String logoDay) {
		this.logoDay = logoDay;
	}
	
	public int getBannerSequence() {
		return bannerSequence;
	}

	public void setBannerSequence(int bannerSequence) {
		this.bannerSequence = bannerSequence;
	}

	public int getTopSequence() {
		return topSequence;
	}

	public void setTopSequence(int topSequence) {
		this.topSequence = topSequence;
	}


	/**
	 * Leaves out logoHotMedia, recoHotMedia, tagId, fix, def, iconType, corner, tagIndex and the
	 * two public flags, so the output is not a full dump.
	 */
	@Override
	public String toString() {
		return "Subscription [id=" + id + ", type=" + type + ", uid=" + uid
				+ ", subcount=" + subcount + ", index=" + index
				+ ", issubscribed=" + issubscribed + ", isupdated=" + isupdated
				+ ", ismark=" + ismark + ", name=" + name + ", logo=" + logo
				+ ", desc=" + desc + ", createdat=" + createdat + ", oldTime="
				+ oldTime + ", newTime=" + newTime + ", lastUpdate="
				+ lastUpdate + ", logoDay=" + logoDay + ", logoNight="
				+ logoNight + ", logoBlank=" + logoBlank + ", cover=" + cover
				+ ", coverUrl=" + coverUrl + ", bannerSequence="
				+ bannerSequence + ", topSequence=" + topSequence
				+ ", user_id=" + user_id + ", isVivaCity=" + isVivaCity
				+ ", specialType=" + specialType + ", specialIndex="
				+ specialIndex + ", mCitiesPos=" + mCitiesPos + "]";
	}

	/**
	 * Integer flag, 1 meaning set; it is filled from the JSON key isVivaCity or by setDbDesc.
	 */
	private int isVivaCity;//表示是否是长度城市
	
	public int getIsVivaCity() {
		return isVivaCity;
	}

	public void setIsVivaCity(int isVivaCity) {
		this.isVivaCity = isVivaCity;
	}

    private int iconType;
	
    /** 用于频道热点（长度城市位置）*/
	int mCitiesPos;
	public void setCitiesPos(int citiesPos){
		this.mCitiesPos = citiesPos;
	}
	public int getCitiesPos(){
		return mCitiesPos;
	}
    
    /**
     * corner and tagIndex are never set by a constructor or parseJson; they hold 0 until their
     * setters run.
     */
    private int corner;
    
    public int getCorner() {
        return corner;
    }

    public void setCorner( int corner ) {
        this.corner = corner;
    }

    private int tagIndex;
    
    public void setTagIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }
    
    public int getTagIndex() {
        return tagIndex;
    }

	public int getFix() {
		return fix;
	}

	public void setFix(int fix) {
		this.fix = fix;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}
    
}
