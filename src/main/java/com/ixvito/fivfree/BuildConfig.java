package com.ixvito.fivfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
