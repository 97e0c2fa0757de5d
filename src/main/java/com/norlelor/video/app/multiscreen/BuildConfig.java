package com.norlelor.video.app.multiscreen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.norlelor.video.app.multiscreen";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_FLUTTER_LOCAL = false;
  public static final boolean IS_AL = false;
  public static final boolean IS_TOB = false;
  public static final boolean IS_OPERATOR = false;
  public static final boolean IS_OPR = false;
  public static final String GIT_BRANCH_NAME = "origin/RB_tv11.9_20210909";
  public static final String GIT_REVISION = "90bdbf7a";
  public static final String GIT_DATE = "Thu Sep 23 14:39:41 2021";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = -1;
}
