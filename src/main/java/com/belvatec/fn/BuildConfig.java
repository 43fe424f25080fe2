package com.belvatec.fn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belvatec.fn";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1027;
  public static final String VERSION_NAME = "1.0.54";
  // Fields from default config.
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean REACT_NATIVE_UNSTABLE_USE_RUNTIME_SCHEDULER_ALWAYS = Boolean.parseBoolean("true");
}
