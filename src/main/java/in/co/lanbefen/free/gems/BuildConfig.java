package in.co.lanbefen.free.gems;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
