/*
 * Serializable data holder for one user's entry in an activity: profile, vote and fan counts,
 * sign-up details, courses and ticket or room values. Every field is public, so callers can read
 * or write it directly as well as through the getters and setters. Most String getters return ""
 * in place of null. The getters from getSchool on, and getPosters and getCourses, return the raw
 * value, which can be null. The int status fields are read as codes whose meanings are given in
 * the field comments, and activityEnd() is the only method that interprets one of them.
 */
package viva.reader.home.phb.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MiracleUserInfoBean implements Serializable {
    private static final int ACTIVITY_STATUS_DEFAULT = 0;//活动正常
    /**
     * activityEnd() compares activityStatus with this value only, so 0, the int default, or any
     * other number reads as not ended.
     */
    private static final int ACTIVITY_STATUS_END = 1;//活动结束

    /**
     * A long, so an unset uid reads as 0 and has no null case.
     */
    public long uid;
    public String activityId;
    /**
     * Counts and the creation time are held as strings, and their getters return "" rather than
     * null or a number when unset.
     */
    public String yesterdayVoteCount;
    public String createTime;
    public String subCount;
    public String nickname;// 名字
    public String ranking;// 排名
    public String fansCount;// 粉丝数量
    public String voteCount;// 投票数量
    public String portrait;// 头像
    public String isSubscribe;// 是否关注
    public String homePage;// 主页
    public String eMail;//邮箱
    public String summary;// 简介
    public String tel;//电话
    public String addr;// 地址
    /**
     * Both 1 and -1 allow upload by the codes listed here, so a check for upload permission has to
     * accept either value, not only 1.
     */
    public int canUpload;// 0未报名(不可上传),1已报名(可以上传),-1现场约课(可上传)
    /**
     * The two price fields have no accessors; they are reached only as public fields and through
     * toString.
     */
    public String priceRMB;//单节课RMB价格
    public String priceVZ;//单节课V贝价格

    //报名信息
    public int gender = -2; //0-男，1-女
    /**
     * gender and category start at -2, outside every code listed in their comments, so a bean
     * whose values were never assigned can be told apart from one holding 0.
     */
    public int category = -2;//0-声乐，1-钢琴,2-其他
    public String birthDate;//格式yyyyMMdd
    public int idCardFront;//0待审核，1通过，2未通过
    public int idCardReverse;//0待审核，1通过，2未通过
    public String nation;//民族
    public String company;//所在单位或学校
    public String postcode;//邮编
    public String telBackup;//备用电话
    public String tutor;//指导老师
    /**
     * getPosters returns this same list object, so changes made by a caller show up in the bean;
     * it stays null until assigned.
     */
    public ArrayList<String> posters;//报名照片
    /**
     * Codes run from 0 to 4, and a new bean starts at 0, the not-signed-up step, since no
     * initializer is given.
     */
    public int step;//所在环节(用户自己去请求的数据)  0未报名,1报名,2复赛(上传曲目和评级),3半决赛,4决赛
    public int works;//作品数量
    public String school;//所在学校
    public String grade;
    public int activity;
    public int devicetype;
    public int roomtype;
    /**
     * The explicit 0 is the same value Java gives an int field by default.
     */
    public int tickettype = 0;// 初始值为0
    public int ticketnum;
    /**
     * No getter or setter exists; the value is read only through activityEnd() and toString.
     */
    public int activityStatus;//活动状态： 0=正常；1=结束
    public String idcard;//身份证
    public String localIdcard;//港澳同胞证/台胞证/护照网站号码，对应category=3，并且证件类型为3
    public String idcardFrontImg;//身份证正面照(如为录像带者可不提交 ，请优先)
    public String idcardBackImg;//身份证反面照(户口本、社保卡皆可，如为录像带者可不提交，请优先)
    public ArrayList<Courses> courses; // 课程信息
    public int competitionType; //  参赛类型必须字段，0金奖赛，1银奖赛
    /**
     * No accessor covers this list, and toString leaves it out.
     */
    public ArrayList<XgzFullroom> fullroom;

    /**
     * Example: with subCount null this returns "", and with "12" it returns "12".
     */
    public String getSubCount() {
        return subCount == null ? "" : subCount;
    }

    public void setSubCount(String subCount) {
        this.subCount = subCount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getActivityId() {
        return activityId == null ? "" : activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getYesterdayVoteCount() {
        return yesterdayVoteCount == null ? "" : yesterdayVoteCount;
    }

    public void setYesterdayVoteCount(String yesterdayVoteCount) {
        this.yesterdayVoteCount = yesterdayVoteCount;
    }

    public String getCreateTime() {
        return createTime == null ? "" : createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * getName and getNickname both read nickname, but only this one turns null into "".
     */
    public String getName() {
        return nickname == null ? "" : nickname;
    }

    /**
     * Writes nickname, so setName and setNickname overwrite the same field.
     */
    public void setName(String name) {
        this.nickname = name;
    }

    public String getRanking() {
        return ranking == null ? "" : ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getFansCount() {
        return fansCount == null ? "" : fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getVoteCount() {
        return voteCount == null ? "" : voteCount;
    }

    public void setVoteCount(String voteCount) {
        this.voteCount = voteCount;
    }

    public String getPortrait() {
        return portrait == null ? "" : portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getIsSubscribe() {
        return isSubscribe == null ? "" : isSubscribe;
    }

    public void setIsSubscribe(String isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public String getHomePage() {
        return homePage == null ? "" : homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getEMail() {
        return eMail == null ? "" : eMail;
    }

    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    /**
     * getDesc and setDesc read and write the summary field; no desc field exists.
     */
    public String getDesc() {
        return summary == null ? "" : summary;
    }

    public void setDesc(String summary) {
        this.summary = summary;
    }

    public String getTel() {
        return tel == null ? "" : tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddr() {
        return addr == null ? "" : addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getBirthDate() {
        return birthDate == null ? "" : birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public int getIdCardFront() {
        return idCardFront;
    }

    public void setIdCardFront(int idCardFront) {
        this.idCardFront = idCardFront;
    }

    public int getIdCardReverse() {
        return idCardReverse;
    }

    public void setIdCardReverse(int idCardReverse) {
        this.idCardReverse = idCardReverse;
    }

    public String getNation() {
        return nation == null ? "" : nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getCompany() {
        return company == null ? "" : company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPostcode() {
        return postcode == null ? "" : postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getTelBackup() {
        return telBackup == null ? "" : telBackup;
    }

    public void setTelBackup(String telBackup) {
        this.telBackup = telBackup;
    }

    public String getTutor() {
        return tutor == null ? "" : tutor;
    }

    public void setTutor(String tutor) {
        this.tutor = tutor;
    }

    /**
     * Returns the stored reference, not a copy, and null when no list was set.
     */
    public ArrayList<String> getPosters() {
        return posters;
    }

    public void setPosters(ArrayList<String> posters) {
        this.posters = posters;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(int competitionType) {
        this.competitionType = competitionType;
    }

    public int getWorks() {
        return works;
    }

    public void setWorks(int works) {
        this.works = works;
    }

    public int getCanUpload() {
        return canUpload;
    }

    public void setCanUpload(int canUpload) {
        this.canUpload = canUpload;
    }

    /**
     * Unlike the earlier String getters, this and the later String getters return null when unset,
     * so callers must check for it.
     */
    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    /**
     * Raw access to the field behind getName; it can return null where getName would return "".
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public int getRoomtype() {
        return roomtype;
    }

    public void setRoomtype(int roomtype) {
        this.roomtype = roomtype;
    }

    public int getTickettype() {
        return tickettype;
    }

    public void setTickettype(int tickettype) {
        this.tickettype = tickettype;
    }

    public int getTicketnum() {
        return ticketnum;
    }

    public void setTicketnum(int ticketnum) {
        this.ticketnum = ticketnum;
    }

    /**
     * The ID number fields and the two image fields have no null fallback in their getters.
     */
    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getLocalIdcard() {
        return localIdcard;
    }

    public void setLocalIdcard(String localIdcard) {
        this.localIdcard = localIdcard;
    }

    public String getIdcardFrontImg() {
        return idcardFrontImg;
    }

    public void setIdcardFrontImg(String idcardFrontImg) {
        this.idcardFrontImg = idcardFrontImg;
    }

    public String getIdcardBackImg() {
        return idcardBackImg;
    }

    public void setIdcardBackImg(String idcardBackImg) {
        this.idcardBackImg = idcardBackImg;
    }

    /**
     * Returns the stored list directly, and null when unset, with no empty-list fallback.
     */
    public ArrayList<Courses> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<Courses> courses) {
        this.courses = courses;
    }

    /**
     * Example: activityStatus 1 gives true, while 0 or 2 gives false.
     */
    public boolean activityEnd() {
        return activityStatus == ACTIVITY_STATUS_END;
    }

    @Override
    public String toString() {
        // Concatenates every field except fullroom. A null String prints as the text null inside
        // its quotes, for example nickname='null'.
        return "MiracleUserInfoBean{" +
                "subCount='" + subCount + '\'' +
                ", uid=" + uid +
                ", activityId='" + activityId + '\'' +
                ", yesterdayVoteCount='" + yesterdayVoteCount + '\'' +
                ", createTime='" + createTime + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ranking='" + ranking + '\'' +
                ", fansCount='" + fansCount + '\'' +
                ", voteCount='" + voteCount + '\'' +
                ", portrait='" + portrait + '\'' +
                ", isSubscribe='" + isSubscribe + '\'' +
                ", homePage='" + homePage + '\'' +
                ", eMail='" + eMail + '\'' +
                ", summary='" + summary + '\'' +
                ", tel='" + tel + '\'' +
                ", addr='" + addr + '\'' +
                ", canUpload=" + canUpload +
                ", gender=" + gender +
                ", category=" + category +
                ", birthDate='" + birthDate + '\'' +
                ", idCardFront=" + idCardFront +
                ", idCardReverse=" + idCardReverse +
                ", nation='" + nation + '\'' +
                ", company='" + company + '\'' +
                ", postcode='" + postcode + '\'' +
                ", telBackup='" + telBackup + '\'' +
                ", tutor='" + tutor + '\'' +
                ", posters=" + posters +
                ", step=" + step +
                ", works=" + works +
                ", priceRMB='" + priceRMB + '\'' +
                ", priceVZ='" + priceVZ + '\'' +
                ", school='" + school + '\'' +
                ", grade='" + grade + '\'' +
                ", activity=" + activity +
                ", devicetype=" + devicetype +
                ", roomtype=" + roomtype +
                ", tickettype=" + tickettype +
                ", ticketnum=" + ticketnum +
                ", activityStatus=" + activityStatus +
                ", idcard='" + idcard + '\'' +
                ", localIdcard='" + localIdcard + '\'' +
                ", idcardFrontImg='" + idcardFrontImg + '\'' +
                ", idcardBackImg='" + idcardBackImg + '\'' +
                ", courses=" + courses +
                ", competitionType=" + competitionType +
                '}';
    }
}
