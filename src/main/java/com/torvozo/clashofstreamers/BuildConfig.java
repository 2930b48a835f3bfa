package com.torvozo.clashofstreamers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvozo.clashofstreamers";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 448890343;
  public static final String VERSION_NAME = "78.0.1+d6f844ec";
}
