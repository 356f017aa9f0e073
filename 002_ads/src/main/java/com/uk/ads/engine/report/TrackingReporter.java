/*
 * Sends ad tracking requests and builds error, event, status and device JSON. EventBuilder records
 * an event type and start time, then send picks a URL source. reportUrls substitutes macros in
 * each URL, and sendRequest queues one HTTP task per URL on TaskExecutor. Each request's callback
 * hands the URL, param, time and method to LogCache.saveLog on failure or error. uploadCachedLogs
 * later reloads those files on a background thread, requeues each request and deletes its file.
 */
package com.uk.ads.engine.report;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.uk.ads.core.location.LocationInfo;
import com.uk.ads.battery.BatteryMonitor;
import com.uk.ads.battery.DeviceInfo;
import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.bean.AdData;
import com.uk.ads.engine.json.JsonBuilder;
import com.uk.ads.engine.util.Fingerprint;
import com.uk.ads.engine.util.StoragePaths;
import com.uk.ads.engine.config.AdConfig;
import com.uk.ads.http.GetTask;
import com.uk.ads.http.HttpCallback;
import com.uk.ads.http.HttpRequest;
import com.uk.ads.http.PostTask;
import com.uk.ads.http.TaskExecutor;
import com.uk.ads.util.LogUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingReporter {

    /**
     * Copies the URL list that AdData holds for the given event type into a fresh list. A null ad
     * space, or a type with no case such as 0, 65 or 80, gives an empty list. getAdData must
     * return an AdData, or the cast throws ClassCastException.
     */
    private static ArrayList<String> getAdUrls(int type, AdBean adSpace) {

        ArrayList<String> adUrls = new ArrayList<String>();

        if (adSpace != null) {

            switch (type) {

                case AdType.TYPE_10:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType10Urls());
                    break;
                case AdType.TYPE_11:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType11Urls());
                    break;
                case AdType.TYPE_21:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType21Urls());
                    break;
                case AdType.TYPE_31:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType31Urls());
                    break;

                case AdType.TYPE_41:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType41Urls());
                    break;
                case AdType.TYPE_42:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType42Urls());
                    break;
                case AdType.TYPE_43:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType43Urls());
                    break;

                case AdType.TYPE_51:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType51Urls());
                    break;

                case AdType.TYPE_61:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType61Urls());
                    break;

                case AdType.TYPE_71:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType71Urls());
                    break;

                case AdType.TYPE_81:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType81Urls());
                    break;
                case AdType.TYPE_82:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType82Urls());
                    break;
                case AdType.TYPE_83:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType83Urls());
                    break;
                case AdType.TYPE_84:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType84Urls());
                    break;
                case AdType.TYPE_85:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType85Urls());
                    break;
                case AdType.TYPE_90:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType90Urls());
                    break;
                default:
                    break;
            }
        }
        return adUrls;
    }

    /**
     * Uses the same type-to-list mapping as getAdUrls but returns a raw ArrayList, which
     * EventBuilder.send passes to reportUrls unchecked. A null ad space or an unmatched type
     * yields an empty list, so send then reports nothing.
     */
    private static ArrayList collectAdUrls(int type, AdBean adSpace) {

        ArrayList adUrls = new ArrayList();

        if (adSpace != null) {

            switch (type) {

                case AdType.TYPE_10:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType10Urls());
                    break;
                case AdType.TYPE_11:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType11Urls());
                    break;
                case AdType.TYPE_21:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType21Urls());
                    break;
                case AdType.TYPE_31:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType31Urls());
                    break;

                case AdType.TYPE_41:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType41Urls());
                    break;
                case AdType.TYPE_42:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType42Urls());
                    break;
                case AdType.TYPE_43:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType43Urls());
                    break;

                case AdType.TYPE_51:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType51Urls());
                    break;

                case AdType.TYPE_61:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType61Urls());
                    break;

                case AdType.TYPE_71:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType71Urls());
                    break;

                case AdType.TYPE_81:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType81Urls());
                    break;
                case AdType.TYPE_82:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType82Urls());
                    break;
                case AdType.TYPE_83:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType83Urls());
                    break;
                case AdType.TYPE_84:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType84Urls());
                    break;
                case AdType.TYPE_85:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType85Urls());
                    break;

                case AdType.TYPE_90:
                    adUrls.addAll(((AdData) adSpace.getAdData()).getType90Urls());
                    break;
                default:
                    break;
            }
        }
        return adUrls;
    }

    /**
     * Replaces each macro token with a live value: event start and end times, network type,
     * location, tap offsets, fingerprint and caller. For example,
     * s=__EVENT_TIME_START__&c=__CALLER__ with start 5 and caller 2 becomes s=5&c=2. Tokens absent
     * from the URL are left alone, and a null or empty URL is returned as given.
     */
    private static String applyMacros(String url, long start, long end,
                                      int offsetX, int offsetY, int caller) {

        if (!TextUtils.isEmpty(url)) {

            url = url.replaceAll("__EVENT_TIME_START__", String.valueOf(start))
                    .replaceAll("__EVENT_TIME_END__", String.valueOf(end))
                    .replaceAll("__NET_STATE__", String.valueOf(DeviceInfo.getNetworkType()))
                    .replaceAll("__LONGITUDE__", LocationInfo.getInstance().getLongitude())
                    .replaceAll("__LATITUDE__", LocationInfo.getInstance().getLatitude())
                    .replaceAll("__OFFSET_X__", String.valueOf(offsetX))
                    .replaceAll("__OFFSET_Y__", String.valueOf(offsetY))
                    .replaceAll("__FINGER_PRINT__", Fingerprint.getFingerprint())
                    .replaceAll("__CALLER__", String.valueOf(caller));
        }
        return url;
    }


    /**
     * Expands macros in each non-empty URL and sends it as a GET with an empty param, stamped with
     * the current time for caching. The thread name carries the type, so type 21 runs as
     * UkMacros21.
     */
    public static void reportUrls(ArrayList<String> list, int type, long start, long end,
                                  int offsetX, int offsetY, int caller) {

        // One try wraps the whole loop, so an exception on any URL is logged and the remaining
        // URLs are not sent. A null list also ends up in this catch.
        try {
            for (String url : list) {

                if (!TextUtils.isEmpty(url)) {
                    url = applyMacros(url, start, end, offsetX, offsetY, caller);

                    sendRequest(url, "", System.currentTimeMillis(), false, "UkMacros" + type);
                }

            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }


    /**
     * Builds a request with gzip body disabled and one retry, then queues it on TaskExecutor, so
     * the call returns before the request runs. The time argument is not put into the request. It
     * travels to the callback so that a cached copy keeps the original event time.
     */
    private static void sendRequest(String url, String param, long time, boolean isPost, String threadName) {

        LogUtil.logDebug("upload url:" + url + "\tparam:" + param + "\ttime" + time);
        HttpRequest request = new HttpRequest(url, param);
        request.setThreadName(threadName);
        request.disableGzipBody();
        request.setRetryCount(1);

        // isPost picks PostTask or GetTask. Both get a callback that remembers the method, so a
        // replayed cached log is sent the same way.
        if (isPost) {
            PostTask task = new PostTask(request);
            task.setListener(newCallback(url, param, time, true));
            TaskExecutor.getInstance().execute(task);
        } else {
            GetTask task = new GetTask(request);
            task.setListener(newCallback(url, param, time, false));
            TaskExecutor.getInstance().execute(task);
        }
    }

    /**
     * Creates the listener for one request. Success and retry do nothing. Failure and error both
     * save the request to LogCache because enabled is fixed at true, and that saved file is what
     * uploadCachedLogs replays.
     */
    @NonNull
    private static HttpCallback newCallback(final String url, final String param, final long time,
                                            final boolean isPost) {

        return new HttpCallback() {
            final boolean enabled = true;

            @Override
            public final void onSuccess(int code, byte[] resp) {
            }

            @Override
            public final void onFailure(int code) {
                if (enabled) {
                    LogCache.saveLog(url, param, time, isPost);
                }
            }

            @Override
            public final void onError(String msg) {
                if (enabled)
                    LogCache.saveLog(url, param, time, isPost);
            }

            @Override
            public final void onRetry() {
            }
        };
    }


    /**
     * Fills a JsonBuilder initialised for device data with: identifiers, OS and hardware details,
     * screen size, battery state from BatteryMonitor, and storage chip info. It also adds the
     * installed app count, the installed app list as JSON, and the host app's version and name.
     * Only JSONException is caught, so anything else thrown by a DeviceInfo call propagates to the
     * caller.
     */
    private static void reportDeviceInfo() {
        try {
            JsonBuilder jsonBuilder = new JsonBuilder();
            jsonBuilder.initForDevice();
            jsonBuilder.put("imsi", DeviceInfo.getSubscriberId2());
            jsonBuilder.put("android", DeviceInfo.getAndroidId());
            jsonBuilder.put("mac", DeviceInfo.getMacAddress());
            jsonBuilder.put("osv", DeviceInfo.getOsVersion());
            jsonBuilder.put("osvint", DeviceInfo.getSdkVersion());
            jsonBuilder.put("model", DeviceInfo.getModel());
            jsonBuilder.put("brand", DeviceInfo.getBrand());
            jsonBuilder.put("devm", DeviceInfo.getManufacturer());

            jsonBuilder.put("cpuc", DeviceInfo.getCpuCount());
            jsonBuilder.put("cput", DeviceInfo.getCpuName());
            jsonBuilder.put("cpur", DeviceInfo.getCpuMaxFreq());
            jsonBuilder.put("rom", DeviceInfo.getTotalStorage());
            jsonBuilder.put("ram", DeviceInfo.getTotalMemory());

            jsonBuilder.put("sh", DeviceInfo.getScreenLongSide());
            jsonBuilder.put("sw", DeviceInfo.getScreenShortSide());
            jsonBuilder.put("dpi", DeviceInfo.getScreenDensityDpi());

            jsonBuilder.put("batteryp", BatteryMonitor.getInstance().getPlugged());
            jsonBuilder.put("batteryt", BatteryMonitor.getInstance().getTemperature());
            jsonBuilder.put("batteryl", BatteryMonitor.getInstance().getLevel());
            jsonBuilder.put("batteryv", BatteryMonitor.getInstance().getVoltage());

            jsonBuilder.put("sdid", DeviceInfo.getEmmcCid());
            jsonBuilder.put("sdn", DeviceInfo.getEmmcName());

            jsonBuilder.put("uac", DeviceInfo.getInstalledApps().size());
            // Version and name are both looked up by the host app's own package name, taken from
            // AppContext.
            jsonBuilder.put("appv", DeviceInfo.getAppVersionName(AppContext.getContext().getPackageName()));
            jsonBuilder.put("appname", DeviceInfo.getAppName(AppContext.getContext().getPackageName()));

            jsonBuilder.put("applist", DeviceInfo.getInstalledAppsJson());
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Builds a device-type JsonBuilder holding only the running apps, as JSON under runlist.
     */
    private static void reportRunList() {
        try {
            JsonBuilder jsonBuilder = new JsonBuilder();
            jsonBuilder.initForDevice();

            jsonBuilder.put("runlist", DeviceInfo.getRunningAppsJson());
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }


    public static void uploadCachedLogs() {

        // The work runs inside a SafeTask on AppContext.runInThread, so the caller returns at
        // once.
        AppContext.runInThread(new SafeTask() {
            @Override
            public final void runTask() {
                try {
                    LogUtil.logDebug("try upload all cached logs");
                    ArrayList<JSONObject> list = LogCache.loadLogs();
                    // Each log must hold url, param, time, isPost and name. A missing key makes
                    // its getter throw, the outer catch swallows the exception, and the remaining
                    // logs wait for the next call.
                    for (JSONObject log : list) {
                        String url = log.getString("url");
                        String param = log.getString("param");
                        long time = log.getLong("time");
                        boolean isPost = log.getBoolean("isPost");
                        // sendRequest only queues the request, so the file below is deleted before
                        // the outcome is known. If the resend fails again, the callback saves it
                        // anew under the same original time, recreating the same name, for example
                        // log12345 for time 12345.
                        sendRequest(url, param, time, isPost, "UKCachedLogs");

                        // 删除已重新发送的缓存日志文件
                        String name = log.getString("name");
                        if (!TextUtils.isEmpty(name)) {
                            // The path is rebuilt from the log directory and the stored name
                            // exactly as saveLog formed it.
                            String path = StoragePaths.getLogDir() + name;
                            File file = new File(path);
                            if (file.exists()) {
                                LogUtil.logDebug("delete file " + name);
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Creates an ErrorReport with only code and message. Ad ids and throwable stay null until set.
     */
    private static ErrorReport newError(int code, String message) {
        return new ErrorReport(code, message);
    }

    /**
     * Starts an event of the given type. The builder stamps its start time on creation, so create
     * it when the event begins.
     */
    public static EventBuilder newEvent(int type) {
        return new EventBuilder(type);
    }


    /**
     * Collects an error code and message, plus optional ad ids and a throwable. The setters return
     * this for chaining, and send turns the fields into error JSON.
     */
    public static final class ErrorReport {
        private int code;
        private String message;
        private String adId;
        private String adSpaceId;
        private Throwable throwable;

        public ErrorReport(int code, String message) {
            this.code = code;
            this.message = message;
        }

        private ErrorReport setThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public final ErrorReport setAdSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
            return this;
        }

        public final ErrorReport setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public final void send() {
            // An UnknownHostException ends send before anything is built. Any other throwable has
            // its stack trace appended to the message before the length check, so a long trace is
            // cut as well.
            if (throwable != null) {

                if (throwable instanceof UnknownHostException) {
                    return;
                }
                // build stack trace
                message += "\n" + Log.getStackTraceString(throwable);
            }
            // Messages over 2000 characters keep only their first 1999. A 2500-character message
            // is cut to 1999, while one of exactly 2000 is kept whole.
            if (message != null && message.length() > 2000) {
                message = message.substring(0, 1999);
            }

            try {
                JsonBuilder jsonBuilder = new JsonBuilder();
                jsonBuilder.initForError();
                jsonBuilder.put("ecode", String.valueOf(code));
                // ecode is written as a string, and a null message is written as the word empty.
                // When a throwable is set, a null message has already become the text null
                // followed by the trace, because string concatenation renders null that way.
                jsonBuilder.put("emsg", message == null ? "empty" : message);

                if (adSpaceId != null)
                    jsonBuilder.put("adspaceid",adSpaceId);

                if (adId != null)
                    jsonBuilder.put("adid",adId);

                // channelid is fixed at 1.
                jsonBuilder.put("channelid",1);

                // This sits inside the try, so a JSONException from any put above skips the local
                // log line.
                LogUtil.log(message);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Holds one tracking event: its type, a start time taken at construction, and an end time and
     * tap offsets that default to 0. It also holds the caller, a cache type, and either explicit
     * URLs or an ad space whose URLs are looked up by type.
     */
    public static final class EventBuilder {
        private long startTime;
        private long endTime;
        private String url;
        private AdBean adSpace;
        private int offsetX;
        private int offsetY;
        private int caller = 0;
        private int type;
        private int cacheType = 0;
        private ArrayList<String> urls;

        public EventBuilder(int type) {
            this.type = type;
            startTime = System.currentTimeMillis();
        }

        public final EventBuilder setAdSpace(AdBean adSpace) {
            this.adSpace = adSpace;
            return this;
        }

        public final EventBuilder setCaller(int caller) {
            this.caller = caller;
            return this;
        }

        private EventBuilder setCacheType(int type) {
            this.cacheType = type;
            return this;
        }

        /**
         * Chooses the URL source in order: a non-empty urls list with url appended, then the
         * single url, then the ad space's URLs for this type. With none of these, nothing is sent.
         * Appending changes urls itself, so a second send adds url again.
         */
        public final void send() {
            if (urls != null && urls.size() > 0) {
                if (url != null) {
                    urls.add(url);
                }
                reportUrls(urls, type, startTime, endTime, offsetX, offsetY, caller);

            } else if (url != null) {
                ArrayList<String> urlList = new ArrayList<>();
                urlList.add(url);
                reportUrls(urlList, type, startTime, endTime, offsetX, offsetY, caller);
            } else if (adSpace != null) {
                ArrayList list =collectAdUrls(type, adSpace);

                reportUrls(list, type, startTime, endTime, offsetX, offsetY, caller);
            }
        }
        /**
         * Fills event JSON from the ad space. adSpace must be non-null, because only JSONException
         * is caught. Type 10 writes adres and cachetype before adlink, type 11 writes only adlink,
         * and type 21 adds nothing extra. Any other type returns before clktype, so clktype is
         * written only for 10, 11 and 21.
         */
        private void reportEvent(int type, AdBean adSpace) {
            try {
                JsonBuilder jsonBuilder = new JsonBuilder();
                jsonBuilder.initForEvent();
                jsonBuilder.put("agspaceid", adSpace.getAgSpaceId());
                jsonBuilder.put("adspaceid", adSpace.getAdSpaceId());
                jsonBuilder.put("agappkey", AdConfig.appKey);
                jsonBuilder.put("adappkey", adSpace.getAdAppKey());
                jsonBuilder.put("plid", 1);
                jsonBuilder.put("adid", adSpace.getAdId());
                jsonBuilder.put("reqid", adSpace.getRequestId());
                jsonBuilder.put("type", type);

                switch (type) {
                    case AdType.TYPE_10:
                        jsonBuilder.put("adres", adSpace.getAdResource());

                        jsonBuilder.put("cachetype", cacheType);
                        // 继续执行下一分支，同样写入 adlink
                    case AdType.TYPE_11:
                        // getLinkInfo must be non-null for types 10 and 11. Otherwise this throws
                        // NullPointerException, which the JSONException catch does not handle.
                        jsonBuilder.put("adlink", adSpace.getLinkInfo().url);
                        break;
                    case AdType.TYPE_21:
                        break;
                    default:
                        return;
                }

                jsonBuilder.put("clktype", adSpace.getClickType());
            } catch (JSONException e) {
            }
        }

        /**
         * Builds a status event JSON with type fixed at 0, request and response counts, and a
         * status code. Unlike reportEvent, plid comes from the argument.
         */
        private static void reportStatus(String agadspaceid,String adspaceid,
                                         String agappkey,String adappkey,int plid,
                                         String reqid,int reqnum,
                                         int resnum,int status,int errcode,String errmsg) {
            try {
                JsonBuilder jsonBuilder = new JsonBuilder();
                jsonBuilder.initForEvent();
                jsonBuilder.put("agspaceid", agadspaceid);
                jsonBuilder.put("adspaceid", adspaceid);
                jsonBuilder.put("agappkey", agappkey);
                jsonBuilder.put("adappkey", adappkey);
                jsonBuilder.put("plid", plid);
                if (!TextUtils.isEmpty(null)) {
                    jsonBuilder.put("adid", null);
                }
                jsonBuilder.put("reqid", reqid);
                jsonBuilder.put("type", AdType.TYPE_0);

                jsonBuilder.put("reqnum", reqnum);

                jsonBuilder.put("resnum", resnum);

                jsonBuilder.put("status", status);

                // Error code and message are added only for a non-zero errcode. A value of 0 means
                // no error, and errmsg is then dropped even when given.
                if(errcode != 0)
                {
                    jsonBuilder.put("errcode", errcode);
                    jsonBuilder.put("errmsg", errmsg);
                }

            } catch (JSONException e) {
            }
        }

    }
}
