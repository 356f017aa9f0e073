package com.minetro.channel.tag;

import com.minetro.common.UrlConfig;
import com.minetro.startup.PlayerCallbacks;

/**
 * Asks the live API of "lvb://" and "lvc://" channels: the link, formatted from the scheme's
 * urlcfg template, answers with the stream link. A link given already formatted is recognised by
 * the start of either template.
 */
public class PluginUrlParser extends LinkTask {
    private static PluginUrlParser instance;

    public static PluginUrlParser getInstance() {
        if (instance == null) {
            instance = new PluginUrlParser();
        }
        return instance;
    }

    public boolean isPluginUrl(String url) {
        for (String scheme : new String[]{"lvb", "lvc"}) {
            String template = UrlConfig.getInstance().getUrl(scheme);
            if (template != null && url.startsWith(template.split("%s")[0])) {
                return true;
            }
        }
        return false;
    }

    public void setTarget(String url, PlayerCallbacks.PlayUrlCallback callback) {
        bind(url, callback);
    }

    @Override
    protected String resolve(String url) {
        // The link is already the formatted API address, so it is fetched as it is.
        return fetchLink(url);
    }
}
