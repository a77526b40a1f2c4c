package com.dorsarel.gocall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
