package com.elratia.it;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.elratia.it";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "elratia";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
