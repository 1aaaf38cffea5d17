package com.welvonor.welvonor2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
