package com.beldanex.musicplayer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prio.music.player.zm";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.4.6";
    public static final int VERSION_CODE = 11;
}
