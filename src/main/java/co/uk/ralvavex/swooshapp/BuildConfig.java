package co.uk.ralvavex.swooshapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from build type: release
  public static final String APPLICATION_ID = "co.uk.ralvavex.swooshapp";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "2.5.5";
}
