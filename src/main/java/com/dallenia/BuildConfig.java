package com.dallenia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
