package com.blogspot.dordenix.okmoney;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.blogspot.dordenix.okmoney";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 1530;
  public static final String VERSION_NAME = "1.5.3P";
}
