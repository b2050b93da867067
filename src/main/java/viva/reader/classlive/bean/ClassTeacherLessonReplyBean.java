/*
 * Declares no members, so it behaves exactly like ClassBean under its own type name.
 */
package viva.reader.classlive.bean;

public class ClassTeacherLessonReplyBean extends ClassBean{
	
}
