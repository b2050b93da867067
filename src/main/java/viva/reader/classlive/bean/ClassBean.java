/*
 * Describes one class or lesson session: dates, counters, media and share links, the teacher, and
 * its lesson works. Callers can read the public fields directly or go through the getters and
 * setters; the two routes share the same state. Only the name getter turns null into an empty
 * string. The lesson-works setter appends rather than replaces in some cases, so repeated calls
 * can build up one list across several loads.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassBean implements Serializable {
    public long id;
    public String name;
    public long startDate;
    public long endDate;
    public String feedlistImg;
    public int orderNum;//报名人数
    public int onlineNum;
    public int finishedLessonReplyNum;//已上课回复数量
    public int audioWorkNum;//语音课件数量
    public int workReplyNum;//作业点评数量
    public int studentMessageNum;//学生留言数量
    /**
     * Has no getter or setter, so callers read and write the field directly; toString still prints
     * it.
     */
    public String roomId;
    public String videoUrl;
    public String h5Url;
    public String h5MusicUrl;
    public String shareUrl;
    public int finishedLessonNum;
    public int lessonNum;
    public long teacherId;//老师id

    /**
     * The list object stored here can grow through setLessonWorks, so a list a caller got from
     * getLessonWorks may gain items later.
     */
    public ArrayList<ClassWorkBean> LessonWorks;
    public ClassWorkBean LessonWork;
    /**
     * Has no accessor and is left out of toString; callers use the field directly.
     */
    public TeacherBean Teacher;//另外字段

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns an empty string for a null name, so callers can use the result without a null check;
     * the other String getters here return the raw field.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getFeedlistImg() {
        return feedlistImg;
    }

    public void setFeedlistImg(String feedlistImg) {
        this.feedlistImg = feedlistImg;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public int getFinishedLessonReplyNum() {
        return finishedLessonReplyNum;
    }

    public void setFinishedLessonReplyNum(int finishedLessonReplyNum) {
        this.finishedLessonReplyNum = finishedLessonReplyNum;
    }

    public int getAudioWorkNum() {
        return audioWorkNum;
    }

    public void setAudioWorkNum(int audioWorkNum) {
        this.audioWorkNum = audioWorkNum;
    }

    public int getWorkReplyNum() {
        return workReplyNum;
    }

    public void setWorkReplyNum(int workReplyNum) {
        this.workReplyNum = workReplyNum;
    }

    public int getStudentMessageNum() {
        return studentMessageNum;
    }

    public void setStudentMessageNum(int studentMessageNum) {
        this.studentMessageNum = studentMessageNum;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5MusicUrl() {
        return h5MusicUrl;
    }

    public void setH5MusicUrl(String h5MusicUrl) {
        this.h5MusicUrl = h5MusicUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public ArrayList<ClassWorkBean> getLessonWorks() {
        return LessonWorks;
    }

    /**
     * Appends or replaces depending on what is already stored. With a non-null stored list and a
     * non-null, non-empty argument, the argument's items are added in place: 3 stored plus 2
     * passed gives 5 in the same list. In every other case the field is replaced. Passing an empty
     * list or null clears what was built up. When nothing is stored yet, the caller's own list
     * object is kept, so a later append also changes that caller's list.
     */
    public void setLessonWorks(ArrayList<ClassWorkBean> lessonWorks) {
        if (this.LessonWorks != null && lessonWorks != null&&!lessonWorks.isEmpty()) {
            this.LessonWorks.addAll(lessonWorks);
        } else {
            this.LessonWorks = lessonWorks;
        }

    }

    public int getFinishedLessonNum() {
        return finishedLessonNum;
    }

    public void setFinishedLessonNum(int finishedLessonNum) {
        this.finishedLessonNum = finishedLessonNum;
    }

    public int getLessonNum() {
        return lessonNum;
    }

    public void setLessonNum(int lessonNum) {
        this.lessonNum = lessonNum;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public ClassWorkBean getLessonWork() {
        return LessonWork;
    }

    public void setLessonWork(ClassWorkBean lessonWork) {
        this.LessonWork = lessonWork;
    }

    /**
     * Prints every field except Teacher. For LessonWorks it uses the list's own toString, which
     * prints each ClassWorkBean in turn.
     */
    @Override
    public String toString() {
        return "ClassBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", feedlistImg='" + feedlistImg + '\'' +
                ", orderNum=" + orderNum +
                ", onlineNum=" + onlineNum +
                ", finishedLessonReplyNum=" + finishedLessonReplyNum +
                ", audioWorkNum=" + audioWorkNum +
                ", workReplyNum=" + workReplyNum +
                ", studentMessageNum=" + studentMessageNum +
                ", roomId=" + roomId +
                ", videoUrl='" + videoUrl + '\'' +
                ", h5Url='" + h5Url + '\'' +
                ", h5MusicUrl='" + h5MusicUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", finishedLessonNum=" + finishedLessonNum +
                ", lessonNum=" + lessonNum +
                ", teacherId=" + teacherId +
                ", LessonWorks=" + LessonWorks +
                ", LessonWork=" + LessonWork +
                '}';
    }
}
