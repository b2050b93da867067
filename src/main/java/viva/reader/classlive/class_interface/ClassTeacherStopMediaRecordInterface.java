/*
 * Declares a one-method callback whose implementers respond to stop().
 */
package viva.reader.classlive.class_interface;

public interface ClassTeacherStopMediaRecordInterface {
    void stop();
}
