package com.minetro.channel.tag;

import com.minetro.common.HttpHelper;
import com.minetro.startup.Logger;
import com.minetro.startup.PlayerCallbacks;

/**
 * Base of the link resolvers: run() turns the bound link into a playable one and calls back,
 * unless the resolver was stopped meanwhile.
 */
abstract class LinkTask implements Runnable {
    protected String target;
    private PlayerCallbacks.PlayUrlCallback callback;
    /**
     * Set by the caller's thread and read by the thread running run(), hence volatile.
     */
    private volatile boolean stopped;

    protected void bind(String target, PlayerCallbacks.PlayUrlCallback callback) {
        this.target = target;
        this.callback = callback;
        // Rebinding clears an earlier stop, so the new target can report.
        this.stopped = false;
    }

    protected void stop() {
        stopped = true;
    }

    /** The playable link for target, or null. */
    protected abstract String resolve(String target) throws Exception;

    /** The first non-empty line that the URL answers, or null. */
    protected static String fetchLink(String url) {
        String body = HttpHelper.fetchText(url, null);
        if (body != null) {
            // Split on '\n' only; trim removes a '\r' left by CRLF answers.
            for (String line : body.split("\n")) {
                if (line.trim().length() > 0) {
                    return line.trim();
                }
            }
        }
        return null;
    }

    /** The scheme of a link, such as "lvb" for "lvb://1". */
    protected static String schemeOf(String link) {
        // Throws when the link has no "://"; in run() that becomes the failure message.
        return link.substring(0, link.indexOf("://"));
    }

    @Override
    public void run() {
        String link = null;
        // Used when resolve returns null without throwing.
        String error = "no link for " + target;
        try {
            link = resolve(target);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
            // String.valueOf turns a null message into "null" instead of passing null on.
            error = String.valueOf(e.getMessage());
        }
        // Checked after resolve, so a stop during the request drops its answer, success and
        // failure alike.
        if (stopped || callback == null) {
            return;
        }
        if (link != null) {
            callback.onSuccess(link);
        } else {
            callback.onFailure(error);
        }
    }
}
