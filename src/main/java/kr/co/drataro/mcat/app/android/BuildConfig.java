package kr.co.drataro.mcat.app.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
