package viva.reader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "viva.reader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "HWESA2320480100";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "7.4.9";

  public static final boolean IS_RELEASE = true;
}
