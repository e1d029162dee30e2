package in.co.lanbefen.free.gems;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    // The backend's addresses: the Parse Server and the app data server (stubs/server here).
    public static final String PARSE_SERVER_URL = "http://127.0.0.1:1337/parse/";
    public static final String APP_DATA_URL = "http://127.0.0.1:1337/mysite/app_data/get_latest";
}
