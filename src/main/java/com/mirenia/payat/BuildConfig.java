package com.mirenia.payat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mirenia.payat";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "@string/version_info";
  public static final int VERSION_CODE = 22801;
}
