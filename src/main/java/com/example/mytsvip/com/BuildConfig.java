package com.example.mytsvip.com;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
