/*
 * Declares no members, so it carries only ClassBean's data under a separate type.
 */
package viva.reader.classlive.bean;

public class ClassTeacherLessonStudentReplyBean extends ClassBean{

}
