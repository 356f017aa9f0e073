/*
 * Parses one ad's JSON into typed fields once, in the constructor, and keeps that JSON for
 * toString and serialization. Absent keys become empty strings, -1, empty objects or empty lists.
 * A present key read with getInt, getJSONObject or getJSONArray that has the wrong type makes
 * construction throw JSONException. Beyond plain copies, getUrl builds and caches a key from the
 * action data, and getAdmType maps the action type. Serialization writes only the JSON text and
 * rebuilds a fresh object through fromJson.
 */
package com.uk.ads.engine.bean;

import android.text.TextUtils;

import com.uk.ads.context.AppContext;
import com.uk.ads.engine.model.AdAction;
import com.uk.ads.engine.dispatch.ConfigReader;
import com.uk.ads.util.KeyBuilder;
import com.uk.ads.util.LogUtil;
import com.uk.ads.util.Md5Util;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdData implements AdBean, Serializable {
    /**
     * Always replaced by a new ShowConf during parsing, and filled from show_conf when that key
     * exists.
     */
    public ShowConf showConf;
    /**
     * Taken from the constructor argument when non-zero, otherwise from the JSON's create_time,
     * and 0 if that is absent too.
     */
    public long     createTime = 0;
    /**
     * Read back from the JSON after the constructor has put any non-empty uuid argument into it.
     * It is therefore that argument, the JSON's own uuid, or an empty string.
     */
    private String       uuid;
    /**
     * 广告的原始Json数据内容
     */
    private JSONObject   json;
    /**
     * Filled from the adappkey key; getAdAppKey returns it, while getAppKey does not.
     */
    private String       appKey;
    private String       adSpaceId;
    /**
     * Empty until the first getUrl call, then fixed for this instance. It is not serialized, so
     * after a read it is rebuilt from the same action url and type on the next getUrl.
     */
    private String cacheKey;
    private String       adId;
    /**
     * Raw adm_type, -1 when absent. getAdmType does not read it; only the private getAdmTypeCode
     * does.
     */
    private int          admType    = -1;
    private String       impId;
    /**
     * Raw action_type, -1 when absent. It drives getAdmType, the trailing digit of getUrl, and the
     * branches in DefAdAdapter.
     */
    private int          actionType = -1;
    private String       adm;
    private String       template;
    private String       deepLink;
    private AdAction     action;
    private JSONObject   adNative;
    /**
     * Each tracking list is filled only by appending during parsing, in the JSON array's order,
     * and an absent key leaves it empty.
     */
    private ArrayList<String> impTracks      = new ArrayList<>();
    private ArrayList<String> impSlideTracks = new ArrayList<>();
    private ArrayList<String> clickTracks    = new ArrayList<>();
    private ArrayList<String> successTracks  = new ArrayList<>();
    /**
     * 关闭上报标识
     */
    private ArrayList<String> closeTracks    = new ArrayList<>();
    private ArrayList<String> downloadBtnTracks = new ArrayList<>();
    private ArrayList<String> downloadBeginTracks
                                             = new ArrayList<>();
    private ArrayList<String> downloadDoneTracks
                                             = new ArrayList<>();
    private ArrayList<String> installTracks  = new ArrayList<>();
    private ArrayList<String> activeTracks   = new ArrayList<>();
    private ArrayList<String> openTracks     = new ArrayList<>();
    private ArrayList<String> dpSuccessTracks
                                             = new ArrayList<>();
    /**
     * Both width and height are -1 when adw or adh is absent.
     */
    private int adWidth;
    private int adHeight;
    private ArrayList<TrackUrl> redirectTracks
                                             = new ArrayList<>();
    /**
     * 视频播放属性
     */
    private ArrayList<String> videoStartTracks
                                             = new ArrayList<>();
    private ArrayList<String> videoPauseTracks
                                             = new ArrayList<>();
    private ArrayList<String> videoContinueTracks
                                             = new ArrayList<>();
    private ArrayList<String> videoExitTracks
                                             = new ArrayList<>();
    private ArrayList<String> videoCompleteTracks
                                             = new ArrayList<>();
    /**
     * 是否显示下载弹框，1-显示，0-不显示
     */
    private int downloadDialog = 1;
    /**
     * 过期日期
     */
    private String validDate;

    /**
     * json must be non-null. A non-zero createTime and a non-empty uuid are put into the caller's
     * own object before parsing, so that object is changed, and parseJson then reads from it.
     */
    public AdData(JSONObject json, long createTime, String uuid) throws JSONException {
        this.json = json;
        this.createTime = createTime;
        // Writing the value here lets toString and serialization carry it. Because createTime is
        // already non-zero, parseJson skips its own create_time read.
        if (this.createTime != 0) this.json.put("create_time", this.createTime);
        //确保json中存在uuid
        if (!TextUtils.isEmpty(uuid)) this.json.put("uuid", uuid);
        parseJson();
    }

    /**
     * Passes 0 and an empty uuid, so nothing is added to json and both values come from its
     * create_time and uuid keys; readResolve rebuilds objects this way.
     */
    public static AdData fromJson(JSONObject json) throws JSONException {
        return new AdData(json, 0, "");
    }

    private void parseJson() throws JSONException {
        // Runs only when the constructor got 0. Otherwise the argument wins over any create_time
        // already in the JSON.
        if (this.createTime == 0)
            this.createTime = json.optLong("create_time", 0);
        if (json.has("adspaceid"))
            adSpaceId = json.optString("adspaceid");
        else adSpaceId = "";
        if (json.has("adid"))
            adId = json.optString("adid");
        else adId = "";
        if (json.has("impid"))
            impId = json.optString("impid");
        else impId = "";
        // getInt, unlike the optString reads around it, throws JSONException when adm_type is
        // present but cannot be read as an int, and the object is not built.
        if (json.has("adm_type"))
            admType = json.getInt("adm_type");
        else admType = -1;
        if (json.has("download_dialog")) {
            downloadDialog = json.getInt("download_dialog");
            if (downloadDialog != 0) downloadDialog = 1;
        } else downloadDialog = 1;
        if (json.has("adm"))
            adm = json.optString("adm");
        else adm = "";
        if (json.has("template"))
            template = json.optString("template");
        else template = "";
        if (json.has("deep_link"))
            deepLink = json.optString("deep_link");
        else deepLink = "";
        if (json.has("action_type"))
            actionType = json.getInt("action_type");
        else actionType = -1;
        // Each action field defaults to an empty string or 0 when its key is missing. action.json
        // keeps the original action object, which DefAdAdapter.getAPPInfo copies. Without an
        // action key a bare AdAction is used and none of these fields is set here.
        if (json.has("action")) {
            JSONObject actionObj = json.getJSONObject("action");
            action = new AdAction();
            if (actionObj.has("url"))
                action.url = actionObj.getString("url");
            else action.url = "";
            if (actionObj.has("app_pkg"))
                action.appPkg = actionObj.getString("app_pkg");
            else action.appPkg = "";
            if (actionObj.has("app_name"))
                action.appName = actionObj.getString("app_name");
            else action.appName = "";
            if (actionObj.has("browser_pkg"))
                action.browserPkg = actionObj.getString("browser_pkg");
            else action.browserPkg = "";
            if (actionObj.has("app_md5"))
                action.appMd5 = actionObj.getString("app_md5");
            else action.appMd5 = "";
            if (actionObj.has("app_vc"))
                action.appVc = actionObj.getInt("app_vc");
            else action.appVc = 0;
            if (actionObj.has("app_size"))
                action.appSize = actionObj.getLong("app_size");
            else action.appSize = 0;
            action.json = actionObj;
        } else action = new AdAction();
        // ad_native must be an object when present, and an empty object is used when it is absent.
        if (json.has("ad_native"))
            adNative = json.getJSONObject("ad_native");
        else adNative = new JSONObject();
        // A present track key whose value is not an array throws JSONException and stops
        // construction.
        if (json.has("imp_tk")) {
            JSONArray arr = json.getJSONArray("imp_tk");
            for (int i = 0; i < arr.length(); i++) impTracks.add(arr.getString(i));
        }
        if (json.has("tk_imp_slide")) {
            JSONArray arr = json.getJSONArray("tk_imp_slide");
            for (int i = 0; i < arr.length(); i++)
                impSlideTracks.add(arr.getString(i));
        }
        if (json.has("clk_tk")) {
            JSONArray arr = json.getJSONArray("clk_tk");
            for (int i = 0; i < arr.length(); i++) clickTracks.add(arr.getString(i));
        }
        if (json.has("scc_tk")) {
            JSONArray arr = json.getJSONArray("scc_tk");
            for (int i = 0; i < arr.length(); i++) successTracks.add(arr.getString(i));
        }
        if (json.has("v_start_tk")) {
            JSONArray arr = json.getJSONArray("v_start_tk");
            for (int i = 0; i < arr.length(); i++) videoStartTracks.add(arr.getString(i));
        }
        if (json.has("v_pause_tk")) {
            JSONArray arr = json.getJSONArray("v_pause_tk");
            for (int i = 0; i < arr.length(); i++) videoPauseTracks.add(arr.getString(i));
        }
        if (json.has("v_conti_tk")) {
            JSONArray arr = json.getJSONArray("v_conti_tk");
            for (int i = 0; i < arr.length(); i++)
                videoContinueTracks.add(arr.getString(i));
        }
        if (json.has("v_exit_tk")) {
            JSONArray arr = json.getJSONArray("v_exit_tk");
            for (int i = 0; i < arr.length(); i++) videoExitTracks.add(arr.getString(i));
        }
        if (json.has("v_comp_tk")) {
            JSONArray arr = json.getJSONArray("v_comp_tk");
            for (int i = 0; i < arr.length(); i++)
                videoCompleteTracks.add(arr.getString(i));
        }
        if (json.has("tk_ad_close")) {
            JSONArray arr = json.getJSONArray("tk_ad_close");
            for (int i = 0; i < arr.length(); i++) closeTracks.add(arr.getString(i));
        }
        if (json.has("tk_dl_btn")) {
            JSONArray arr = json.getJSONArray("tk_dl_btn");
            for (int i = 0; i < arr.length(); i++)
                downloadBtnTracks.add(arr.getString(i));
        }
        if (json.has("tk_dl_begin")) {
            JSONArray arr = json.getJSONArray("tk_dl_begin");
            for (int i = 0; i < arr.length(); i++)
                downloadBeginTracks.add(arr.getString(i));
        }
        if (json.has("tk_dl_done")) {
            JSONArray arr = json.getJSONArray("tk_dl_done");
            for (int i = 0; i < arr.length(); i++)
                downloadDoneTracks.add(arr.getString(i));
        }
        if (json.has("tk_ins")) {
            JSONArray arr = json.getJSONArray("tk_ins");
            for (int i = 0; i < arr.length(); i++) installTracks.add(arr.getString(i));
        }
        if (json.has("tk_act")) {
            JSONArray arr = json.getJSONArray("tk_act");
            for (int i = 0; i < arr.length(); i++) activeTracks.add(arr.getString(i));
        }
        if (json.has("tk_open")) {
            JSONArray arr = json.getJSONArray("tk_open");
            for (int i = 0; i < arr.length(); i++) openTracks.add(arr.getString(i));
        }
        if (json.has("tk_dp_suc")) {
            JSONArray arr = json.getJSONArray("tk_dp_suc");
            for (int i = 0; i < arr.length(); i++) dpSuccessTracks.add(arr.getString(i));
        }
        if (json.has("adw"))
            adWidth = json.getInt("adw");
        else adWidth = -1;
        if (json.has("adh"))
            adHeight = json.getInt("adh");
        else adHeight = -1;
        validDate = json.optString("valid_date", KeyBuilder.formatNow("yyyy-MM-dd"));
        showConf = new ShowConf();
        // show_id and show_count fall back to the same values ShowConf starts with, an empty id
        // and a count of 3.
        if (json.has("show_conf")) {
            JSONObject confJson = json.getJSONObject("show_conf");
            showConf.showId = confJson.optString("show_id", "");
            showConf.showCount = confJson.optInt("show_count", 0x03);
        }
        // optString gives an empty string when uuid or adappkey is missing.
        uuid = json.optString("uuid");
        appKey = json.optString("adappkey");
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final Object getData() {
        return this;
    }

    @Override
    public final String getTitle() {
        ConfigReader reader = new ConfigReader(AppContext.getDefaultAppContext());
        return reader.getAdGroup(adSpaceId);
    }

    @Override
    public final String getAdSpaceId() {
        return adSpaceId;
    }

    @Override
    public final String getUrl() {
        // Builds the key once and caches it: the type as two digits, the md5 of action.url, then
        // the action type when positive, or "x" otherwise. With action_type 2 the key is "01", the
        // hash, then "2"; with 0 or -1 it ends in "x". DefAdAdapter uses this value as the ad's
        // key.
        if (TextUtils.isEmpty(cacheKey)) {
            String url = this.action.url;
            int actionTypeCode = getActionCode();
            cacheKey = String.format(Locale.CHINA, "%02d", getType())
                    + Md5Util.md5(url)
                    + (actionTypeCode > 0 ? String.valueOf(actionTypeCode) : "x");
        }
        return cacheKey;

    }

    @Override
    public final int getActionType() {
        return actionType;
    }

    @Override
    public final int getAdmType() {
        // Derived from actionType, not from the parsed adm_type: 0 maps to 2, 2 maps to 4, and any
        // other value, including -1, maps to 0.
        int result = 0;
        switch (actionType) {
            case 0x00:
                result = 2;
                break;
            case 0x02:
                result = 4;
                break;
        }
        return result;
    }

    @Override
    public final AdAction getAction() {
        return action;
    }

    @Override
    public final JSONObject getAdNative() {
        return adNative;
    }

    @Override
    public final String toString() {
        // Returns the stored JSON text, including any create_time and uuid the constructor added.
        return getThis().json.toString();
    }

    private AdData getThis() {
        return AdData.this;
    }

    @Override
    public final JSONObject getJson() {
        return json;
    }

    private void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Serialized as its JSON, which holds every parsed value and the create time and uuid, and
     * read back through fromJson.
     */
    private Object writeReplace() {
        // Parsed fields, track lists and the cached key are not written. On read they are all
        // rebuilt from this text, so list changes made through the getters are lost.
        return new SerializedForm(json.toString());
    }

    /**
     * Serialized form holding only the JSON text; readResolve turns it back into an AdData.
     */
    private static final class SerializedForm implements Serializable {
        private final String json;

        SerializedForm(String json) {
            this.json = json;
        }

        private Object readResolve() throws ObjectStreamException {
            try {
                // Goes through fromJson, so create_time and uuid are read from the text. Malformed
                // text becomes an InvalidObjectException carrying the JSONException message.
                return AdData.fromJson(new JSONObject(json));
            } catch (JSONException e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

    @Override
    public final String getAppKey() {
        return "";
    }

    @Override
    public final long getCreateTime() {
        return createTime;
    }

    private void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    @Override
    public final String getAdId() {
        return adId;
    }

    private void setAdId(String adId) {
        this.adId = adId;
    }

    private String getImpId() {
        return impId;
    }

    private void setImpId(String impId) {
        this.impId = impId;
    }

    private int getAdmTypeCode() {
        return admType;
    }

    private void setAdmType(int admType) {
        this.admType = admType;
    }

    private String getAdm() {
        return adm;
    }

    private void setAdm(String adm) {
        this.adm = adm;
    }

    private String getTemplate() {
        return template;
    }

    private void setTemplate(String template) {
        this.template = template;
    }

    public final String getDeepLink() {
        return deepLink;
    }

    private void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public final int getActionCode() {
        // Same value as getActionType; getUrl reads the action type through this method.
        return actionType;
    }

    private void setActionType(int actionType) {
        this.actionType = actionType;
    }

    private void setAction(AdAction action) {
        this.action = action;
    }

    public final JSONObject getAdNativeJson() {
        return adNative;
    }

    private void setAdNative(JSONObject adNative) {
        this.adNative = adNative;
    }

    /**
     * This and the other list getters return the live lists. A caller's additions or removals
     * change this ad, but they are not written into json.
     */
    public final ArrayList<String> getImpTracks() {
        return impTracks;
    }

    private void setImpTracks(ArrayList<String> impTracks) {
        this.impTracks = impTracks;
    }

    public final ArrayList<String> getImpSlideTracks() {
        return impSlideTracks;
    }

    private void setImpSlideTracks(ArrayList<String> impSlideTracks) {
        this.impSlideTracks = impSlideTracks;
    }

    public final ArrayList<String> getClickTracks() {
        return clickTracks;
    }

    private void setClickTracks(ArrayList<String> clickTracks) {
        this.clickTracks = clickTracks;
    }

    public final ArrayList<String> getSuccessTracks() {
        return successTracks;
    }

    private void setSuccessTracks(ArrayList<String> successTracks) {
        this.successTracks = successTracks;
    }

    public final ArrayList<String> getCloseTracks() {
        return closeTracks;
    }

    private void setCloseTracks(ArrayList<String> closeTracks) {
        this.closeTracks = closeTracks;
    }

    public final ArrayList<String> getDownloadBtnTracks() {
        return downloadBtnTracks;
    }

    private void setDownloadBtnTracks(ArrayList<String> downloadBtnTracks) {
        this.downloadBtnTracks = downloadBtnTracks;
    }

    public final ArrayList<String> getDownloadBeginTracks() {
        return downloadBeginTracks;
    }

    private void setDownloadBeginTracks(ArrayList<String> downloadBeginTracks) {
        this.downloadBeginTracks = downloadBeginTracks;
    }

    public final ArrayList<String> getDownloadDoneTracks() {
        return downloadDoneTracks;
    }

    private void setDownloadDoneTracks(ArrayList<String> downloadDoneTracks) {
        this.downloadDoneTracks = downloadDoneTracks;
    }

    public final ArrayList<String> getInstallTracks() {
        return installTracks;
    }

    private void setInstallTracks(ArrayList<String> installTracks) {
        this.installTracks = installTracks;
    }

    public final ArrayList<String> getActiveTracks() {
        return activeTracks;
    }

    private void setActiveTracks(ArrayList<String> activeTracks) {
        this.activeTracks = activeTracks;
    }

    private ArrayList<String> getOpenTracks() {
        return openTracks;
    }

    private void setOpenTracks(ArrayList<String> openTracks) {
        this.openTracks = openTracks;
    }

    public final ArrayList<String> getDpSuccessTracks() {
        return dpSuccessTracks;
    }

    private void setDpSuccessTracks(ArrayList<String> dpSuccessTracks) {
        this.dpSuccessTracks = dpSuccessTracks;
    }

    private int getAdWidth() {
        return adWidth;
    }

    private void setAdWidth(int adw) {
        this.adWidth = adw;
    }

    private int getAdHeight() {
        return adHeight;
    }

    private void setAdHeight(int adh) {
        this.adHeight = adh;
    }

    private ArrayList<TrackUrl> getRedirectTracks() {
        return redirectTracks;
    }

    private void setRedirectTracks(ArrayList<TrackUrl> redirectTracks) {
        this.redirectTracks = redirectTracks;
    }

    public final ArrayList<String> getVideoStartTracks() {
        return videoStartTracks;
    }

    private void setVideoStartTracks(ArrayList<String> videoStartTracks) {
        this.videoStartTracks = videoStartTracks;
    }

    public final ArrayList<String> getVideoPauseTracks() {
        return videoPauseTracks;
    }

    private void setVideoPauseTracks(ArrayList<String> videoPauseTracks) {
        this.videoPauseTracks = videoPauseTracks;
    }

    public final ArrayList<String> getVideoContinueTracks() {
        return videoContinueTracks;
    }

    private void setVideoContinueTracks(ArrayList<String> videoContinueTracks) {
        this.videoContinueTracks = videoContinueTracks;
    }

    public final ArrayList<String> getVideoExitTracks() {
        return videoExitTracks;
    }

    private void setVideoExitTracks(ArrayList<String> videoExitTracks) {
        this.videoExitTracks = videoExitTracks;
    }

    public final ArrayList<String> getVideoCompleteTracks() {
        return videoCompleteTracks;
    }

    private void setVideoCompleteTracks(ArrayList<String> videoCompleteTracks) {
        this.videoCompleteTracks = videoCompleteTracks;
    }

    @Override
    public final int getDownloadDialog() {
        return downloadDialog;
    }

    private void setDownloadDialog(int downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    private String getValidDate() {
        return validDate;
    }

    private void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    @Override
    public final String getAdAppKey() {
        return appKey;
    }

    private void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public final String getUuid() {
        return uuid;
    }

    private void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its enclosing AdData.
     */
    public final class TrackUrl {
        public int type = -1;
        public ArrayList<String> urls = new ArrayList<>();

        private TrackUrl(JSONObject json) {
            // type falls back to -1 without "t". A missing or mistyped "url" array is logged and
            // leaves urls empty, and an element that fails partway keeps the urls read before it.
            this.type = json.optInt("t", -1);
            try {
                JSONArray urls = json.getJSONArray("url");
                for (int i = 0; i < urls.length(); i++) {
                    this.urls.add(urls.getString(i));
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
    }
}
