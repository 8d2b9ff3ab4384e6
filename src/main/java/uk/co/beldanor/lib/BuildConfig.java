package uk.co.beldanor.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.icabbi.i247radiocarsApp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "radiocars247";
  public static final int VERSION_CODE = 80192;
  public static final String VERSION_NAME = "8.0.1";
}
