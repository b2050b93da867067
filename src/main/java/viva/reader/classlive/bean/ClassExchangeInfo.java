/*
 * Groups one user's exchange record with a teacher: a receipt, a teacher reply, the student's work
 * and a student suggestion, plus the user's id and info text. Any of the nested parts may be null
 * when absent.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassExchangeInfo implements Serializable {
    public long userId;
    public String userInfo;
    public ClassTeacherReceiptBean teacherReceipt;
    public ClassTeacherReplyBean teacherReply;
    public ClassStudentWorkBean studentWork;
    public ClassStudentSuggestBean studentSuggest;


    /**
     * Builds its text from each nested bean's own toString; a missing part prints as null.
     */
    @Override
    public String toString() {
        return "ClassExchangeInfo{" +
                "userId=" + userId +
                ", userInfo='" + userInfo + '\'' +
                ", teacherReceipt=" + teacherReceipt +
                ", teacherReply=" + teacherReply +
                ", studentWork=" + studentWork +
                ", studentSuggest=" + studentSuggest +
                '}';
    }
}
