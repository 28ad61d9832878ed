package com.zenlerex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "example.contentapp.tamil";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tamil";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "1.9.3";
  public static final String DEEP_LINK_ROOT = "ta";
}
