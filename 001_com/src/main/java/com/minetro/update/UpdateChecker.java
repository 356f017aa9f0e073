/*
 * Wraps two update sources chosen by AppConfig.appVariant. checkUpdate starts the Update SDK with
 * a per-variant key and reports back only through onFailure. That happens when there is no key,
 * updates are switched off, the SDK says not to prompt, or setup throws; onSuccess is never called
 * here. fetchDownloadUrl queries a store endpoint by a per-variant id and compares its appcode
 * with the given version. When the store's version is newer, it keeps the upgrade text for
 * getUpdateInfo and returns the download link.
 */
package com.minetro.update;

import com.dalsaria.update.Update;
import com.minetro.common.AppConfig;
import com.minetro.common.HttpHelper;
import com.minetro.startup.Logger;
import com.minetro.startup.PlayerCallbacks;

import org.json.JSONObject;

public class UpdateChecker {

    private static UpdateChecker instance = null;
    private String updateInfo;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }

        return instance;
    }

    public void checkUpdate(final PlayerCallbacks.PlayUrlCallback callback) {
        try {
            String appKey = null;
            // Variants outside 1 to 6 leave appKey null, which ends in onFailure below.
            switch (AppConfig.appVariant) {
                case 1:
                    appKey = "YOUR_DALSARIA_APP_KEY_1";
                    break;
                case 2:
                    appKey = "YOUR_DALSARIA_APP_KEY_2";
                    break;
                case 3:
                    appKey = "YOUR_DALSARIA_APP_KEY_3";
                    break;
                case 4:
                    appKey = "YOUR_DALSARIA_APP_KEY_4";
                    break;
                case 5:
                    appKey = "YOUR_DALSARIA_APP_KEY_5";
                    break;
                case 6:
                    appKey = "YOUR_DALSARIA_APP_KEY_6";
                    break;
            }

            Logger.log("DBUpdate APPKey:" + appKey);
            if (appKey != null && AppConfig.updateSwitch > 0) {
                Update update = new Update(AppConfig.activity, appKey);
                update.showLog(Logger.debug);
                update.startUpdate(true);
                // Of the SDK's callbacks, only whetherUpdate with false reaches the caller.
                update.setUpdateLisener(new Update.UpdateCallback() {
                    @Override
                    public void whetherUpdate(boolean hasUpdate) {
                        if (hasUpdate) {
                            Logger.log("提示更新");
                        } else {
                            Logger.log("不提示更新（包括网络错误，后台设置不更新等情况）");
                            callback.onFailure("");
                        }
                    }
                });

                update.setInstallLinsener(new Update.InstallCallback() {
                    @Override
                    public void installSucess() {
                        Logger.log("调起安装");
                    }

                    @Override
                    public void installFail() {
                        Logger.log("安装器不存在");
                    }
                });
            } else {
                callback.onFailure("");
            }

        } catch (Exception e) {
            // Any exception from SDK setup is reported as failure, so the caller moves on to its
            // next source.
            callback.onFailure("");
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public String fetchDownloadUrl(int versionCode) {
        try {
            int appId = 0;
            // Same variant range as checkUpdate; 0 means no id, and the method returns null
            // without a request.
            switch (AppConfig.appVariant) {
                case 1:
                    appId = 1961;
                    break;
                case 2:
                    appId = 5121;
                    break;
                case 3:
                    appId = 4050;
                    break;
                case 4:
                    appId = 3124;
                    break;
                case 5:
                    appId = 3220;
                    break;
                case 6:
                    appId = 5949;
                    break;
            }

            if (appId != 0) {
                String url = "http://api.znds.com/openapi/view.php?id=" + appId;
                // Sent without query parameters; fetchText returns null on any HTTP failure, so
                // the method also ends with null.
                String responseString = HttpHelper.fetchText(url, null);
                if (responseString != null) {
                    JSONObject response = new JSONObject(responseString);
                    // getInt and getString throw when a key is missing or not convertible, and the
                    // catch below turns that into null.
                    int appCode = response.getInt("appcode");
                    Logger.log("DBUpgrade getCode:" + appCode);
                    // Example: with 120 installed, appcode 121 returns the link, while appcode 120
                    // returns null and leaves updateInfo unchanged.
                    if (appCode > versionCode) {
                        updateInfo = response.getString("upinfo");
                        return response.getString("downurl");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }

        return null;
    }

    /**
     * Holds the text from the last reply that reported a newer version, or null before any; later
     * calls that find nothing do not clear it.
     */
    public String getUpdateInfo() {
        return updateInfo;
    }
}
