/*
 * Declares no members, so it holds only the data inherited from ClassBean.
 */
package viva.reader.classlive.bean;

public class ClassTeahcerLessonStudentReplyMsgBean extends ClassBean{

}
