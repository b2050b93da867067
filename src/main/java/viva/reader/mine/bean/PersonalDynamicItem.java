/*
 * One entry of a personal dynamic feed: an id, a type code, a timestamp and two payload slots.
 * myDynamic holds a PersonalDynamicArticleUpdateBean and communityMessageCardVo holds a comment
 * card. PersonalDynamicListBean keeps a list of these.
 */
package viva.reader.mine.bean;

public class PersonalDynamicItem {
    private int dynamicId;
    private int dynamicType;//1：原创，2：评论，3：回复，4：圈子消息。。
    private long timestamp;
    /**
     * The two payload slots are independent and either may be null, and nothing in this class ties
     * them to dynamicType.
     */
    private PersonalDynamicArticleUpdateBean myDynamic;
    private PersonalDynamicCommentBean communityMessageCardVo;

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PersonalDynamicArticleUpdateBean getMyDynamic() {
        return myDynamic;
    }

    public void setMyDynamic(PersonalDynamicArticleUpdateBean myDynamic) {
        this.myDynamic = myDynamic;
    }

    public PersonalDynamicCommentBean getCommunityMessageCardVo() {
        return communityMessageCardVo;
    }

    public void setCommunityMessageCardVo(PersonalDynamicCommentBean communityMessageCardVo) {
        this.communityMessageCardVo = communityMessageCardVo;
    }
}
