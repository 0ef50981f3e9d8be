package com.lorvivel.launcher;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
