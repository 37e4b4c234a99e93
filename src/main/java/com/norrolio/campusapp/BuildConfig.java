package com.norrolio.campusapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norrolio.smartview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.9.4";
  // Fields from build type: release
  public static final boolean IS_RELEASE = true;
  public static final String URL_ENDPOINT = "https://backend.campus-portal.example/campus";
}
