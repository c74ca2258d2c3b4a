package com.fenranix.auth;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenranix.auth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final String BASE_URL = "https://api.sdkvendor.example/supersdk/";
  public static final String THIRD_PARTY_URL = "https://passport.sdkvendor.example/payment/";
}
