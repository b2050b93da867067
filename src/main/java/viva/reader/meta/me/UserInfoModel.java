/*
 * Holds one user's profile, counters, currency balances and login credentials as a Serializable
 * value object. The no-argument constructor leaves hasParams false. Both JSON constructors set it
 * true and copy counters from a response with strict getters, so a missing or mistyped key throws
 * JSONException and no object is produced. The five-argument constructor also takes sid and two
 * counts from the caller, merges login details from an AuthorizeModel, and saves itself through
 * DAOFactory's user DAO as its last step. The rest is field access, with a few getters and
 * setUser_name normalising values.
 */
package viva.reader.meta.me;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;

public class UserInfoModel implements Serializable {

    /**
     * A fixed serial version lets objects serialized by one build be read by another while the
     * field set stays compatible. Changing this number makes previously serialized objects
     * unreadable.
     */
    private static final long serialVersionUID = 135375684L;

    /**
     * Fields are package-private, so classes in this package can write them without the setters,
     * which skips checks such as the whitespace stripping in setUser_name.
     */
    int id;
    String sid;
    int haCount;
    int smCount;
    String popularize;
    String lvl;
    int currency;
    double currencyRMB;
    double currencyVZ;
    int todayHotCount;
    int totalHotCount;
    int readConDays;
    int readTotalDays;
    String user_name;
    String user_image;
    /**
     * Starts at -1 until a type is assigned. Within this class only the five-argument constructor
     * and setUser_type change it, so objects from the other two constructors keep -1 unless set
     * later.
     */
    int user_type = -1;
    String user_assesstoken;
    long user_expires_in;
    int todayReadCount;
    int totalReadCount;
    int isSync;
    String share_id;
    int user_sub_count;
    int user_collect_count;
    int defHotCount;//默认去热点的数量
    boolean isUpdate;
    /**
     * Starts true and has no setter here, so isHasGiftPacks reports true unless code in this
     * package assigns the field directly.
     */
    boolean hasGiftPacks = true;
    String nickName;
    String loginToken;
    String refreshToken;
    int doc; //需要更新的协议个数
    int docsProtocolRead; // 已读文本协议个数
    int roleType;
    String tk;
    int vip;
    /**
     * False after the no-argument constructor and true after either JSON constructor, so callers
     * can tell an empty object from one filled from a response. setHasParams can still change it
     * afterwards.
     */
    boolean hasParams;

    public UserInfoModel() {
        setHasParams(false);
    }

    /**
     * Reads fourteen keys with getInt, getDouble and getString, which throw JSONException when a
     * key is absent or not convertible. Unlike the five-argument constructor, it takes sid from
     * the JSON, does not read totalReadCount, leaves user_type at -1 and saves nothing.
     */
    public UserInfoModel(JSONObject resObj) throws JSONException {
        setHasParams(true);
        id = resObj.getInt("id");
        haCount = resObj.getInt("haCount");
        smCount = resObj.getInt("smCount");
        currency = resObj.getInt("currency");
        currencyRMB = resObj.getDouble("currencyRMB");
        currencyVZ = resObj.getDouble("currencyVZ");
        todayHotCount = resObj.getInt("todayHotCount");
        totalHotCount = resObj.getInt("totalHotCount");
        readConDays = resObj.getInt("readConDays");
        readTotalDays = resObj.getInt("readTotalDays");
        popularize = resObj.getString("popularize");
        lvl = resObj.getString("lvl");
        sid = resObj.getString("sid");
        todayReadCount = resObj.getInt("todayReadCount");
    }

    /**
     * Fills counters from resObj, then identity from model, then persists. All fourteen JSON reads
     * come before addOrUpdateUser, so a response missing any of those keys throws before anything
     * is stored. A null model fails at getType.
     */
    public UserInfoModel(JSONObject resObj, String sid, AuthorizeModel model, int userSubCount, int defultCount) throws JSONException {
        setHasParams(true);
        id = resObj.getInt("id");
        haCount = resObj.getInt("haCount");
        smCount = resObj.getInt("smCount");
        currency = resObj.getInt("currency");
        currencyRMB = resObj.getDouble("currencyRMB");
        currencyVZ = resObj.getDouble("currencyVZ");
        todayHotCount = resObj.getInt("todayHotCount");
        totalHotCount = resObj.getInt("totalHotCount");
        readConDays = resObj.getInt("readConDays");
        readTotalDays = resObj.getInt("readTotalDays");
        popularize = resObj.getString("popularize");
        lvl = resObj.getString("lvl");
        // Here sid comes from the argument rather than resObj, and defHotCount and user_sub_count
        // are also taken from arguments instead of being read from the JSON.
        this.sid = sid;
        this.defHotCount = defultCount;
        this.user_sub_count = userSubCount;
        todayReadCount = resObj.getInt("todayReadCount");
        totalReadCount = resObj.getInt("totalReadCount");
        user_type = model.getType();
        // Type 1 gets a generated name: the fixed prefix followed by the login id, so an id of
        // 12345 gives the prefix plus 12345. The share_id branch below can still replace this
        // name.
        if (user_type == 1) {
            user_name = "畅读网友" + Login.getLoginId(VivaApplication.getAppContext());
        }
        // When the model has a share id, its token, expiry, name and image are copied over. This
        // replaces user_name even for type 1, and sets it to null if getName returns null.
        if (model.getShare_id() != null) {
            share_id = model.getShare_id();
            user_type = model.getType();
            user_assesstoken = model.getToken();
            user_expires_in = model.getTime();
            user_name = model.getName();
            user_image = model.getImage();
        }
        // Runs last so the stored record holds every value assigned above. Anything the caller
        // sets after construction is missing from the stored copy unless it is saved again.
        DAOFactory.getUserDAO().addOrUpdateUser(this);
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public void setDoc(int doc) {
        this.doc = doc;
    }

    public int getDoc() {
        return doc;
    }

    public int getDocsProtocolRead() {
        return docsProtocolRead;
    }

    public void setDocsProtocolRead(int docsProtocolRead) {
        this.docsProtocolRead = docsProtocolRead;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean isHasGiftPacks() {
        return hasGiftPacks;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getNickName() {
        // Returns an empty string instead of null, as getUser_image also does. getUser_name, by
        // contrast, can return null.
        return nickName == null ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public boolean isHasParams() {
        return hasParams;
    }

    public void setHasParams(boolean hasParams) {
        this.hasParams = hasParams;
    }

    public int getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public int getHaCount() {
        return haCount;
    }

    public int getSmCount() {
        return smCount;
    }

    public String getPopularize() {
        return popularize;
    }

    public String getLvl() {
        return lvl;
    }

    public int getCurrency() {
        return currency;
    }

    public double getCurrencyRMB() {
        return currencyRMB;
    }

    public void setCurrencyRMB(double currencyRMB) {
        this.currencyRMB = currencyRMB;
    }

    public double getCurrencyVZ() {
        return currencyVZ;
    }

    public void setCurrencyVZ(double currencyVZ) {
        this.currencyVZ = currencyVZ;
    }

    public int getTodayHotCount() {
        return todayHotCount;
    }

    public int getTotalHotCount() {
        return totalHotCount;
    }

    public int getReadConDays() {
        return readConDays;
    }

    public int getReadTotalDays() {
        return readTotalDays;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_image() {
        return user_image == null ? "" : user_image;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getUser_assesstoken() {
        return user_assesstoken;
    }

    public long getUser_expires_in() {
        return user_expires_in;
    }

    public int getTodayReadCount() {
        return todayReadCount;
    }

    public int getTotalReadCount() {
        return totalReadCount;
    }

    public int getIsSync() {
        return isSync;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setHaCount(int haCount) {
        this.haCount = haCount;
    }

    public void setSmCount(int smCount) {
        this.smCount = smCount;
    }

    public void setPopularize(String popularize) {
        this.popularize = popularize;
    }

    public void setLvl(String lvl) {
        this.lvl = lvl;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setTodayHotCount(int todayHotCount) {
        this.todayHotCount = todayHotCount;
    }

    public void setTotalHotCount(int totalHotCount) {
        this.totalHotCount = totalHotCount;
    }

    public void setReadConDays(int readConDays) {
        this.readConDays = readConDays;
    }

    public void setReadTotalDays(int readTotalDays) {
        this.readTotalDays = readTotalDays;
    }

    // Empty names are ignored and keep the current value
    public void setUser_name(String user_name) {
        // Removes every whitespace character, including inner ones, so " my name " is stored as
        // "myname".
        if (!TextUtils.isEmpty(user_name)) {
            this.user_name = user_name.replaceAll("\\s", "");
        }
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setUser_assesstoken(String user_assesstoken) {
        this.user_assesstoken = user_assesstoken;
    }

    public void setUser_expires_in(long user_expires_in) {
        this.user_expires_in = user_expires_in;
    }

    public void setTodayReadCount(int todayReadCount) {
        this.todayReadCount = todayReadCount;
    }

    public void setTotalReadCount(int totalReadCount) {
        this.totalReadCount = totalReadCount;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public int getUser_sub_count() {
        return user_sub_count;
    }

    public void setUser_sub_count(int user_sub_count) {
        this.user_sub_count = user_sub_count;
    }

    public int getUser_collect_count() {
        return user_collect_count;
    }

    public void setUser_collect_count(int user_collect_count) {
        this.user_collect_count = user_collect_count;
    }

    public int getDefHotCount() {
        return defHotCount;
    }

    public void setDefHotCount(int defHotCount) {
        this.defHotCount = defHotCount;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    @Override
    public String toString() {
        // Lists every field, including the credential fields user_assesstoken, loginToken,
        // refreshToken and tk, so their values appear wherever this output is printed.
        return "UserInfoModel{" + "id=" + id + ", sid='" + sid + '\'' + ", haCount=" + haCount + ", smCount=" + smCount + ", popularize='" + popularize + '\'' + ", lvl='"
                + lvl + '\'' + ", currency=" + currency + ", currencyRMB=" + currencyRMB + ", currencyVZ=" + currencyVZ + ", todayHotCount=" + todayHotCount
                + ", totalHotCount=" + totalHotCount + ", readConDays=" + readConDays + ", readTotalDays=" + readTotalDays + ", user_name='" + user_name + '\''
                + ", user_image='" + user_image + '\'' + ", user_type=" + user_type + ", user_assesstoken='" + user_assesstoken + '\'' + ", user_expires_in="
                + user_expires_in + ", todayReadCount=" + todayReadCount + ", totalReadCount=" + totalReadCount + ", isSync=" + isSync + ", share_id='" + share_id
                + '\'' + ", user_sub_count=" + user_sub_count + ", user_collect_count=" + user_collect_count + ", defHotCount=" + defHotCount + ", isUpdate=" + isUpdate
                + ", hasGiftPacks=" + hasGiftPacks + ", nickName='" + nickName + '\'' + ", loginToken='" + loginToken + '\'' + ", refreshToken='" + refreshToken + '\''
                + ", doc=" + doc + ", docsProtocolRead=" + docsProtocolRead + ", roleType=" + roleType + ", tk='" + tk + '\'' + ", vip=" + vip + ", hasParams="
                + hasParams + '}';
    }
}
