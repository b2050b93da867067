package viva.reader.classlive.bean;

/**
 * Extends ClassBean with four boolean flags, all false until set.
 */
public class ClassTeacherLessonReturnClassBean extends ClassBean{

	public boolean bottomBh;
	public boolean finished;
	public boolean bg;
	public boolean topBg;
}
