/*
 * Finds the device's rough country, province and city from its public IP, stores them in Prefs,
 * and serves them back as a LocationInfo. fetchLocation runs the lookup once on TaskExecutor and
 * sets the "isget" flag on success, so later calls skip the network. If the first lookup service
 * fails for any reason, a second service is tried, which supplies province and city but no
 * country. After a successful lookup or when the flag is already set, the handler gets an empty
 * message with code 1. getLocationInfo reads Prefs on every call and falls back to defaults when
 * nothing is stored.
 */
package com.minetro.location;

import android.os.Handler;

import com.minetro.common.HttpHelper;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;
import com.minetro.startup.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IpLocator {
    /**
     * A single object is reused and overwritten on each getLocationInfo call, so earlier callers
     * see the latest values.
     */
    private LocationInfo locationInfo;
    private static IpLocator instance;

    public static IpLocator getInstance() {
        if (instance == null) instance = new IpLocator();
        return instance;
    }

    public void fetchLocation(final Handler handler) {
        // The flag is written only after a full success, so a failed lookup is retried on the next
        // call.
        if (!Prefs.getInstance().getBoolean("isget", false)) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
                        Map<String, String> headers = new HashMap();
                        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:57.0) Gecko/20100101 Firefox/57.0");
                        // The reply is parsed as JSON; this service nests the fields under "data"
                        // as country, region and city.
                        String res = HttpHelper.get(url, headers);
                        Prefs prf = Prefs.getInstance();
                        JSONObject json = new JSONObject(res);
                        JSONObject data = json.getJSONObject("data");
                        String country = data.getString("country");
                        // "省" and "市" are stripped first, so the "省" branch below never matches;
                        // an autonomous region loses its whole suffix, the longer ones tested first.
                        String province = data.getString("region").replace("省", "").replace("市", "");
                        if (province.contains("省")) {
                            province = province.replace("省", "");
                        } else if (province.contains("维吾尔自治区")) {
                            province = province.replace("维吾尔自治区", "");
                        } else if (province.contains("壮族自治区")) {
                            province = province.replace("壮族自治区", "");
                        } else if (province.contains("回族自治区")) {
                            province = province.replace("回族自治区", "");
                        } else if (province.contains("自治区")) {
                            province = province.replace("自治区", "");
                        }

                        // The city only loses "市", so "杭州市" becomes "杭州".
                        String city = data.getString("city").replace("市", "");

                        prf.putString("country", country);
                        prf.putString("province", province);
                        prf.putString("city", city);
                        // The flag is written after the three strings, so it is never set while
                        // those fields are still missing.
                        prf.putBoolean("isget", true);

                        if (handler != null)
                            handler.sendEmptyMessage(1);
                    } catch (Throwable error) {
                        error.printStackTrace();
                        Logger.log(error.getMessage());

                        try {
                            String url = "http://browser.gwdang.com/ip.php";
                            String res = HttpHelper.get(url, null);
                            Prefs prf = Prefs.getInstance();
                            JSONObject json = new JSONObject(res);
                            // This service nests the address under result, content,
                            // address_detail.
                            JSONObject result = json.getJSONObject("result");
                            JSONObject content = result.getJSONObject("content");
                            JSONObject data = content.getJSONObject("address_detail");
                            // The same normalisation as the first service, so both produce
                            // province names in the same form.
                            String province = data.getString("province").replace("省", "").replace("市", "");
                            if (province.contains("省")) {
                                province = province.replace("省", "");
                            } else if (province.contains("维吾尔自治区")) {
                                province = province.replace("维吾尔自治区", "");
                            } else if (province.contains("壮族自治区")) {
                                province = province.replace("壮族自治区", "");
                            } else if (province.contains("回族自治区")) {
                                province = province.replace("回族自治区", "");
                            } else if (province.contains("自治区")) {
                                province = province.replace("自治区", "");
                            }

                            String city = data.getString("city").replace("市", "");

                            // Country is not written here, so it keeps any earlier value or the
                            // "中国" default in getLocationInfo.
                            prf.putString("province", province);
                            prf.putString("city", city);
                            prf.putBoolean("isget", true);

                            if (handler != null)
                                handler.sendEmptyMessage(1);
                        } catch (Throwable error2) {
                            error2.printStackTrace();
                            Logger.log(error2.getMessage());
                        }
                    }
                }
            });
        } else {
            // The cached path sends the message right away from the calling thread.
            if (handler != null)
                handler.sendEmptyMessage(1);
        }
    }

    public LocationInfo getLocationInfo() {
        if (locationInfo == null) {
            locationInfo = new LocationInfo();
        }
        Prefs p = Prefs.getInstance();
        // The defaults apply until a lookup has succeeded.
        locationInfo.setCountry(p.getString("country","中国"));
        locationInfo.setProvince(p.getString("province", "上海"));
        locationInfo.setCity(p.getString("city", "上海"));
        return locationInfo;
    }
}
