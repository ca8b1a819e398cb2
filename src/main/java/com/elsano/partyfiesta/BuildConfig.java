package com.elsano.partyfiesta;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elsano.partyfiesta";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 27419590;
  public static final String VERSION_NAME = "1.14.0";
}
