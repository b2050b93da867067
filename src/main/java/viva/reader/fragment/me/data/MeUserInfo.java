/*
 * Holds one user's profile, parsed from a JSON answer for either the signed-in user or another
 * user. The JSON constructor allocates the two prop slots and hands the object to one of two
 * parsers chosen by isOwner. It then reads an optional banner from the top level, whichever parser
 * ran. Fields that a layout does not read keep their Java defaults. So the currency, sign-in and
 * isLimited data exist only for the own profile, while isFriend and userType exist only for other
 * users.
 */
package viva.reader.fragment.me.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicBlock;

/**
 * Public fields have no accessors and are read and written directly; private ones go through
 * getters and setters, and only getSummary changes the stored value on the way out.
 */
public class MeUserInfo implements Serializable{

    /**VIP 值*/
    public static final int VIP_VUALUE = 1;
    /**
     * Read with optLong in both layouts, so a missing or non-numeric uid gives 0.
     */
    private long uid;
    // 以下是用户登录的信息
    public int mType;       //用户的身份
    /**
     * mCurrency, the two currency amounts, mSignin, mExperence, popularize, mIsSigned and
     * isLimited are read only by the own-profile parser, so for another user they keep 0, 0.0,
     * false or null.
     */
    public int mCurrency;   //账户
    public double currencyRMB; //V币
    public double currencyVZ; //薇币
    public int mSignin;     //连续签到次数
    /**
     * Read from the "experience" key.
     */
    public int mExperence;  //用户经验值
    /**
     * Read from "headIcon"; for another user it comes from the nested "user" object when one
     * exists.
     */
    public String mImgUrl;  //用户头像
    public int mLevel;      //用户等级
    public String mTitle;    //称号
    public String mNickname; //获取昵称
    public String popularize;
    public boolean mIsSigned;   //用户签到
    /**
     * Both constructors allocate mUpper and mMiddle, and the parsers only overwrite their fields,
     * so after construction neither slot is null unless another class assigns the public field.
     */
    public PropertyItemBean mUpper; // 用户使用的上层道具
    public PropertyItemBean mMiddle; // 用户使用的中层道具
    /**
     * Set only for another user, from the top-level "friends" key, even when identity fields come
     * from the nested "user" object.
     */
    public int isFriend; // 是否是好友
    public int isLimited;//用户决定是否可以去到一些沟通页面,0为不可去，1为可去
    /**
     * Read from the top-level "background" key in both layouts.
     */
    public String mBgUrl;  // 背景图
    /**
     * Set only by the other-user parser, from the identity object (nested "user" or top level);
     * the own profile leaves it 0.
     */
    private int userType;
    // 订阅数
    private int subscribeCount;
    // 被订阅数
    private int readerCount;
    // 性别
    private int sex;
    // 关注
    private int subscribe;
    // 个人介绍
    private String summary;
    // 文章数
    private int articleCount;
    // 集锦数
    private int articleGatherCount;
    // 动态数
    private int dynamicCount;
    // 文章
    private String article;
    // 文章链接
    private String articleUrl;
    // 集锦
    private String articleGather;
    // 集锦链接
    private String articleGatherUrl;
    // 晒单
    private String magazine;
    // 晒单链接
    private String magazineUrl;
    // 评论
    private String comment;
    // 个人主页分享链接
    private String shareUrl;
    //账户描述
    private String accountText;
    //vip描述
    private String vipText;
    //成就描述
    private String achievementText;
    //V币描述
    private String freeFlowText;

    /** VIP状态
     * 用户vip状态。0：否，1：是
     * */
    public int vip;
    /** VIP过期时间 */
    public String vipExpire;

    /** 支付类型*/
    public int vipPaymentType;

    /** '支付币种类型，1=RMB，2=V币'*/
    public int vipCurrencyType ;

    /** VIP价格管理信息*/
    public VipPrice vipPrice;

    /** 用户角色类型 */
    public int roleType;

    /**
     * Filled by the JSON constructor only when a "banner" object is present, otherwise null.
     */
    private TopicBlock banner;


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
    
    public int getUserType() {
        return userType;
    }
    
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public int getReaderCount() {
        return readerCount;
    }

    public void setReaderCount(int readerCount) {
        this.readerCount = readerCount;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Turns a null summary into an empty string; the parsers use optString, which gives an empty
     * string for a missing key, so null appears only via the no-arg constructor or
     * setSummary(null).
     */
    public String getSummary() {
        return summary==null?"":summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public int getArticleGatherCount() {
        return articleGatherCount;
    }

    public void setArticleGatherCount(int articleGatherCount) {
        this.articleGatherCount = articleGatherCount;
    }

    public int getDynamicCount() {
        return dynamicCount;
    }

    public void setDynamicCount(int dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getArticleGather() {
        return articleGather;
    }

    public void setArticleGather(String articleGather) {
        this.articleGather = articleGather;
    }

    public String getArticleGatherUrl() {
        return articleGatherUrl;
    }

    public void setArticleGatherUrl(String articleGatherUrl) {
        this.articleGatherUrl = articleGatherUrl;
    }

    public String getMagazine() {
        return magazine;
    }

    public void setMagazine(String magazine) {
        this.magazine = magazine;
    }

    public String getMagazineUrl() {
        return magazineUrl;
    }

    public void setMagazineUrl(String magazineUrl) {
        this.magazineUrl = magazineUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAccountText() {
        return accountText;
    }
    public void setAccountText(String accountText) {
        this.accountText = accountText;
    }
    public String getAchievementText() {
        return achievementText;
    }
    public void setAchievementText(String achievementText) {
        this.achievementText = achievementText;
    }
    public String getFreeFlowText() {
        return freeFlowText;
    }
    public void setFreeFlowText(String freeFlowText) {
        this.freeFlowText = freeFlowText;
    }

    /**
     * There is no setter, so this returns whatever the JSON constructor built, or null; callers
     * must handle null.
     */
    public TopicBlock getBanner ()
    {
        return banner;
    }

    /**
     * Example: vip 1 gives true, while vip 0 or 2 gives false.
     */
    public boolean isVip(){
        return this.vip == VIP_VUALUE;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(String vipExpire) {
        this.vipExpire = vipExpire;
    }

    public int getVipPaymentType() {
        return vipPaymentType;
    }

    public void setVipPaymentType(int vipPaymentType) {
        this.vipPaymentType = vipPaymentType;
    }

    public int getVipCurrencyType() {
        return vipCurrencyType;
    }

    public void setVipCurrencyType(int vipCurrencyType) {
        this.vipCurrencyType = vipCurrencyType;
    }

    public String getVipText() {
        return vipText;
    }

    public void setVipText(String vipText) {
        this.vipText = vipText;
    }

    public VipPrice getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(VipPrice vipPrice) {
        this.vipPrice = vipPrice;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    /**
     * Leaves every field at its Java default except the two prop slots, which are allocated so
     * later code can write into mUpper and mMiddle without a null check.
     */
    public MeUserInfo() {
        mUpper = new PropertyItemBean();
        mMiddle = new PropertyItemBean();
    }

    /**
     * isOwner picks the layout: true reads every field from the top level, false reads identity
     * fields from a nested "user" object when the answer has one. The props must exist before
     * either parser runs, because both write into them.
     */
    public MeUserInfo(JSONObject json, boolean isOwner) {
        mUpper = new PropertyItemBean();
        mMiddle = new PropertyItemBean();
        if (isOwner) {
            setMeUserInfo(json);
        } else {
            setOtherUserInfo(json);
        }

        // Looked up only in the top-level object, never in a nested "user" object, and only after
        // the chosen parser has finished.
        JSONObject jsonObj =json.optJSONObject("banner");
        if(jsonObj != null){
            banner = new TopicBlock(jsonObj,null);
        }
    }
    
    /**
     * Own-profile layout. optX gives 0, false or an empty string for a missing key, and optDouble
     * gives NaN for a missing key. A missing props array "props" is read as an empty one.
     */
    private void setMeUserInfo(JSONObject json) {
        // Every key here is read from the top level of the answer; only vipPrice and the props
        // array come from nested values.
        uid = json.optLong("uid");
        mType = json.optInt("status");
        mCurrency = json.optInt("currency");
        currencyRMB = json.optDouble("currencyRMB");
        currencyVZ = json.optDouble("currencyVZ");
        mSignin = json.optInt("signin");
        mExperence = json.optInt("experience");
        mImgUrl = json.optString("headIcon");
        mLevel = json.optInt("lvl");
        mTitle = json.optString("title");
        mNickname = json.optString("nickName");   
        mIsSigned = json.optBoolean("isSigned");
        popularize = json.optString("popularize");
        isLimited = json.optInt("isLimited");
        mBgUrl = json.optString("background");
        
        subscribeCount = json.optInt("subscribeCount");
        readerCount = json.optInt("readerCount");
        sex = json.optInt("sex");
        subscribe = json.optInt("subscribe");
        summary = json.optString("summary");
        articleCount = json.optInt("articleCount");
        articleGatherCount = json.optInt("articleGatherCount");
        dynamicCount = json.optInt("dynamicCount");
        article = json.optString("article");
        articleUrl = json.optString("articleUrl");
        articleGather = json.optString("articleGather");
        articleGatherUrl = json.optString("articleGatherUrl");
        magazine = json.optString("magazine");
        magazineUrl = json.optString("magazineUrl");
        comment = json.optString("comment");
        shareUrl = json.optString("shareUrl");
        // VIP status, expiry, payment type, currency type and roleType use the same keys in both
        // parsers.
        vip=json.optInt("vip");
        vipExpire=json.optString("vipExpire");
        vipPaymentType=json.optInt("vipPaymentType");
        vipCurrencyType=json.optInt("vipCurrencyType");
        roleType = json.optInt("roleType");
        accountText=json.optString("accountText");
        vipText =json.optString("vipText");
        achievementText=json.optString("achievementText");
        freeFlowText =json.optString("freeFlowText");
        vipText =json.optString("vipText");
        // vipPrice is created only when a "vipPrice" object exists; otherwise the field stays null
        // for an object built by this constructor, and each price field again uses optX, so
        // missing keys give 0 or an empty string.
        JSONObject priceobj = json.optJSONObject("vipPrice");
        if(priceobj != null){
            vipPrice = new VipPrice();
            vipPrice.addDays = priceobj.optInt("addDays");
            vipPrice.addVz = priceobj.optString("addVz");
            vipPrice.autoRenew = priceobj.optInt("autoRenew");
            vipPrice.days = priceobj.optInt("days");
            vipPrice.description = priceobj.optString("description");
            vipPrice.id = priceobj.optInt("id");
            vipPrice.memberType = priceobj.optString("memberType");
            vipPrice.name = priceobj.optString("name");
            vipPrice.price = priceobj.optString("price");
            vipPrice.priceVz = priceobj.optString("priceVz");
            vipPrice.type = priceobj.optInt("type");
        }

        JSONArray jsonArray = json.optJSONArray("props");
        // Length picks the branch below: 0, or more than 2, fills neither slot, so both keep the
        // empty values set next; 1 or 2 fills them.
        int propslength = jsonArray == null ? 0 : jsonArray.length();
        // Both slots are cleared first, so a slot the array does not fill reads as empty id, name
        // and image with type 0.
        mUpper.mPropertyId = "";
        mUpper.mName = "";
        mUpper.mImageUrl = "";
        mUpper.mType = 0;
        mMiddle.mPropertyId = "";
        mMiddle.mName = "";
        mMiddle.mImageUrl = "";
        mMiddle.mType = 0;
        // With one prop, its type picks the slot: type 1 goes to mUpper, and any other type, for
        // example 2 or a missing type read as 0, goes to mMiddle while mUpper stays empty.
        if (propslength == 1) {
            JSONObject jsonObj_0 = jsonArray.optJSONObject(0);
            if(jsonObj_0.optInt("type") == 1){
                // The id is stored as a string by concatenation, so a missing id becomes "0".
                mUpper.mPropertyId = "" + jsonObj_0.optInt("id");
                mUpper.mName = jsonObj_0.optString("name");
                mUpper.mImageUrl = jsonObj_0.optString("image");
                mUpper.mType = jsonObj_0.optInt("type");
            }else{
                mMiddle.mPropertyId = ""+ jsonObj_0.optInt("id");
                mMiddle.mName = jsonObj_0.optString("name");
                mMiddle.mImageUrl = jsonObj_0.optString("image");
                mMiddle.mType = jsonObj_0.optInt("type");
            }
            
        } else if(propslength == 2) {
            JSONObject jsonObj = jsonArray.optJSONObject(0);
            mUpper.mPropertyId = "" + jsonObj.optInt("id");
            mUpper.mName = jsonObj.optString("name");
            mUpper.mImageUrl = jsonObj.optString("image");
            mUpper.mType = jsonObj.optInt("type");
            
            jsonObj = jsonArray.optJSONObject(1);
            mMiddle.mPropertyId = "" + jsonObj.optInt("id");
            mMiddle.mName = jsonObj.optString("name");
            mMiddle.mImageUrl = jsonObj.optString("image");
            mMiddle.mType = jsonObj.optInt("type");
        }
        
    }
    
    /**
     * Other-user layout. Identity fields come from the nested "user" object, or from the top level
     * when the answer has none; without a "goods" array no prop is set. Counters, VIP data and
     * background come from the top level. The prop name is not filled here, and the image key is
     * "img", not "image".
     */
    private void setOtherUserInfo(JSONObject json) {
        // When the answer has a "user" key, uid, nickname, level, icon, title, status, userType
        // and the goods array are read from it; every other key below still comes from the
        // top-level json.
        JSONObject jsonObj = json.has("user") ? json.optJSONObject("user") : json;
        uid = jsonObj.optLong("uid");
        mNickname = jsonObj.optString("nickName"); 
        mLevel = jsonObj.optInt("lvl");
        mImgUrl = jsonObj.optString("headIcon");
        mTitle = jsonObj.optString("title");
        mType = jsonObj.optInt("status");
        userType = jsonObj.optInt("userType");
        // Read from json, not jsonObj, so the friend flag and background stay at the top level
        // even for a nested user.
        isFriend = json.optInt("friends");    
        mBgUrl = json.optString("background");
        
        // Same counter, link and summary keys as the own-profile parser, all from the top level.
        subscribeCount = json.optInt("subscribeCount");
        readerCount = json.optInt("readerCount");
        sex = json.optInt("sex");
        subscribe = json.optInt("subscribe");
        summary = json.optString("summary");
        articleCount = json.optInt("articleCount");
        articleGatherCount = json.optInt("articleGatherCount");
        dynamicCount = json.optInt("dynamicCount");
        article = json.optString("article");
        articleUrl = json.optString("articleUrl");
        articleGather = json.optString("articleGather");
        articleGatherUrl = json.optString("articleGatherUrl");
        magazine = json.optString("magazine");
        magazineUrl = json.optString("magazineUrl");
        comment = json.optString("comment");
        shareUrl = json.optString("shareUrl");
        vip=json.optInt("vip");
        vipExpire=json.optString("vipExpire");
        vipPaymentType=json.optInt("vipPaymentType");
        vipCurrencyType=json.optInt("vipCurrencyType");
        roleType = json.optInt("roleType");
        // Same vipPrice handling as the own-profile parser: built only when the object exists,
        // otherwise left null.
        JSONObject priceobj = json.optJSONObject("vipPrice");
        if(priceobj != null){
            vipPrice = new VipPrice();
            vipPrice.addDays = priceobj.optInt("addDays");
            vipPrice.addVz = priceobj.optString("addVz");
            vipPrice.autoRenew = priceobj.optInt("autoRenew");
            vipPrice.days = priceobj.optInt("days");
            vipPrice.description = priceobj.optString("description");
            vipPrice.id = priceobj.optInt("id");
            vipPrice.memberType = priceobj.optString("memberType");
            vipPrice.name = priceobj.optString("name");
            vipPrice.price = priceobj.optString("price");
            vipPrice.priceVz = priceobj.optString("priceVz");
            vipPrice.type = priceobj.optInt("type");
        }

        // Read from jsonObj, so for a nested answer a top-level "goods" array is ignored.
        JSONArray jsonArray = jsonObj.optJSONArray("goods");
        // Case 2 has no break and falls into case 1: two goods fill mMiddle from index 1, then
        // mUpper from index 0. One good fills only mUpper and leaves mMiddle as the constructor
        // made it. Zero goods, or three and more, reach default and clear both slots.
        switch (jsonArray == null ? 0 : jsonArray.length()) { // 获取道具的个数
            case 2:
                // Reusing jsonObj is harmless here because all identity fields were already read
                // from it.
                jsonObj = jsonArray.optJSONObject(1);
                mMiddle.mPropertyId = "" + jsonObj.optInt("id");
                mMiddle.mImageUrl = jsonObj.optString("img");
                mMiddle.mType = jsonObj.optInt("type");

            case 1:
                jsonObj = jsonArray.optJSONObject(0);
                mUpper.mPropertyId = "" + jsonObj.optInt("id");
                mUpper.mImageUrl = jsonObj.optString("img");
                mUpper.mType = jsonObj.optInt("type");
                break;
 
            // Example: a goods array of length 3 lands here, so none of its entries is kept.
            default:
                mUpper.mPropertyId = "";
                mUpper.mName = "";
                mUpper.mImageUrl = "";
                mUpper.mType = 0;
                mMiddle.mPropertyId = "";
                mMiddle.mName = "";
                mMiddle.mImageUrl = "";
                mMiddle.mType = 0;
                break;
        }
    }

    @Override
    public String toString() {
        // Nested props, vipPrice and banner print through their own toString, and a null vipPrice
        // or banner prints as null.
        return "MeUserInfo{" +
                "uid=" + uid +
                ", mType=" + mType +
                ", mCurrency=" + mCurrency +
                ", currencyRMB=" + currencyRMB +
                ", currencyVZ=" + currencyVZ +
                ", mSignin=" + mSignin +
                ", mExperence=" + mExperence +
                ", mImgUrl='" + mImgUrl + '\'' +
                ", mLevel=" + mLevel +
                ", mTitle='" + mTitle + '\'' +
                ", mNickname='" + mNickname + '\'' +
                ", popularize='" + popularize + '\'' +
                ", mIsSigned=" + mIsSigned +
                ", mUpper=" + mUpper +
                ", mMiddle=" + mMiddle +
                ", isFriend=" + isFriend +
                ", isLimited=" + isLimited +
                ", mBgUrl='" + mBgUrl + '\'' +
                ", userType=" + userType +
                ", subscribeCount=" + subscribeCount +
                ", readerCount=" + readerCount +
                ", sex=" + sex +
                ", subscribe=" + subscribe +
                ", summary='" + summary + '\'' +
                ", articleCount=" + articleCount +
                ", articleGatherCount=" + articleGatherCount +
                ", dynamicCount=" + dynamicCount +
                ", article='" + article + '\'' +
                ", articleUrl='" + articleUrl + '\'' +
                ", articleGather='" + articleGather + '\'' +
                ", articleGatherUrl='" + articleGatherUrl + '\'' +
                ", magazine='" + magazine + '\'' +
                ", magazineUrl='" + magazineUrl + '\'' +
                ", comment='" + comment + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", accountText='" + accountText + '\'' +
                ", vipText='" + vipText + '\'' +
                ", achievementText='" + achievementText + '\'' +
                ", freeFlowText='" + freeFlowText + '\'' +
                ", vip=" + vip +
                ", vipExpire='" + vipExpire + '\'' +
                ", vipPaymentType=" + vipPaymentType +
                ", vipCurrencyType=" + vipCurrencyType +
                ", vipPrice=" + vipPrice +
                ", roleType=" + roleType +
                ", banner=" + banner +
                '}';
    }
}
