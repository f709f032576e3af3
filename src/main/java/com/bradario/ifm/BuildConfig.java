package com.bradario.ifm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradario.ifmmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 10003;
  public static final String VERSION_NAME = "1.0";
  public static final boolean IS_EXPO = false;
  public static final boolean IS_MOBILE = true;
  // The asset server; the system property server.url points it elsewhere
  public static final String SERVER_URL = System.getProperty("server.url", "https://assets.example/mobiledata/");
}
