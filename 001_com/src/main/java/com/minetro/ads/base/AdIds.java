package com.minetro.ads.base;

/**
 * The ad ids in use, set by the ad provider's configuration.
 */
public class AdIds {
    /**
     * Empty until the provider's configuration sets them; static, so shared app-wide.
     */
    public static String appId = "";
    public static String bannerId = "";
    public static String insertId = "";
    public static String splashId = "";
    public static String nativeId = "";
    public static String videoId = "";
}
