/*
 * Holds process-wide settings as mutable statics: preference keys for stored versions, local and
 * remote file names, service endpoints, numeric switches read by the update and region code, and
 * the Android context objects set at startup. The region helpers all ask IpLocator for the current
 * city and province. Each counts a match when either string contains the other, so a short name
 * inside a longer list matches, and so does a longer name around a shorter one. Nothing here is
 * synchronized, and any caller may overwrite these plain fields.
 */
package com.minetro.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.minetro.location.IpLocator;

public class AppConfig {
    public static String onlineTag = "onl";
    public static String tvTag = "tv";
    public static String bdTag = "bd";
    public static String awTag = "aw";
    public static String gdtTag = "gdt";
    public static String adviewTag = "adview";
    public static String adsvTag = "adsv";
    public static String gwnTag = "gwn";
    public static String lmtTag = "lmt";
    public static String adcfgTag = "adcfg";
    /**
     * The *Ver fields are preference keys, not versions; UrlConfig, for one, stores the last
     * applied config version under urlCfgVer through Prefs.
     */
    public static String tvListVer = "tvlist_ver";
    public static String dfListVer = "dflist_ver";
    public static String gwListVer = "gwlist_ver";
    public static String gtListVer = "gtlist_ver";
    public static String urlCfgVer = "urlcfg_ver";
    public static String pushAppVer = "pushapp_ver";
    public static String pushAppVerOld = "pushapp_ver_old";
    public static String limitVer = "limit_ver";
    public static String pluginVer = "plugin_ver";
    public static String pluginMd5 = "plugin_md5";
    public static String pluginLocalVer = "pluginLocal_ver";
    public static String parserLibVer = "parserLIB_ver";
    public static String parserLocalLibVer = "parserLocalLIB_ver";
    public static String helperVer = "helper_ver";
    public static String helperMd5 = "helper_md5";
    public static String tvListFile = "tvlist.txt";
    public static String dfListFile = "dflist.txt";
    public static String gwFile = "gw.txt";
    public static String gtFile = "gt.txt";
    /**
     * Used both as the remote file name under tvBaseUrl and as the local and bundled-asset name
     * that UrlConfig reads back.
     */
    public static String urlCfgFile = "urlcfg.txt";
    public static String pushAppFile = "pushapp.txt";
    public static String limitFile = "limit.txt";
    public static String pluginJar = "plugin.jar";
    public static String liveHelperJar = "LiveHelper.jar";
    public static String spiderJar = "spider.jar";
    public static String parserJar = "parser.jar";
    public static String bpVer = "bp_ver";
    public static String spVer = "sp_ver";
    public static String spPos = "sp_pos";
    public static String miguLiveListUrl = "http://m.miguvideo.com/wap/resource/migu/live/live-list.jsp";
    public static String jarConfigUrl = "http://api.idianshijia.com/api/v1/jar/config?jarVerCode=%d&encryption=off";
    public static String pluginDexUrl = "http://islive.ishanghd.com/v1/pluginDex.json";
    public static String tvConfigUrl = "http://live.isupertu.com/config/dalsaria/tvconfig.json";
    public static String boboChannelsUrl = "http://api.bobopos.com/api/v1/channels";
    public static String eagleChannelsUrl = "http://data.eagleapp.cn/?service=DataService.channels";
    public static String liveApiUrl = "http://7xp5y1.com1.z0.glb.clouddn.com/liveapi.json";
    public static String szCategoriesUrl = "http://live.sz-cloudmedia.com:5555/v1/categories";
    public static String szChannelsUrl = "http://live.sz-cloudmedia.com:5555/v1/channels";
    public static String isuperCategoriesUrl = "http://live.isupertu.com/v1/categories";
    public static String isuperChannelsUrl = "http://live.isupertu.com/v1/channels";
    public static String channelUrl0755 = "http://live.0755tv.net/index.php/index/channel";
    public static String bukayiChannelUrl = "http://api.bukayi.cn/channel";
    public static int maxRetries = 5;
    public static String startCategory = "*";
    public static String startChannel = "*";
    /**
     * Read by isRegionCheckEnabled: zero or below disables the check, 1 enables it without a
     * lookup, and higher values defer to isRegionMatched.
     */
    public static int regionLevel = 1;
    public static boolean regionFlag = false;
    public static int tagDInterval = 4;
    public static int wildcardInterval = 6;
    public static String interleaveCategories = "";
    public static int modeOne = 1;
    public static int modeTwo = 1;
    public static int modeThree = 1;
    public static int counter = 0;
    /**
     * Any value above zero lets AppUpdater and UpdateChecker take the Update SDK path; zero or
     * below skips it.
     */
    public static int updateSwitch = 1;
    public static boolean enabledFlag = true;
    public static String regionList = "hqg,ugw,ssg,jyg,kgw,hxg,hhg,fsg,byl,jjg";
    public static String homeRegion = "北京上海";
    public static String buglyAppId = "bbb368a724";
    public static String adConfig = "0000000000000";
    /**
     * Selects the app key in UpdateChecker.checkUpdate and the store id in fetchDownloadUrl; only
     * values 1 to 6 map to anything.
     */
    public static int appVariant = 1;
    public static String appChannel = "self";
    public static boolean encryptedList = false;

    /**
     * Must stay above the three derived URLs, since static initializers run in textual order;
     * those are built once at class load, so reassigning baseUrl later does not change them.
     */
    public static String baseUrl = "https://raw.githubusercontent.com/example-user/example-repo/master";
    /**
     * Captured once at class load; AppUpdater and isRegionAllowed compare it against fixed model
     * strings.
     */
    public static String deviceModel = Build.MODEL;
    public static String fileBaseUrl = baseUrl + "/file/";
    public static String tvBaseUrl = baseUrl + "/tv/";
    public static String pushBaseUrl = baseUrl + "/push/";
    public static Application application;
    public static Context context;
    /**
     * AppUpdater copies this field when its single instance is built, so it has to be set before
     * AppUpdater.getInstance is first called.
     */
    public static Activity activity;

    /**
     * Checks city first and returns on the first hit, then province. Example: city "上海" is
     * contained in homeRegion "北京上海", so true; a city string "上海市" matches neither way, and the
     * result falls to the province comparison.
     */
    public static boolean isRegionMatched() {
        String cityName = IpLocator.getInstance().getLocationInfo().getCity();
        if (cityName.contains(homeRegion) || homeRegion.contains(cityName)) {
            return true;
        }

        String provinceName = IpLocator.getInstance().getLocationInfo().getProvince();
        if (provinceName.contains(homeRegion) || homeRegion.contains(provinceName)) {
            return true;
        }

        return false;
    }

    public static boolean isRegionAllowed(int level) {
        // Same as level <= 1: both 1 and non-positive levels return false before any lookup.
        if (level == 1 || level <= 0) {
            return false;
        }

        // The region to compare against depends on the device model
        String homeRegion = "";
        if (AppConfig.deviceModel.equals("dalsaria")) {
            homeRegion = "杭州";
        } else if (AppConfig.deviceModel.equals("shafa")) {
            homeRegion = "上海";
        } else if (AppConfig.deviceModel.equals("qipo")) {
            homeRegion = "深圳";
        } else if (AppConfig.deviceModel.equals("mifeng")) {
            homeRegion = "深圳";
        } else if (AppConfig.deviceModel.equals("huansw")) {
            homeRegion = "深圳";
        } else {
            homeRegion = "杭州上海深圳";
        }

        // Unlike isRegionMatched, both comparisons always run; the result is still true if either
        // city or province matches.
        boolean isAllowed = false;
        String cityName = IpLocator.getInstance().getLocationInfo().getCity();
        if (homeRegion.contains(cityName) || cityName.contains(homeRegion)) {
            isAllowed = true;
        }

        String provinceName = IpLocator.getInstance().getLocationInfo().getProvince();
        if (homeRegion.contains(provinceName) || provinceName.contains(homeRegion)) {
            isAllowed = true;
        }

        return isAllowed;
    }

    /**
     * Example: regionLevel 0 gives false, 1 gives true without a lookup, and 2 returns whatever
     * isRegionMatched reports.
     */
    public static boolean isRegionCheckEnabled() {
        boolean isEnabled = true;
        if (AppConfig.regionLevel > 0) {
            if (AppConfig.regionLevel != 1) {
                isEnabled = AppConfig.isRegionMatched();
            }
        } else {
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * Builds a region string from the channel name, then tries city, province and finally the
     * static homeRegion. For other names the name itself is appended, so a name containing a
     * province matches that province: for "浙江卫视" the region is "北京上海浙江卫视", which contains the
     * province string "浙江".
     */
    public static boolean isChannelRegionMatched(String name) {
        String region;
        if (name.toLowerCase().contains("cctv")) {
            region = "北京上海";
        } else if (name.contains("东方")) {
            region = "北京上海";
        } else if (name.contains("东南")) {
            region = "北京上海福建";
        } else if (name.contains("旅游")) {
            region = "北京上海海南";
        } else {
            region = "北京上海" + name;
        }

        String cityName = IpLocator.getInstance().getLocationInfo().getCity();
        if (cityName.contains(region) || region.contains(cityName)) {
            return true;
        }

        String provinceName = IpLocator.getInstance().getLocationInfo().getProvince();
        if (provinceName.contains(region) || region.contains(provinceName)) {
            return true;
        }

        // Falls back to the device's match against homeRegion, so a viewer located there passes
        // for every channel.
        if (isRegionMatched()) {
            return true;
        }

        return false;
    }
}
