/*
 * Keeps a name-to-URL map parsed from a text file of "id-value" lines. getInstance builds the
 * single instance and loads it at once. updateUrlConfig compares a version from the caller with
 * the one in Prefs, then either downloads a new file and reloads it, or reloads what is already on
 * disk. Loading prefers the downloaded copy and falls back to the file bundled in the app's
 * assets.
 */
package com.minetro.common;

import com.minetro.download.DownloadListener;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class UrlConfig {

    private Map<String, String> urlMap = new HashMap<>();
    /**
     * Created lazily on first use and not guarded by a lock.
     */
    private static UrlConfig instance = null;

    public static UrlConfig getInstance() {
        if (instance == null) {
            instance = new UrlConfig();
            instance.loadConfigFile();
        }

        return instance;
    }

    /**
     * Example: with 3 stored, a caller passing 4 starts a download, and the version is written
     * only in onComplete, so a failed download leaves 3 and the next call tries again; a caller
     * passing 0 stores 0 without download or reload; a caller passing 3 just reloads.
     */
    public void updateUrlConfig(final int version) {
        int oldVersion = Prefs.getInstance().getInt(AppConfig.urlCfgVer, 0);
        Logger.log("URLCfg_N:" + version + ",Old:" + oldVersion);

        if (version != oldVersion) {
            if (version > 0) {
                HttpHelper.downloadToDir(AppConfig.tvBaseUrl + AppConfig.urlCfgFile, AppConfig.urlCfgFile, new DownloadListener() {
                    @Override
                    public void onComplete() {
                        UrlConfig.this.loadConfigFile();
                        Prefs.getInstance().putInt(AppConfig.urlCfgVer, version);
                    }

                    @Override
                    public void onError(String s) {
                        Logger.log(s);
                    }
                });
            } else {
                Prefs.getInstance().putInt(AppConfig.urlCfgVer, version);
            }
        } else {
            loadConfigFile();
        }
    }

    /**
     * Returns true only when a stream was opened and every line was read; urlMap is cleared only
     * once a stream exists, so when neither file can be opened the previous entries stay.
     */
    public boolean loadConfigFile() {
        InputStream configInputStream = null;

        try {
            String saveDir = AssetUtils.getFileDir();
            File configFile = new File(saveDir, AppConfig.urlCfgFile);
            if (configFile.exists()) {
                configInputStream = new FileInputStream(configFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        try {
            // An empty downloaded file counts as missing; it is closed and the bundled asset is
            // opened instead.
            if (configInputStream == null || configInputStream.available() <= 0) {
                if (configInputStream != null) {
                    configInputStream.close();
                }
                configInputStream = AppConfig.context.getAssets().open(AppConfig.urlCfgFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        if (configInputStream != null) {
            try {
                urlMap.clear();

                BufferedReader stFile = new BufferedReader(new InputStreamReader(configInputStream, "UTF-8"));
                String configStr = null;
                // Each line is "id-value"; the id ends at the first '-', and a line without one is skipped
                while ((configStr = stFile.readLine()) != null) {
                    String[] configItem = configStr.split("-");
                    if (configItem != null && configItem.length > 0 && configStr.contains("-")) {
                        String configId = configItem[0];
                        // Skips the id and its separator, so the value keeps any later dashes, for
                        // example a URL that contains "-".
                        configStr = configStr.substring(configId.length() + 1);
                        urlMap.put(configId, configStr);
                    }
                }
                stFile.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }

            return false;
        }

        return false;
    }

    /**
     * Null for an unknown name or before any load has succeeded.
     */
    public String getUrl(String name) {
        return urlMap.get(name);
    }
}
