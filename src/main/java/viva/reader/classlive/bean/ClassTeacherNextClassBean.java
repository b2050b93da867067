/*
 * Pairs a teacher id and the current lesson id with the record of the next lesson.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class ClassTeacherNextClassBean implements Serializable {
    public long teacherId;
    public long currentLessonId;
    public ClassBean nextRecord;
}
