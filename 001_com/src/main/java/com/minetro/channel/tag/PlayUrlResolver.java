package com.minetro.channel.tag;

import com.minetro.common.UrlConfig;
import com.minetro.startup.PlayerCallbacks;

/**
 * Resolves the live-loop links "mg_lb://id" and "mgtvlb://id": the scheme's urlcfg template,
 * filled with the id, answers with the stream link.
 */
public class PlayUrlResolver extends LinkTask {

    public boolean isSupportedScheme(String url) {
        return url.startsWith("mg_lb://") || url.startsWith("mgtvlb://");
    }

    public void setSource(String url, PlayerCallbacks.PlayUrlCallback callback) {
        bind(url, callback);
    }

    @Override
    protected String resolve(String url) {
        // The scheme is the text before "://", so each of the two schemes has its own template.
        String template = UrlConfig.getInstance().getUrl(schemeOf(url));
        return template == null ? null : fetchLink(String.format(template, url.split("//")[1]));
    }
}
