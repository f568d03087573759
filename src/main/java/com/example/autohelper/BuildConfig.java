package com.example.autohelper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.autohelper";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20200;
  public static final String VERSION_NAME = "2.2.0";
}
