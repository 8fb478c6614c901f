package com.elratia.it.util;

/** App-wide flags and the reward-wheel values shared between screens. */
public class Constants {

    /** The build flavour (BuildConfig.FLAVOR); LeaderboardsFragment switches on it. */
    public static String APP_CODE_NAME = "elratia";

    /** Splash plays the intro video before moving on. */
    public static boolean SHOW_IDENT_VIDEO = true;

    /** Ads show until the user closes one; the screens then set it to false. */
    public static boolean display_ads = true;
    public static boolean is_produtionbuild_for_ads = true;

    /** Draws since the last reward on the reward wheel (util/Utils). */
    public static int probability_counter = 0;

    /** Points and credits of the last profile read, cleared on log out. */
    public static String RewardWheel_credits = "";
    public static String RewardWheel_points = "";
}
