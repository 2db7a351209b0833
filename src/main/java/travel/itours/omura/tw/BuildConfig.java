package travel.itours.omura.tw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
