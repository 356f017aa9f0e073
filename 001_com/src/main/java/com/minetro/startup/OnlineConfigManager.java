/*
 * Pulls remote settings through Umeng online config, stores them in Prefs, and rebuilds AppConfig
 * and channel settings from Prefs. applyConfig copies each known key on its own, so a missing key
 * keeps its earlier stored value. It then marks the config as received and calls
 * applyCachedSettings. applyCachedSettings decodes three compact strings (the tv config, the gw
 * config and the limit config), using built-in defaults when nothing is stored. Each string is
 * decoded in its own try block, so a bad one leaves the others applied.
 */
package com.minetro.startup;

import com.minetro.channel.ChannelManager;
import com.minetro.channel.DouyuLauncher;
import com.minetro.channel.tag.ChannelLimits;
import com.minetro.common.AppConfig;
import com.minetro.common.UrlConfig;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

/**
 * 在线参数配置
 */
public class OnlineConfigManager {
    private static OnlineConfigManager instance;

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    public void fetchConfig() {
        try {
            // The update is requested before the listener is set; the data arrives later through
            // onDataReceived.
            OnlineConfigAgent.getInstance().updateOnlineConfig(AppConfig.context);
            OnlineConfigAgent.getInstance().setOnlineConfigListener(new UmengOnlineConfigureListener() {
                @Override
                public void onDataReceived(JSONObject data) {
                    if (data != null) {
                        try {
                            applyConfig(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    /**
     * JSONObject.getString throws when a key is missing, and each key has its own try block, so
     * one missing key does not stop the rest.
     */
    public void applyConfig(JSONObject data) {
        if (data == null) return;
        try {
            Logger.log(data.toString());
            try {
                String tv = data.getString(AppConfig.tvTag);
                Prefs.getInstance().putString(AppConfig.tvTag, tv);
                Logger.log(AppConfig.tvTag + ":" + tv);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            try {
                String lmt = data.getString(AppConfig.lmtTag);
                Prefs.getInstance().putString(AppConfig.lmtTag, lmt);
                Logger.log(AppConfig.lmtTag + ":" + lmt);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            try {
                String adsv = data.getString(AppConfig.adsvTag);
                Prefs.getInstance().putString(AppConfig.adsvTag, adsv);
                Logger.log(AppConfig.adsvTag + ":" + adsv);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            try {
                String gwn = data.getString(AppConfig.gwnTag);
                Prefs.getInstance().putString(AppConfig.gwnTag, gwn);
                Logger.log(AppConfig.gwnTag + ":" + gwn);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            try {
                String adcfg = data.getString(AppConfig.adcfgTag);
                Prefs.getInstance().putString(AppConfig.adcfgTag, adcfg);
                Logger.log(AppConfig.adcfgTag + ":" + adcfg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            try {
                String adview = data.getString(AppConfig.adviewTag);
                Prefs.getInstance().putString(AppConfig.adviewTag, adview);
                Logger.log(AppConfig.adviewTag + ":" + adview);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            try {
                String gdt = data.getString(AppConfig.gdtTag);
                Prefs.getInstance().putString(AppConfig.gdtTag, gdt);
                Logger.log(AppConfig.gdtTag + ":" + gdt);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            // The received flag is set even if every key was missing.
            Prefs.getInstance().putBoolean(AppConfig.onlineTag, true);
            applyCachedSettings();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public void applyCachedSettings() {
        // The current AppConfig value is the fallback, so with nothing stored the built-in
        // defaults stay.
        AppConfig.adConfig = Prefs.getInstance().getString(AppConfig.adcfgTag, AppConfig.adConfig);
        AppConfig.baseUrl = Prefs.getInstance().getString(AppConfig.adsvTag, AppConfig.baseUrl);
        // The three derived URLs are rebuilt on every call from baseUrl, so a base B becomes
        // B/file/, B/tv/ and B/push/.
        AppConfig.fileBaseUrl = AppConfig.baseUrl + "/file/";
        AppConfig.tvBaseUrl = AppConfig.baseUrl + "/tv/";
        AppConfig.pushBaseUrl = AppConfig.baseUrl + "/push/";

        try {
            // The format is "versions,switches,modes-regions-bp,sp". With the default, cfg[0] is
            // "11100,1111,111", cfg[1] is the current region list, and cfg[2] is
            // "11111111111110,100".
            String tv = Prefs.getInstance().getString(AppConfig.tvTag, "11100,1111,111-" + AppConfig.regionList + "-11111111111110,100");
            Logger.log("cfgn:" + tv);
            String[] cfg = tv.split("-");
            if (cfg.length > 2){
                String[] cfgn = cfg[0].split(",");
                // Each group needs enough digits: listVersions five, switches four, modes three; a
                // short group throws, and settings already applied stay in effect.
                if(cfgn.length > 2) {
                    String listVersions = cfgn[0];
                    String switches = cfgn[1];
                    String modes = cfgn[2];
                    // Each character is parsed as one digit, and a non-digit throws
                    // NumberFormatException. The default "11100" gives 1, 1, 1 and 0 to the four
                    // list updates and 0 to counter.
                    ChannelManager.getInstance().updateGwList(Integer.parseInt(String.valueOf(listVersions.charAt(0))));
                    ChannelManager.getInstance().updateDfList(Integer.parseInt(String.valueOf(listVersions.charAt(1))));
                    ChannelManager.getInstance().updateTvList(Integer.parseInt(String.valueOf(listVersions.charAt(2))));
                    ChannelManager.getInstance().updateGtList(Integer.parseInt(String.valueOf(listVersions.charAt(3))));
                    AppConfig.counter = Integer.parseInt(String.valueOf(listVersions.charAt(4)));
                    // With the default counter of 0, ensureInstalled is not called.
                    if (AppConfig.counter > 0)
                        DouyuLauncher.getInstance().ensureInstalled();

                    // The default "1111" passes 1 to each of the update switch, the URL config,
                    // the push app version and the channel limit.
                    AppConfig.updateSwitch = Integer.parseInt(String.valueOf(switches.charAt(0)));
                    UrlConfig.getInstance().updateUrlConfig(Integer.parseInt(String.valueOf(switches.charAt(1))));
                    Prefs.getInstance().putInt(AppConfig.pushAppVer, Integer.parseInt(String.valueOf(switches.charAt(2))));
                    ChannelLimits.getInstance().updateLimit(Integer.parseInt(String.valueOf(switches.charAt(3))));

                    // The default "111" sets all three modes to 1.
                    AppConfig.modeOne = Integer.parseInt(String.valueOf(modes.charAt(0)));
                    AppConfig.modeTwo = Integer.parseInt(String.valueOf(modes.charAt(1)));
                    AppConfig.modeThree = Integer.parseInt(String.valueOf(modes.charAt(2)));
                }

                // The region list is taken even when the first group had too few parts and was
                // skipped.
                AppConfig.regionList = cfg[1];

                String[] values = cfg[2].split(",");
                // Both versions are stored only when cfg[2] has at least two comma-separated
                // values; the default stores "11111111111110" and "100".
                if (values.length > 1) {
                    Prefs.getInstance().putString(AppConfig.bpVer, values[0]);
                    Prefs.getInstance().putString(AppConfig.spVer, values[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        try {
            // Format "category,interleaved,channel,NM": one digit each for the interleave intervals
            // of the tag-d list and the wildcard list, so "35" gives 3 and 5.
            String gwn = Prefs.getInstance().getString(AppConfig.gwnTag, "d,abcd,精选,35");
            Logger.log("gwcfg:" + gwn);
            String[] cfg = gwn.split(",");
            // If cfg[3] has fewer than two characters, the first three fields are already assigned
            // before charAt throws.
            if (cfg.length > 3) {
                AppConfig.startCategory = cfg[0];
                AppConfig.interleaveCategories = cfg[1];
                AppConfig.startChannel = cfg[2];
                AppConfig.tagDInterval = Integer.parseInt(String.valueOf(cfg[3].charAt(0)));
                AppConfig.wildcardInterval = Integer.parseInt(String.valueOf(cfg[3].charAt(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        try {
            // The default is used when nothing is stored, and ChannelLimits parses the string.
            String lmt = Prefs.getInstance().getString(AppConfig.lmtTag, "1,湖南卫视-2,北京上海长沙杭州深圳");
            if (lmt != null) {
                ChannelLimits.getInstance().parseLimits(lmt);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        Logger.log("adcfg:" + AppConfig.adConfig);
        Logger.log("server:" + AppConfig.baseUrl);
    }
}
