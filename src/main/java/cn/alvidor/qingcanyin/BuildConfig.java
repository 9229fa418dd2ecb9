package cn.alvidor.qingcanyin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.alvidor.qingcanyin.release";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "releases";
  public static final int VERSION_CODE = 10017;
  public static final String VERSION_NAME = "1.1.2";
}
