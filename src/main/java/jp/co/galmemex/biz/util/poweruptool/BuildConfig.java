package jp.co.galmemex.biz.util.poweruptool;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "newlandMT93_";
  public static final int VERSION_CODE = 26040701;
  public static final String VERSION_NAME = "1.1.0_r26040701";
  public static final String FLAVOR_vendor = "newlandMT93";
  public static final String FLAVOR_variation = "_";
}
