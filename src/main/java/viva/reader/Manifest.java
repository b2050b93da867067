/*
 * String constants naming two custom permissions, both under the viva.reader.permission prefix.
 */
package viva.reader;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="viva.reader.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE="viva.reader.permission.MIPUSH_RECEIVE";
    }
}
