package com.minetro.channel.tag;

import com.minetro.common.UrlConfig;
import com.minetro.startup.PlayerCallbacks;

import java.net.URLEncoder;

/**
 * Plays "tvcj_" links, such as "tvcj_tvbus://?cid=..." made from tvbus links: the urlcfg template
 * of the scheme behind "tvcj_" (here "tvbus"), filled with the cid, answers with the stream link.
 * stopNative() drops the answer of a running request.
 */
public class PluginLoader extends LinkTask {
    private static PluginLoader instance;

    public static PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    public boolean isTvcjUrl(String url) {
        return url.startsWith("tvcj_");
    }

    public void setChannel(String url, PlayerCallbacks.PlayUrlCallback callback) {
        bind(url, callback);
    }

    public void stopNative() {
        stop();
    }

    @Override
    protected String resolve(String url) throws Exception {
        String template = UrlConfig.getInstance().getUrl(schemeOf(url).substring("tvcj_".length()));
        // The text after "cid=" (up to any later "cid=") is URL-encoded into the template; a link
        // with nothing after "cid=" throws and is reported as a failure.
        return template == null ? null : fetchLink(String.format(template, URLEncoder.encode(url.split("cid=")[1], "UTF-8")));
    }
}
