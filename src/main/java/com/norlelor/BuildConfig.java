package com.norlelor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.norlelor";
  public static final String BUILD_TYPE = "release";
  public static final boolean APK_IS_SUPPORT_GALAAPM = true;
  public static final String GIT_BRANCH_NAME = "";
  public static final String GIT_DATE = "Wed Jan 4 16:03:22 2023";
  public static final String GIT_REVISION = "9237baae";
  public static final boolean IS_AL = false;
  public static final boolean IS_FLUTTER_LOCAL = false;
  public static final boolean IS_GL = false;
  public static final boolean IS_HOST_IN_MAINDEX = true;
  public static final boolean IS_HUAWEI = false;
  public static final boolean IS_OPERATOR = false;
  public static final boolean IS_OPR = false;
  public static final boolean IS_SUPPORT_LEAK_MONITOR = false;
  public static final boolean IS_SUPPORT_MEMORY_DUMP = false;
  public static final boolean IS_TOB = true;
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
