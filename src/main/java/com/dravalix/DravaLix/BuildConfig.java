package com.dravalix.DravaLix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dravalix.wlax";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "WLAX";
    public static final int VERSION_CODE = 41;
    public static final String VERSION_NAME = "4.1";
}
