package com.minetro.channel.tag;

import com.minetro.common.AppConfig;
import com.minetro.common.AssetUtils;
import com.minetro.common.HttpHelper;
import com.minetro.download.DownloadListener;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Channel limits, from the "lmt" setting or the downloaded limit.txt: rules separated by '-' (or
 * lines), each "mode,name[,attribute,extraAttribute]", e.g. "1,湖南卫视-2,北京上海长沙杭州深圳".
 */
public class ChannelLimits {
    private static ChannelLimits instance;
    private List<TagRule> limits = new ArrayList<TagRule>();

    public static ChannelLimits getInstance() {
        if (instance == null) {
            instance = new ChannelLimits();
        }
        return instance;
    }

    public List<TagRule> getLimits() {
        return limits;
    }

    /**
     * A rule that cannot be read is skipped; the others replace the current rules.
     */
    public void parseLimits(String text) {
        List<TagRule> rules = new ArrayList<TagRule>();
        // '\r' is dropped first so CRLF lines leave nothing on names. Line breaks then count as
        // '-': "1,A\n2,B" reads as "1,A-2,B". A '-' inside a name splits it too.
        for (String item : text.replace("\r", "").replace("\n", "-").split("-")) {
            try {
                String[] fields = item.split(",");
                // An item with no comma, such as an empty one between two '-', is skipped without
                // a log.
                if (fields.length > 1) {
                    // Missing attributes default to 0; a field that is not a number throws and
                    // drops only this rule.
                    int attribute = fields.length > 2 ? Integer.parseInt(fields[2].trim()) : 0;
                    int extra = fields.length > 3 ? Integer.parseInt(fields[3].trim()) : 0;
                    // The numbers are trimmed but the name is not: "3, X" gives the name " X".
                    rules.add(new TagRule(Integer.parseInt(fields[0].trim()), fields[1], attribute, extra));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }
        // Replaced as a whole, so a list already handed out stays unchanged. Empty text leaves no
        // rules.
        limits = rules;
    }

    /**
     * Like the other lists: a changed version above 0 downloads limit.txt, whose rules then apply
     * and are kept as the "lmt" setting; the version is stored once the download has finished.
     */
    public void updateLimit(final int version) {
        // A version of 0 or below is stored without a download, and the current rules stay.
        int oldVersion = Prefs.getInstance().getInt(AppConfig.limitVer, 0);
        Logger.log("LIMIT_N:" + version + ",Old:" + oldVersion);
        if (version != oldVersion) {
            if (version > 0) {
                HttpHelper.downloadToDir(AppConfig.tvBaseUrl + AppConfig.limitFile, AppConfig.limitFile, new DownloadListener() {
                    @Override
                    public void onComplete() {
                        try {
                            InputStream is = new FileInputStream(new File(AssetUtils.getStorageDir(), AppConfig.limitFile));
                            // Read as UTF-8 so non-ASCII names are kept.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                            StringBuilder text = new StringBuilder();
                            String line;
                            // each line is a rule, stored as the setting's '-' separated rules
                            while ((line = reader.readLine()) != null) {
                                text.append(text.length() > 0 ? "-" : "").append(line);
                            }
                            reader.close();
                            parseLimits(text.toString());
                            Prefs.getInstance().putString(AppConfig.lmtTag, text.toString());
                            // Reached only after the file was read; an exception before this keeps
                            // the old version, so the next call downloads again.
                            Prefs.getInstance().putInt(AppConfig.limitVer, version);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The version is not stored, so the next call tries the download again.
                        Logger.log(error);
                    }
                });
            } else {
                Prefs.getInstance().putInt(AppConfig.limitVer, version);
            }
        }
    }
}
