/*
 * Collects device, network, hardware and installed-app facts as strings, ints and org.json values
 * through static getters that draw on the shared AppContext services. Identifier getters cache
 * their first non-empty result in static fields. Calls that need a permission first ask
 * AppContext.checkPermission2, passing a tag named after the caller, and fall back to an empty
 * string, zero or NETWORK_NONE when it is refused. Several getters read Linux pseudo-files under
 * /proc and /sys; read errors are logged through LogUtil and yield a default value. getUniqueId
 * hashes three identifier getters together, and the JSON builders assemble cell, Wi-Fi,
 * installed-app and running-app lists.
 */
package com.uk.ads.battery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.uk.ads.context.AppContext;
import com.uk.ads.util.IoUtils;
import com.uk.ads.util.LogUtil;
import com.uk.ads.util.Md5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {


    /**
     * Codes returned by getNetworkType; the 2G, 3G and 4G codes come from the mobile subtype, and
     * NETWORK_UNKNOWN marks a mobile connection whose subtype cannot be mapped to a generation.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    public static final int NETWORK_UNKNOWN = 5;

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 0;

    /**
     * Cache fields, each filled by its own getter; because the getters test TextUtils.isEmpty
     * rather than null, a value that came back empty is fetched again on the next call, so a
     * permission granted later is still picked up.
     */
    private static String deviceId = null;
    private static String androidId = null;
    private static String subscriberId = null;
    private static String macAddress = null;
    private static String model = null;
    private static String osVersion = null;
    private static String brand = null;
    private static String manufacturer = null;
    private static String serialNumber = null;
    private static String uniqueId = null;
    /**
     * Starts empty so that getEmmcPath probes sysfs on first use; it can end up null when no probe
     * matches, and isEmpty treats null as empty, so the probing then repeats on each call.
     */
    private static String emmcPath = "";



    /**
     * Returns the telephony device id, or "" when READ_PHONE_STATE is refused or the manager
     * returns null; a non-empty result is kept for the life of the process.
     */
    public static String getDeviceId2(){

        if(TextUtils.isEmpty(deviceId)){
            if(AppContext.checkPermission2("getDeviceId", Manifest.permission.READ_PHONE_STATE)){
                deviceId = AppContext.getTelephonyManager().getDeviceId();
            }
            // Normalizing null to "" keeps the return non-null for string concatenation in
            // getUniqueId, while "" still counts as empty, so the lookup is retried next time.
            deviceId = null == deviceId ? "" : deviceId;
        }
        return deviceId;
    }

    @NonNull
    public static String getSubscriberId2(){

        // Same cache-and-retry pattern as getDeviceId2, under the same READ_PHONE_STATE check.
        if(TextUtils.isEmpty(subscriberId)){
            if(AppContext.checkPermission2("getSubscriberId", Manifest.permission.READ_PHONE_STATE)){
                subscriberId = AppContext.getTelephonyManager().getSubscriberId();
            }
            subscriberId = null == subscriberId ? "" : subscriberId;
        }
        return subscriberId;
    }


    /**
     * Reads Settings.Secure.ANDROID_ID through the application's content resolver; any Throwable
     * is logged and "" is returned, leaving the cache untouched for a later retry.
     */
    public static String getAndroidId(){
        try{
            if(TextUtils.isEmpty(androidId)){
                androidId = Settings.Secure.getString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                androidId = null == androidId ? "" : androidId;
            }
            return androidId;
        }catch (Throwable e){
            LogUtil.logException(e);
        }
        return "";
    }

    /**
     * Takes the MAC address from the current WifiInfo, which getWifiInfo only returns when
     * ACCESS_WIFI_STATE is held; otherwise the cached value stays "".
     */
    public static String getMacAddress(){

        if(TextUtils.isEmpty(macAddress)){
            WifiInfo wifiInfo = getWifiInfo("getMac");
            if(null != wifiInfo)
                macAddress = wifiInfo.getMacAddress();
            macAddress = null == macAddress ? "" : macAddress;
        }
        return macAddress;
    }

    /**
     * Maps the active connection to one of the NETWORK_ codes, for example a connected mobile
     * network with subtype HSPA gives NETWORK_3G (3), and an unlisted subtype whose name is
     * "WCDMA" also gives 3 through the default branch.
     */
    public static int getNetworkType(){
        if(AppContext.checkPermission2("getActiveNetworkInfo", Manifest.permission.ACCESS_NETWORK_STATE)){
            ConnectivityManager cm = AppContext.getConnectivityManager();
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that exists but is not connected, reports NETWORK_NONE
            // (0).
            if(info == null || !info.isConnected())
                return NETWORK_NONE;
            if(info.getType() == ConnectivityManager.TYPE_WIFI)
                return NETWORK_WIFI;
            else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                // The subtype name is only consulted in the default branch, for subtype numbers
                // not listed in the cases.
                String name = info.getSubtypeName();
                switch (info.getSubtype()){
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NETWORK_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return NETWORK_3G;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return NETWORK_UNKNOWN;
                    default:
                        if(name.equalsIgnoreCase("TD-SCDMA")
                                || name.equalsIgnoreCase("WCDMA")
                                || name.equalsIgnoreCase("CDMA2000")) {
                            return NETWORK_3G;
                        }else if(name.equalsIgnoreCase("GSM")){
                            return NETWORK_2G;
                        }else{
                            return NETWORK_UNKNOWN;
                        }
                }
            }else{
                // Connection types other than Wi-Fi and mobile report NETWORK_NONE rather than
                // NETWORK_UNKNOWN.
                return NETWORK_NONE;
            }
        }
        // Without ACCESS_NETWORK_STATE the result cannot be told apart from having no connection.
        return NETWORK_NONE;
    }


    /**
     * Returns the operator code as MCC followed by MNC digits; CDMA phones with a ready SIM use
     * the network operator, other phones with a ready SIM use the SIM operator, and any SIM state
     * other than READY gives "". Nothing is cached, so each call queries telephony again.
     */
    public static String getOperatorCode(){
        String operatorString = "";
        TelephonyManager tm = AppContext.getTelephonyManager();
        if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && tm.getSimState()== TelephonyManager.SIM_STATE_READY){
            operatorString = tm.getNetworkOperator();
        }else if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
            operatorString = tm.getSimOperator();
        }

        return operatorString;
    }


    /**
     * Takes the first three characters as the MCC, so "310260" gives 310; strings shorter than
     * five characters, including "", give 0.
     */
    private static int parseMcc(@NonNull String src){
        if(src.length() >= 5){
            String mccString = src.substring(0, 3);
            return Integer.parseInt(mccString);
        }
        return 0;
    }

    /**
     * Takes everything after the third character, so both two- and three-digit MNCs parse:
     * "310260" gives 260 and "46001" gives 1 (leading zeros are lost).
     */
    private static int parseMnc(@NonNull String src){
        if(src.length() >= 5){
            String mncString = src.substring(3);
            return Integer.parseInt(mncString);
        }
        return 0;
    }


    /**
     * Build fields are fixed for the process, so caching only saves reading them again; the same
     * holds for the OS version, brand and manufacturer getters below.
     */
    public static String getModel(){

        if(TextUtils.isEmpty(model)){
            model = Build.MODEL;
        }
        return model;
    }

    public static String getOsVersion(){

        if(TextUtils.isEmpty(osVersion)){
            osVersion =  Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand(){

        if(TextUtils.isEmpty(brand)){
            brand =  Build.BRAND;
        }
        return brand;
    }

    public static String getManufacturer(){

        if(TextUtils.isEmpty(manufacturer)){
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer;
    }


    /**
     * Puts the short side first whatever the orientation, so a 1080 by 1920 screen gives
     * "1080x1920" in both portrait and landscape.
     */
    private static String getScreenResolution(){
        DisplayMetrics d = AppContext.getContext().getResources().getDisplayMetrics();
        if(d.widthPixels < d.heightPixels){
            return (d.widthPixels + "x" + d.heightPixels);
        }else{
            return (d.heightPixels + "x" + d.widthPixels);
        }
    }


    /**
     * Density bucket in dots per inch taken from the application's resources, for example 320 or
     * 480.
     */
    public static int getScreenDensityDpi(){
        DisplayMetrics d = AppContext.getContext().getResources().getDisplayMetrics();
        return d.densityDpi;
    }

    /**
     * Scale factor relative to 160 dpi, so a 320 dpi screen returns 2.0.
     */
    public static double getScreenDensity(){
        DisplayMetrics d = AppContext.getContext().getResources().getDisplayMetrics();
        return d.density;
    }

    /**
     * Returns the smaller of width and height; when they are equal the width is returned.
     */
    public static int getScreenShortSide(){
        DisplayMetrics d = AppContext.getContext().getResources().getDisplayMetrics();
        if(d.widthPixels > d.heightPixels)
            return d.heightPixels;
        else
            return d.widthPixels;
    }

    /**
     * Returns the larger of width and height from the same resource metrics.
     */
    public static int getScreenLongSide(){
        DisplayMetrics d = AppContext.getContext().getResources().getDisplayMetrics();
        if(d.widthPixels > d.heightPixels)
            return d.widthPixels;
        else
            return d.heightPixels;
    }

    /**
     * Converts density-independent pixels to pixels and truncates toward zero; 10 dip at density
     * 2.75 gives 27.5, returned as 27.
     */
    @SuppressWarnings("unused")
    private static int dipToPx(float dip){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, AppContext.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Width from the default display's metrics; the Real variants below extend this with the raw
     * size where the platform offers it.
     */
    @SuppressWarnings("unused")
    private static int getScreenWidth(){
        WindowManager windowManager = AppContext.getSystemService2(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @SuppressWarnings("unused")
    private static int getScreenHeight(){
        WindowManager windowManager = AppContext.getSystemService2(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Starts from the metrics width, then on API 14 to 16 calls getRawWidth by reflection and on
     * API 17 and later calls getRealSize; below API 14, or when reflection throws, the metrics
     * width is kept.
     */
    @SuppressWarnings("unused")
    private static int getRealScreenWidth(){
        WindowManager windowManager = AppContext.getSystemService2(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int realWidth = outMetrics.widthPixels;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) getRawWidth.invoke(display);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                realWidth = realSize.x;
            }
        }catch (Exception ignore){

        }

        return realWidth;
    }

    /**
     * Height counterpart of getRealScreenWidth with the same API ranges and fallback, reading
     * getRawHeight or the y field of getRealSize.
     */
    @SuppressWarnings("unused")
    private static int getRealScreenHeight(){
        WindowManager windowManager = AppContext.getSystemService2(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int realHeight = outMetrics.heightPixels;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                realHeight = (Integer) getRawHeight.invoke(display);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                realHeight = realSize.y;
            }
        }catch (Exception ignored){

        }

        return realHeight;
    }


    /**
     * Uses the top edge of the window's visible display frame as the status bar height, so it
     * needs an Activity whose decor view exists.
     */
    @SuppressWarnings("unused")
    private static int getStatusBarHeight(Activity activity){

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }


    /**
     * Returns the Configuration orientation constant, such as ORIENTATION_PORTRAIT or
     * ORIENTATION_LANDSCAPE.
     */
    private static int getOrientation(){
        Configuration config = AppContext.getContext().getResources().getConfiguration();
        return config.orientation;
    }


    /**
     * loadLabel yields a CharSequence, and appending it to "" converts it to a String; a package
     * that cannot be found is logged and "" is returned.
     */
    public static String getAppName(String pkgName){
        String name = "";
        try {

            // The package manager is fetched twice, once for the lookup and once for loading the
            // label.
            name += AppContext.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.loadLabel(AppContext.getPackageManager());

        } catch (Throwable e) {
            LogUtil.logException(e);
        }
        return name;
    }


    /**
     * Returns the manifest versionName of the package; a failed lookup is logged and gives "",
     * while a package without a versionName gives null.
     */
    public static String getAppVersionName(String pkgName){
        String versionName = "";

        try{
            PackageManager manager = AppContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(pkgName, 0);
            versionName = info.versionName;
        }catch(Throwable e){
            LogUtil.logException(e);
        }
        return versionName;
    }

    public static int getAppVersionCode(String pkgName){

        // An empty or null name returns -1, and a failed lookup below returns 0, so callers can
        // tell bad input from a missing package.
        if(TextUtils.isEmpty(pkgName)){
            return -1;
        }

        int versionCode = 0;

        try{
            PackageManager manager = AppContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(pkgName, 0);
            versionCode = info.versionCode;
        }catch(Throwable e){
            LogUtil.logException(e);
        }
        return versionCode;
    }

    /**
     * Reads the ro.serialno system property by reflection on android.os.SystemProperties.get; on
     * failure it stores "", which the isEmpty check treats as not yet read, so a later call tries
     * again.
     */
    @NonNull
    public static String getSerialNumber(){

        if(TextUtils.isEmpty(serialNumber)){
            try{
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNumber = (String) get.invoke(c, "ro.serialno");
            }catch (Exception e){
                LogUtil.logException(e);
                serialNumber = "";
            }
        }
        return serialNumber;
    }


    /**
     * MD5 of the device id, Android id and serial joined together; unreadable parts are "" and
     * simply drop out, so the hash depends on which identifiers were available at the first call
     * that produced a non-empty result, which is then kept.
     */
    @NonNull
    public static String getUniqueId(){

        if(TextUtils.isEmpty(uniqueId)){

            uniqueId = Md5Util.md5(getDeviceId2() + getAndroidId() + getSerialNumber());
        }

        return uniqueId;
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, or "" when ACCESS_WIFI_STATE is refused
     * or no WifiInfo is available.
     */
    public static String getBssid(){

        String bssidString = "";
        WifiInfo info = getWifiInfo("getBssid");
        if(null != info){
            bssidString = info.getBSSID();
        }

        return bssidString;
    }

    public static String getSsid(){

        String ssidString = "";
        WifiInfo info = getWifiInfo("getSsid");
        if(null != info){
            // The SSID is only reported when a BSSID is present, so without one the result stays
            // "".
            if(!TextUtils.isEmpty(info.getBSSID()))
                ssidString = info.getSSID();
        }

        return ssidString;
    }

    /**
     * Signal strength of the current Wi-Fi connection in dBm, normally negative; 0 means no
     * WifiInfo was available.
     */
    public static int getRssi(){

        int rssiInt = 0;
        WifiInfo info = getWifiInfo("getRssi");
        if(null != info){
            rssiInt = info.getRssi();
        }

        return rssiInt;
    }

    /**
     * Builds one object per scan result, keyed by the SSID with the BSSID as the value plus an
     * "rss" level, and stops at ten entries; with 15 scan results only the first 10 in scan order
     * are kept.
     */
    public static JSONArray getWifiList(){
        JSONArray array = new JSONArray();
        if(AppContext.checkPermission2("getWifiListFormatJsonArray", Manifest.permission.ACCESS_WIFI_STATE)){
            List<ScanResult> results = AppContext.getWifiManager().getScanResults();
            if(results != null){
                for(ScanResult r : results){
                    JSONObject object = new JSONObject();
                    try{
                        object.put(r.SSID, r.BSSID);
                        object.put("rss", r.level);
                    }catch (JSONException e){
                        LogUtil.logException(e);
                    }
                    array.put(object);
                    // The length is checked after appending, so the array holds at most ten
                    // objects.
                    if(array.length() >= 10){
                        break;
                    }
                }
            }
        }
        return array;
    }


    /**
     * Describes the serving cell through the legacy CellLocation API; a SecurityException is
     * logged and an empty object returned, as is a null location.
     */
    public static JSONObject getCellInfo(){
        JSONObject object = new JSONObject();
        TelephonyManager manager =  AppContext.getTelephonyManager();
        @SuppressLint("MissingPermission") CellLocation location = null;
        try{
            location = manager.getCellLocation();
        }catch(SecurityException e){
            LogUtil.logException(e);
        }
        if(location == null)
            return object;

        try{

            // getOperatorCode is called once for each key, and each call queries telephony
            // separately.
            object.put("mcc", parseMcc(getOperatorCode()));
            object.put("mnc", parseMnc(getOperatorCode()));

            // GSM cells report cell id and location area code; CDMA cells report base station,
            // system and network ids and the base station's latitude and longitude; other location
            // types carry only mcc and mnc.
            if(location instanceof GsmCellLocation){
                GsmCellLocation gsmCellLocation = (GsmCellLocation)location;
                object.put("cid", gsmCellLocation.getCid());
                object.put("lac", gsmCellLocation.getLac());
            }else if(location instanceof CdmaCellLocation){
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
                object.put("bid", cdmaCellLocation.getBaseStationId());
                object.put("sid", cdmaCellLocation.getSystemId());
                object.put("nid", cdmaCellLocation.getNetworkId());
                object.put("lat", cdmaCellLocation.getBaseStationLatitude());
                object.put("lon", cdmaCellLocation.getBaseStationLongitude());
            }

        }catch(JSONException e){
            LogUtil.logException(e);
        }
        return object;
    }


    /**
     * On API 17 and later lists every cell from getAllCellInfo; on earlier versions falls back to
     * getNeighboringCellInfo, since the API 23 check in the else branch is then always met.
     */
    public static JSONArray getCellInfoList(){
        JSONArray array = new JSONArray();
        TelephonyManager tm = AppContext.getTelephonyManager();

        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                @SuppressLint("MissingPermission") List<CellInfo> infoList = tm.getAllCellInfo();
                if(infoList != null){
                    for(CellInfo info : infoList){
                        JSONObject object = new JSONObject();
                        if(info instanceof CellInfoGsm){
                            object.put("reg", info.isRegistered() ? 1 : 0);
                            CellInfoGsm infoGsm = (CellInfoGsm) info;
                            CellIdentityGsm identityGsm = infoGsm.getCellIdentity();
                            // A cell id of -1 or Integer.MAX_VALUE marks an unknown identity;
                            // continue skips the cell before anything is appended. The same check
                            // repeats for each cell type.
                            if(identityGsm.getCid() == -1
                                    || identityGsm.getCid() == Integer.MAX_VALUE)
                                continue;
                            CellSignalStrengthGsm gsm = infoGsm.getCellSignalStrength();
                            object.put("cid", identityGsm.getCid());
                            object.put("lac", identityGsm.getLac());
                            object.put("mcc", identityGsm.getMcc());
                            object.put("mnc", identityGsm.getMnc());
                            object.put("rss", gsm.getDbm());
                        }else if(info instanceof CellInfoCdma){
                            object.put("reg", info.isRegistered() ? 1 : 0);
                            CellInfoCdma infoCdma = (CellInfoCdma) info;
                            CellIdentityCdma identityCdma = infoCdma.getCellIdentity();
                            if(identityCdma.getBasestationId() == -1
                                    || identityCdma.getBasestationId() == Integer.MAX_VALUE)
                                continue;
                            CellSignalStrengthCdma cdma = infoCdma.getCellSignalStrength();
                            object.put("bid", identityCdma.getBasestationId());
                            object.put("sic", identityCdma.getSystemId());
                            object.put("nid", identityCdma.getNetworkId());
                            object.put("lat", identityCdma.getLatitude());
                            object.put("lon", identityCdma.getLongitude());
                            // CDMA identities have no MCC or MNC, so zeros are written to give
                            // every entry the same kind of keys.
                            object.put("mcc", 0);
                            object.put("mnc", 0);
                            object.put("rss", cdma.getDbm());
                        }else if(info instanceof CellInfoLte){
                            object.put("reg", info.isRegistered() ? 1 : 0);
                            CellInfoLte infoLte = (CellInfoLte) info;
                            CellIdentityLte identityLte = infoLte.getCellIdentity();
                            if(identityLte.getCi() == -1
                                    || identityLte.getCi()  == Integer.MAX_VALUE)
                                continue;
                            CellSignalStrengthLte lte = infoLte.getCellSignalStrength();
                            object.put("cid", identityLte.getCi());
                            object.put("lac", identityLte.getTac());
                            object.put("mcc", identityLte.getMcc());
                            object.put("mnc", identityLte.getMnc());
                            object.put("rss", lte.getDbm());
                        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                            if(info instanceof CellInfoWcdma){
                                object.put("reg", info.isRegistered() ? 1 : 0);
                                CellInfoWcdma infoWcdma = (CellInfoWcdma) info;
                                CellIdentityWcdma identityMax = infoWcdma.getCellIdentity();
                                if(identityMax.getCid() == -1
                                        || identityMax.getCid() == Integer.MAX_VALUE)
                                    continue;
                                CellSignalStrengthWcdma max = infoWcdma.getCellSignalStrength();
                                object.put("cid", identityMax.getCid());
                                object.put("lac", identityMax.getLac());
                                object.put("mcc", identityMax.getMcc());
                                object.put("mnc", identityMax.getMnc());
                                object.put("rss", max.getDbm());
                            }
                        }
                        array.put(object);
                    }
                }

            }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                // Neighboring-cell entries carry no MCC or MNC, so zeros are written; here "reg"
                // is a boolean, true when the cell id equals getCellId's serving cell, while the
                // branch above writes 1 or 0.
                @SuppressLint("MissingPermission") List<NeighboringCellInfo>  cellInfoList = tm.getNeighboringCellInfo();
                if(cellInfoList != null){
                    for(NeighboringCellInfo info : cellInfoList) {
                        JSONObject object = new JSONObject();
                        if(info.getCid() == NeighboringCellInfo.UNKNOWN_CID || info.getCid() == Integer.MAX_VALUE)
                            continue;
                        object.put("cid", info.getCid());
                        object.put("lac", info.getLac());
                        object.put("mcc", 0);
                        object.put("mnc", 0);
                        object.put("rss", info.getRssi());
                        object.put("reg", info.getCid() == getCellId());
                        array.put(object);
                    }
                }
            }

        }catch(JSONException | SecurityException e){
            LogUtil.logException(e);
        }

        return array;
    }

    /**
     * Returns 1 when a file named su exists in any of the five listed directories, else 0; only
     * the file's presence is checked.
     */
    @SuppressWarnings("all")
    private static int isRooted(){
        String[] paths = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        for(String path : paths){
            if(new File(path + "su").exists()){

                return 1;
            }
        }

        return  0;
    }

    /**
     * Default locale in Java's language_COUNTRY form, for example "en_US".
     */
    private static String getLocale(){
        return Locale.getDefault().toString();
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose names are cpu followed by a single digit;
     * cpu0 to cpu7 alongside cpufreq and cpuidle give 8, and the result stays 1 if the directory
     * cannot be listed.
     */
    public static int getCpuCount(){

        int count = 1;

        try{
            class CpuDirFilter implements FileFilter{
                @Override
                public boolean accept(File pathname){
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());

            if(null != files)
                count = files.length;

        }catch (Exception e){
            LogUtil.logException(e);
        }

        return count;
    }

    /**
     * Takes the first line of /proc/cpuinfo and returns the text after its first colon and
     * following whitespace; "Processor\t: ARMv7 Processor rev 1 (v7l)" gives "ARMv7 Processor rev
     * 1 (v7l)", and the split limit of 2 keeps any later colons in the value.
     */
    @NonNull
    public static String getCpuName(){

        String cpuName = "";

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try{
            String path = "/proc/cpuinfo";
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader);
            cpuName = bufferedReader.readLine().split(":\\s+", 2)[1];

        }catch (IOException e){
            LogUtil.logException(e);
        }finally {
            // Both readers are closed in finally, whether the read succeeded or threw.
            IoUtils.closeQuietly(bufferedReader);
            IoUtils.closeQuietly(fileReader);
        }

        return cpuName;
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq and collects its output 24 bytes at a time; the file
     * holds the maximum frequency in kHz as text, and any IOException gives "N/A".
     */
    @NonNull
    public static String getCpuMaxFreq(){
        String result = "";
        InputStream in = null;
        Process process = null;
        try{
            String[] args = {"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            process = processBuilder.start();
            in = process.getInputStream();
            byte[] re = new byte[24];
            while(in.read(re) != -1){
                result = result + new String(re);
            }

        } catch (IOException e){
            result = "N/A";
            LogUtil.logException(e);
        }finally {
            IoUtils.closeQuietly(process);
            IoUtils.closeQuietly(in);
        }

        // trim strips leading and trailing characters at or below the space character, which
        // covers the newline and the zero bytes padding an unfilled buffer.
        return result.trim();
    }


    /**
     * @return total physical memory for MB
     * */
    public static long getTotalMemory(){
        // Parses the first line of /proc/meminfo, for example "MemTotal: 3848396 kB"; splitting on
        // whitespace puts the number at index 1, and 3848396 KiB divided by 1024 gives 3758 MB
        // after integer division.
        long mem = 0;
        int memKiB = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try{
            String path = "/proc/meminfo";
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader, 8192);
            String meminfo = bufferedReader.readLine();
            String[] pieces = meminfo.split("\\s+");
            memKiB = Integer.valueOf(pieces[1]);

        }catch (IOException e){
            // unreadable meminfo reports 0
        }finally {
            IoUtils.closeQuietly(bufferedReader);
            IoUtils.closeQuietly(fileReader);
        }

        // The KiB value is widened to long before dividing; an unreadable file leaves it at 0, so
        // the method returns 0.
        mem = memKiB;
        mem /= 1024;
        return mem;
    }


    /**
     * @return total storage for GB
     * */
    public static long getTotalStorage(){
        // Size of the data partition: block size times block count, then three divisions by 1024
        // with truncation at each step; 4096-byte blocks times 15,000,000 give 61,440,000,000
        // bytes, then 60,000,000 KB, 58593 MB and 57 GB.
        long total = 0;
        File f = Environment.getDataDirectory();
        StatFs s = new StatFs(f.getPath());
        long size = s.getBlockSize();
        long count = s.getBlockCount();
        //byte
        total = size * count;
        //kb
        total /= 1024;
        //mb
        total /= 1024;
        //gb
        total /= 1024;

        return total;
    }

    /**
     * Reads the first line of the cid file under the directory found by getEmmcPath; any read
     * error is logged and "" returned, and the reader is closed in finally.
     */
    public static String getEmmcCid(){

        BufferedReader reader = null;
        String emmcCidString = "";
        String pre= getEmmcPath();
        try{
            reader = new BufferedReader(new FileReader(pre + "cid"));
            emmcCidString = reader.readLine();

        } catch(FileNotFoundException e){
            LogUtil.logException(e);
        } catch( IOException e){

            LogUtil.logException(e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        return emmcCidString;
    }

    /**
     * Reads the first line of the name file under the same directory; the reader is closed
     * straight after the read, and errors are logged with "" returned.
     */
    public static String getEmmcName(){
        BufferedReader reader = null;
        String emmcNameString = "";
        String pre= getEmmcPath();
        try{
            reader = new BufferedReader(new FileReader(pre + "name"));
            String name = reader.readLine();
            reader.close();
            emmcNameString = name;
        } catch(FileNotFoundException e){
            LogUtil.logException(e);
        } catch( IOException e){
            LogUtil.logException(e);
        }

        return emmcNameString;
    }

    /**
     * Probes mmcblk0, then mmcblk1, then mmcblk2, and keeps the first device directory that
     * checkEmmcPath accepts; the path ends in a slash so file names can be appended directly.
     */
    private static String getEmmcPath(){

        if(TextUtils.isEmpty(emmcPath)){
            String pre = "/sys/block/mmcblk0/device/";
            emmcPath = checkEmmcPath(pre);
            if (emmcPath == null){
                pre = "/sys/block/mmcblk1/device/";
                emmcPath = checkEmmcPath(pre);
            }
            if (emmcPath == null){
                pre = "/sys/block/mmcblk2/device/";
                emmcPath = checkEmmcPath(pre);
            }
        }
        return emmcPath;
    }


    /**
     * Returns pre when the first line of its type file equals "sd" ignoring case, else null; a
     * missing file, or an empty one whose readLine returns null, is caught as a Throwable and also
     * gives null.
     */
    private static String checkEmmcPath(String pre){
        FileReader fileReader = null;
        BufferedReader reader = null;
        String res = null;
        try{
            fileReader = new FileReader(pre + "type");
            reader = new BufferedReader(fileReader);
            String type = reader.readLine();
            if( type.toLowerCase().contentEquals("sd")){
                res = pre;
            }
        }catch( Throwable e){
            LogUtil.logException(e);
        }finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(fileReader);
        }

        return res;
    }

    /**
     * Filters getInstalledPackages(0) through isUserApp; a failure is logged and whatever was
     * collected so far is returned, which is an empty list if the package query itself failed.
     */
    public static List<PackageInfo> getInstalledApps(){
        List<PackageInfo> userApps = new ArrayList<>();
        try{
            PackageManager pManager = AppContext.getPackageManager();
            List<PackageInfo> packages = pManager.getInstalledPackages(0);

            for(int i = 0; i < packages.size(); i++){
                PackageInfo packageInfo = packages.get(i);
                if(isUserApp(packageInfo.applicationInfo)){
                    userApps.add(packageInfo);
                }
            }
        }catch(Throwable e){
            LogUtil.logException(e);
        }

        return userApps;
    }

    /**
     * Builds one object per app with its package name, label, version name and code, and
     * first-install and last-update times; getAppName performs a second package lookup per app,
     * and a JSONException drops only that app.
     */
    public static JSONArray getInstalledAppsJson(){
        JSONArray userApps = new JSONArray();

        List<PackageInfo> packageInfoList = getInstalledApps();
        for(PackageInfo p : packageInfoList){
            if(null != p){
                try{
                    JSONObject app = new JSONObject();
                    app.put("apppkg", p.packageName);
                    app.put("appname", getAppName(p.packageName));
                    app.put("appv", p.versionName);
                    app.put("appvint", p.versionCode);
                    app.put("firstInstallTime", p.firstInstallTime);
                    app.put("lastUpdateTime", p.lastUpdateTime);

                    userApps.put(app);
                }catch(JSONException e){
                    //swallow error for JSONException
                }
            }
        }

        return userApps;
    }

    /**
     * True for apps without FLAG_SYSTEM and for system apps that were updated; flags FLAG_SYSTEM
     * plus FLAG_UPDATED_SYSTEM_APP give true, FLAG_SYSTEM alone gives false.
     */
    private static boolean isUserApp(ApplicationInfo info){
        return ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
    }


    /**
     * From Android M on, returns package names of running services through getRunningServices2;
     * before that, the process names of running app processes, or an empty list when the system
     * returns none.
     */
    private static List<String> getRunningProcessNames(){
        List<String> processes = null;

        if(AppContext.isAtLeastMarshmallow()){
            processes = getRunningServices2();
        }else{
            List<ActivityManager.RunningAppProcessInfo> runningProcessInfoList = AppContext.getActivityManager().getRunningAppProcesses();
            processes = new ArrayList<>();
            if(runningProcessInfoList != null){
                for(ActivityManager.RunningAppProcessInfo processInfo : runningProcessInfoList){
                    processes.add(processInfo.processName);
                }
            }
        }
        return processes;
    }

    /**
     * Collects the distinct package names of up to 9999 running services, in the order first seen;
     * the contains check keeps a package with several services to one entry.
     */
    private static List<String> getRunningServices2(){

        List<String> serviceNames = new ArrayList<>();

        List<ActivityManager.RunningServiceInfo> infoList = AppContext.getActivityManager().getRunningServices(9999);

        for(ActivityManager.RunningServiceInfo info : infoList){
            if(!serviceNames.contains(info.service.getPackageName()))
                serviceNames.add(info.service.getPackageName());

        }

        return serviceNames;
    }

    /**
     * Chooses its source by the same Android M test as getRunningProcessNames and copies the names
     * into a JSONArray of strings.
     */
    public static JSONArray getRunningAppsJson(){
        JSONArray runningApps = new JSONArray();

        List<String> processNames;
        if(AppContext.isAtLeastMarshmallow())
            processNames = getRunningServices2();
        else
            processNames = getRunningProcessNames();
        if(processNames != null){
            for(String processName : processNames){
                runningApps.put(processName);
            }

        }
        return runningApps;
    }

    /**
     * Returns the raw CellLocation without any permission check or exception handling.
     */
    private static CellLocation getRawCellLocation(){
        TelephonyManager manager =  AppContext.getTelephonyManager();
        return manager.getCellLocation();
    }


    /**
     * Returns the GSM cell id or CDMA base station id of the serving cell; without
     * ACCESS_COARSE_LOCATION, with no location, or for other location types it returns 0.
     * getCellInfoList compares against this value for its "reg" flag.
     */
    public static int getCellId(){

        int cellId = 0;

        CellLocation location = null;

        if(AppContext.checkPermission2("getCellId", Manifest.permission.ACCESS_COARSE_LOCATION)){
            TelephonyManager manager =  AppContext.getTelephonyManager();
            location =  manager.getCellLocation();
        }

        if(location != null){
            if(location instanceof GsmCellLocation){
                GsmCellLocation gsmCellLocation = (GsmCellLocation)location;
                cellId = gsmCellLocation.getCid();
            }else if(location instanceof CdmaCellLocation){
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)location;
                cellId = cdmaCellLocation.getBaseStationId();
            }
        }
        return cellId;
    }


    /**
     * Reports whether the active network is available, using isAvailable rather than isConnected;
     * with no active network it returns false.
     */
    @SuppressWarnings("unused")
    private static boolean isNetworkAvailable(){
        ConnectivityManager manager = AppContext.getConnectivityManager();
        boolean isNetWorkAvailable = false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info != null){
            isNetWorkAvailable = info.isAvailable();
        }
        return isNetWorkAvailable;
    }

    /**
     * Passes the caller's tag and ACCESS_WIFI_STATE to checkPermission2 and returns the current
     * connection info, or null when the permission is refused or the Wi-Fi service throws.
     */
    @Nullable
    private static WifiInfo getWifiInfo(String from){
        if(AppContext.checkPermission2(from, Manifest.permission.ACCESS_WIFI_STATE)){
            try{
                return AppContext.getWifiManager().getConnectionInfo();
            }catch(Throwable e){
                LogUtil.logException(e);
            }
        }
        return null;
    }

    /**
     * Returns TelephonyManager's call state constant (idle, ringing or off-hook) with no
     * permission check.
     */
    private static int getCallState2(){
        TelephonyManager manager =  AppContext.getTelephonyManager();
        return manager.getCallState();
    }


}
