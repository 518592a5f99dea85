/*
 * Fixed build constants: the release build of the official flavor, version 3.1.1 with code 22, and
 * DEBUG false.
 */
package com.sylalio.kdw;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sylalio.kdw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "3.1.1";
}
