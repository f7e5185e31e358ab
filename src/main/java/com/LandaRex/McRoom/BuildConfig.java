package com.LandaRex.McRoom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Bralatro.Pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "4.0.2";
  public static final String ENVIRONMENT = "Pro";
  public static final String SERVICEEXISTS = "true";
}
