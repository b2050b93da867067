/*
 * Holds one int constant, 10, named for a start-for-result code.
 */
package viva.reader.home.util;

public class StartForResultCode {

    public static final int AKBLACTIVITY_RESULT_CODE_1 = 10;
}
