package com.galsato.sweetheart;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
