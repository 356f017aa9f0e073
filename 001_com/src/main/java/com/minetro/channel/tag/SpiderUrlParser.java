package com.minetro.channel.tag;

import com.minetro.common.HttpHelper;
import com.minetro.startup.PlayerCallbacks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the HLS stream in a web page: an http(s) link to an .html, .htm or .shtml page is fetched
 * and its first .m3u8 link is played.
 */
public class SpiderUrlParser extends LinkTask {
    private static SpiderUrlParser instance;
    /**
     * A match ends at quotes, whitespace or angle brackets, so a link inside an attribute stops
     * there; query text after .m3u8 is kept.
     */
    private static final Pattern HLS = Pattern.compile("https?://[^\"'\\s<>]+\\.m3u8[^\"'\\s<>]*");

    public static SpiderUrlParser getInstance() {
        if (instance == null) {
            instance = new SpiderUrlParser();
        }
        return instance;
    }

    public boolean isSpiderUrl(String url) {
        // The query is cut off before the extension check, so "a.html?x=1" counts; "http" also
        // covers https.
        String path = url.split("\\?")[0];
        return url.startsWith("http") && (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".shtml"));
    }

    public void setTarget(String url, PlayerCallbacks.PlayUrlCallback callback) {
        bind(url, callback);
    }

    public void release() {
        stop();
    }

    @Override
    protected String resolve(String url) {
        String page = HttpHelper.fetchText(url, null);
        if (page == null) {
            return null;
        }
        Matcher matcher = HLS.matcher(page);
        // Only the first match counts; a page without one fails.
        return matcher.find() ? matcher.group() : null;
    }
}
