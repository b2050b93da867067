/*
 * Holds one exchange around a lesson and its homework: lesson reply text and audio, the homework
 * video and its reply, a private message, several timestamps, and the linked student and teacher
 * objects. Fields are public and are also reached through getters and setters that read and write
 * the same fields with no checks, so both paths see the same state. Two getters, for the student
 * message and the work title, turn null into an empty string, and the rest return the raw value.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassWorkBean implements Serializable {
    /**
     * 课程回执文本
     */
    public String txtLessonReply;
    /**
     * 课程回执语音 语音回执
     */
    public String audioLessonReply;
    /**
     * 课程回执时间 语音记录时间
     */
    public long lessonReplyTime;
    /**
     * 作业视频
     */
    public String videoWork;
    /**
     * 作业创建时间
     */
    public long workCreateTime;
    /**
     * 作业回执文本
     */
    public String txtWorkReply;
    /**
     * 作业回执语音
     */
    public String audioWorkReply;
    /**
     * 作业回执时间
     */
    public long workReplyTime;
    /**
     * 学生私信文本
     */
    public String studentMessage;
    /**
     * 学生私信时间
     */
    public long studentMsgTime;
    /**
     * 学生id
     */
    public String studentId;
    /**
     * 学生在线状态
     */
    public int onlineStatus;

    /**
     * Read and written like the other time fields, as a raw long with no unit or range check.
     */
    public long reminderTime;
    /**
     * Student and Teacher have capitalised names, so the Student accessors are getStudent and
     * setStudent; Teacher has no accessors and is left out of toString, so it is reached only
     * through the public field.
     */
    public StudentBean Student;
    public TeacherBean Teacher;
    /**
     * 课程回执语音播放时间 语音播放时间
     */
    public long audioLessonReplySeconds;
    /**
     * 回执读取时间  最后一次下拉返回的最大的回执读取时间，用于下次拉取消息列表
     */
    public long lessonReplyReadTime;
    /**
     * 学生列表页作业缩略图url
     */
    public String videoWorkHeadImg;
    /**
     * 老师id
     */
    public long teacherId;
    /**
     * 作业评论数
     */
    public int workCommentCount;
    /**
     * 作业视频id
     */
    public String videoId;
    /**
     * 作业名称
     */
    public String videoWorkTitle;
    /**
     * 作业时长
     */
    public int videoWorkSeconds;

    public String getTxtLessonReply() {
        return txtLessonReply;
    }

    public void setTxtLessonReply(String txtLessonReply) {
        this.txtLessonReply = txtLessonReply;
    }

    public String getAudioLessonReply() {
        return audioLessonReply;
    }

    public void setAudioLessonReply(String audioLessonReply) {
        this.audioLessonReply = audioLessonReply;
    }

    /**
     * Time values pass through as raw longs with no conversion, and they read 0 when never set.
     */
    public long getLessonReplyTime() {
        return lessonReplyTime;
    }

    public void setLessonReplyTime(long lessonReplyTime) {
        this.lessonReplyTime = lessonReplyTime;
    }

    public String getVideoWork() {
        return videoWork;
    }

    public void setVideoWork(String videoWork) {
        this.videoWork = videoWork;
    }

    public long getWorkCreateTime() {
        return workCreateTime;
    }

    public void setWorkCreateTime(long workCreateTime) {
        this.workCreateTime = workCreateTime;
    }

    public String getTxtWorkReply() {
        return txtWorkReply;
    }

    public void setTxtWorkReply(String txtWorkReply) {
        this.txtWorkReply = txtWorkReply;
    }

    public String getAudioWorkReply() {
        return audioWorkReply;
    }

    public void setAudioWorkReply(String audioWorkReply) {
        this.audioWorkReply = audioWorkReply;
    }

    public long getWorkReplyTime() {
        return workReplyTime;
    }

    public void setWorkReplyTime(long workReplyTime) {
        this.workReplyTime = workReplyTime;
    }

    /**
     * Returns an empty string in place of null so a text view can show it directly; setting null
     * makes this read empty again.
     */
    public String getStudentMessage() {
        return studentMessage!=null?studentMessage:"";
    }

    public void setStudentMessage(String studentMessage) {
        this.studentMessage = studentMessage;
    }

    public long getStudentMsgTime() {
        return studentMsgTime;
    }

    public void setStudentMsgTime(long studentMsgTime) {
        this.studentMsgTime = studentMsgTime;
    }

    /**
     * studentId is a String here while teacherId is a long, so compare student ids with equals,
     * not ==.
     */
    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public StudentBean getStudent() {
        return Student;
    }

    /**
     * Writes the capitalised Student field; the parameter name differs only in case, so no this
     * prefix is needed.
     */
    public void setStudent(StudentBean student) {
        Student = student;
    }

    /**
     * The audio length is a long while videoWorkSeconds is an int, so convert one of them before
     * comparing the two.
     */
    public long getAudioLessonReplySeconds() {
        return audioLessonReplySeconds;
    }

    public void setAudioLessonReplySeconds(long audioLessonReplySeconds) {
        this.audioLessonReplySeconds = audioLessonReplySeconds;
    }

    public long getLessonReplyReadTime() {
        return lessonReplyReadTime;
    }

    public void setLessonReplyReadTime(long lessonReplyReadTime) {
        this.lessonReplyReadTime = lessonReplyReadTime;
    }

    public String getVideoWorkHeadImg() {
        return videoWorkHeadImg;
    }

    public void setVideoWorkHeadImg(String videoWorkHeadImg) {
        this.videoWorkHeadImg = videoWorkHeadImg;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Like getStudentMessage, returns an empty string when the title is null; a title set to an
     * empty string also reads back empty.
     */
    public String getVideoWorkTitle() {
        return videoWorkTitle!=null?videoWorkTitle:"";
    }

    public void setVideoWorkTitle(String videoWorkTitle) {
        this.videoWorkTitle = videoWorkTitle;
    }

    public int getVideoWorkSeconds() {
        return videoWorkSeconds;
    }

    public void setVideoWorkSeconds(int videoWorkSeconds) {
        this.videoWorkSeconds = videoWorkSeconds;
    }

    public int getWorkCommentCount() {
        return workCommentCount;
    }

    public void setWorkCommentCount(int workCommentCount) {
        this.workCommentCount = workCommentCount;
    }

    @Override
    public String toString() {
        return "ClassWorkBean{" +
                "txtLessonReply='" + txtLessonReply + '\'' +
                ", audioLessonReply='" + audioLessonReply + '\'' +
                ", lessonReplyTime='" + lessonReplyTime + '\'' +
                ", videoWork='" + videoWork + '\'' +
                ", workCreateTime=" + workCreateTime +
                ", txtWorkReply='" + txtWorkReply + '\'' +
                ", audioWorkReply='" + audioWorkReply + '\'' +
                ", workReplyTime=" + workReplyTime +
                ", studentMessage='" + studentMessage + '\'' +
                ", studentMsgTime=" + studentMsgTime +
                ", studentId=" + studentId +
                ", onlineStatus=" + onlineStatus +
                ", reminderTime=" + reminderTime +
                ", Student=" + Student +
                ", audioLessonReplySeconds=" + audioLessonReplySeconds +
                ", lessonReplyReadTime=" + lessonReplyReadTime +
                ", videoWorkHeadImg='" + videoWorkHeadImg + '\'' +
                ", teacherId=" + teacherId +
                ", workCommentCount=" + workCommentCount +
                ", videoId=" + videoId +
                ", videoWorkTitle='" + videoWorkTitle + '\'' +
                ", videoWorkSeconds=" + videoWorkSeconds +
                '}';
    }
}
