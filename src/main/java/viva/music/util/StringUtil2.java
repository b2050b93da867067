/*
 * True only for null, empty, or exactly one space; other whitespace counts as not blank.
 */
package viva.music.util;

public class StringUtil2 {

    public static boolean isBlank(String str) {
        return (str == null || str.length() == 0 || str.equals(" ")) ? true : false;
    }
}
