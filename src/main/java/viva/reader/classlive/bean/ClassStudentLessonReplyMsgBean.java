/*
 * Declares no fields of its own and only overrides toString, so the data it prints all comes from
 * the inherited lesson fields.
 */
package viva.reader.classlive.bean;

public class ClassStudentLessonReplyMsgBean extends ClassBean {

    @Override
    public String toString() {
        return "ClassStudentLessonReplyMsgBean{" +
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
                ", LessonWorks=" + LessonWorks +
                '}';
    }
}
