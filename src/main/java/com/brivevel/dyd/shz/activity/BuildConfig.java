package com.brivevel.dyd.shz.activity;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.dianyadian.consumer";
  public static final String PKG = "com.dianyadian.consumer";
  public static final int VERSION_CODE = 341;
  public static final String VERSION_NAME = "3.0.2936-NS";
  // Fields from build type: newSign
  public static final String BUILD_TYPE = "newSign";
  // Fields from product flavor: prod
  public static final String FLAVOR = "prod";
}
