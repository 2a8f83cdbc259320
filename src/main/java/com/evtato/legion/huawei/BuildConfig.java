package com.evtato.legion.huawei;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evtato.legion.huawei";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10015;
  public static final String VERSION_NAME = "1.00.15";
}
