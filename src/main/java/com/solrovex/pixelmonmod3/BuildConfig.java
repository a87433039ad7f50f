package com.solrovex.pixelmonmod3;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrovex.pixelmon.mod.mcpe.free";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.132";
  public static final int VERSION_CODE = 3;
}
