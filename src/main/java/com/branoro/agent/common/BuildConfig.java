package com.branoro.agent.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String SDK_NAME = "MideaAndroidAgent";
  public static final String SDK_ENV = "PRD";
  public static final String BASE_URL = "https://apm-collector.example/xops";
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.branoro.agent.common";
  public static final String VERSION_NAME = "2.1.4.1741673602";
}
