package com.jaltemex.OfflineWaypoints;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltemex.OfflineWaypoints.Free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Free";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "";
}
