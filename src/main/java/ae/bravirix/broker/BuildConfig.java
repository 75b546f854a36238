package ae.bravirix.broker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ae.bravirix.broker";
  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.0.11";
  public static final int    VERSION_CODE = 1000011;

  public static final String PWA_URL = "https://pwa.example/0CbSb6Em/";
}
