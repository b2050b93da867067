/*
 * Holds one topic as a serializable bean: title, body text, lists of image and keyword strings,
 * and five int fields for type, status, anonymity, creator uid and update time. Callers fill it
 * either with the full constructor or with the no-argument constructor followed by setters, and
 * read it back through the getters. The constructor and the list setters store the given list
 * objects themselves, so later changes to a caller's list show through in this model.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicModel implements Serializable{
    /**
     * Fixed so that serialized instances stay readable; changing this value makes Java
     * serialization reject previously written forms with an InvalidClassException.
     */
    private static final long serialVersionUID = 7536613444115244198L;
    private String title;
    private String content;
    private ArrayList<String> imgList;
    private ArrayList<String> keywordsList;
    private int topicType;
    private int topicStatus;
    private int topicIsAnonymous;
    private int topicCreatorUid;
    private int topicUpdateTime;

    public TopicModel(String title, String content, ArrayList<String> imgList, ArrayList<String> keywordsList, int topicType, int topicStatus, int topicIsAnonymous, int topicCreatorUid, int topicUpdateTime) {
        this.title = title;
        this.content = content;
        this.imgList = imgList;
        this.keywordsList = keywordsList;
        this.topicType = topicType;
        this.topicStatus = topicStatus;
        this.topicIsAnonymous = topicIsAnonymous;
        this.topicCreatorUid = topicCreatorUid;
        this.topicUpdateTime = topicUpdateTime;
    }

    /**
     * Leaves both lists null and every int at 0 until the matching setters are called.
     */
    public TopicModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * model.
     */
    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    public ArrayList<String> getKeywordsList() {
        return keywordsList;
    }

    public void setKeywordsList(ArrayList<String> keywordsList) {
        this.keywordsList = keywordsList;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public int getTopicStatus() {
        return topicStatus;
    }

    public void setTopicStatus(int topicStatus) {
        this.topicStatus = topicStatus;
    }

    public int getTopicIsAnonymous() {
        return topicIsAnonymous;
    }

    public void setTopicIsAnonymous(int topicIsAnonymous) {
        this.topicIsAnonymous = topicIsAnonymous;
    }

    public int getTopicCreatorUid() {
        return topicCreatorUid;
    }

    public void setTopicCreatorUid(int topicCreatorUid) {
        this.topicCreatorUid = topicCreatorUid;
    }

    public int getTopicUpdateTime() {
        return topicUpdateTime;
    }

    public void setTopicUpdateTime(int topicUpdateTime) {
        this.topicUpdateTime = topicUpdateTime;
    }
}
