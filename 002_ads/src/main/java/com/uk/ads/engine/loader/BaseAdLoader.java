/*
 * Loads ads for one ad space by trying its configured ad sources in turn until one answers.
 * loadAds() builds a PlatformQueue on a background thread and calls loadNext(), which takes the
 * next source, asks the subclass for a RequestConfig and sends it through AdRequester with this
 * object as callback. A failed or unbuildable source moves on to the next while the queue has
 * more; when it is exhausted the last error goes to the listener. Successful results are converted
 * by the subclass and posted to the listener. currentRecord keeps the details of the latest
 * request for reportResult, and invoke maps integer codes to the public setters and loadAds.
 */
package com.uk.ads.engine.loader;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.uk.ads.common.nati.OttoAdLoaderListener;
import com.uk.ads.common.tinker.TinkerObject;
import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.util.LogUtil;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.config.AdConfig;
import com.uk.ads.engine.dispatch.ConfigReader;
import com.uk.ads.engine.dispatch.PlatformQueue;
import com.uk.ads.engine.config.ConfigPayload.AdSource;
import com.uk.ads.engine.json.JsonBuilder;
import com.uk.ads.engine.space.AdSpace;
import com.uk.ads.engine.space.Holder;
import com.uk.ads.engine.report.AdType;
import com.uk.ads.engine.report.TrackingReporter;
import com.uk.ads.engine.request.AdRequester;
import com.uk.ads.engine.request.AdRequester.RequestCallback;
import com.uk.ads.engine.request.RequestConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public abstract class BaseAdLoader implements OttoAdLoaderListener, TinkerObject, RequestCallback {

    /**
     * 广告源起始选取位置，默认位置为0
     */
    private final int startIndex = 0;
    /**
     * 最大广告源数，默认为1
     */
    protected final int maxSources = 1;
    /**
     * 广告位配置信息
     */
    protected AdSpace adSpace;
    /**
     * 请求API队列
     */
    private PlatformQueue adIterator = null;
    /**
     * 外部回调监听器
     */
    protected OttoAdLoaderListener listener;
    /**
     * 参数配置
     */
    protected ConfigReader apiConfig = null;
    /**
     * 额外的请求参数
     */
    protected HashMap<String, String> extras;
    /**
     * 关键字
     */
    protected HashSet<String> keyWords;
    /**
     * 当前广告源的请求记录
     */
    private LoadRecord currentRecord;

    /**
     * 根据广告源配置创建请求配置
     *
     * @return api配置bean
     */
    @Nullable
    protected abstract RequestConfig createAdApi(AdSource server);

    /**
     * 将sdk内部统一封装的广告对象转化为自己实际的广告对象
     *
     * @param ad 被统一封装的ad
     * @return 对应广告源的原生广告
     */
    @Nullable
    protected abstract Object convertAd(AdBean ad);

    /**
     * @param adSpace 广告位配置信息
     * @param listener 回调监听
     */
    public BaseAdLoader(AdSpace[] adSpace, OttoAdLoaderListener listener) {
        // 限制只传入一个广告位: only the first is used, and an empty array sets nothing
        if (adSpace.length >= 1) {
            // 配置对象,这是必须要设置的参数
            this.adSpace = adSpace[0];
            // 回调监听
            this.listener = listener;
            // 获取配置
            apiConfig = new ConfigReader(AppContext.getContext());
        }
    }

    /**
     * 接口触发
     */
    public void loadAds() {
        // The queue is built inside the task so reading the configuration and the first request
        // both happen off the caller's thread; calling loadNext before this would find adIterator
        // null.
        AppContext.runInThread(new SafeTask() {
            @Override
            protected final void runTask() {
                // 创建广告源迭代器
                adIterator = new PlatformQueue(apiConfig, adSpace.getAdSpaceId());
                // 加载广告
                loadNext();
            }
        });
    }

    /**
     * 1、从广告源队列中取出当前需要加载的广告源配置信息
     * 2、根据当前广告源信息创建请求并发起广告请求
     */
    protected final void loadNext() {
        // Each call consumes one entry, so every retry below advances to the next source rather
        // than repeating the same one.
        final Holder holder = adIterator.nextAssignment();
        if (holder.status == Holder.Status.OK) {
            final AdSource server = (AdSource) holder.data;
            // 创建API
            RequestConfig requestConfig = createAdApi(server);
            // A null config means the subclass cannot serve this source; it is skipped like a
            // failed request, and only the last one reports the fixed code 220010.
            if (requestConfig != null) {
                // 请求主动接口
                new AdRequester(requestConfig, this).send();
                // 记录报告
                String reqId = requestConfig.getReqId();
                String agSpaceId = adSpace.getAdSpaceId();
                String agAppKey = "";
                try {
                    // If the app key lookup throws, the record keeps an empty adAppKey and loading
                    // goes on.
                    agAppKey = apiConfig.getAppKey(server.getPlid());
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
                LoadRecord record = new LoadRecord();
                record.setPlid(server.getPlid());
                record.setAgSpaceId(agSpaceId);
                record.setAdSpaceId(server.getAdSpaceId());
                // The loader's own key from AdConfig goes into agAppKey, while the source's key
                // read from apiConfig goes into adAppKey.
                record.setAgAppKey(AdConfig.appKey);
                record.setAdAppKey(agAppKey);
                record.setReqNum(adSpace.getAdNum());
                // The record is stored after send(), replacing the previous source's record.
                record.setReqId(reqId);
                // 记录当前加载的广告源
                currentRecord = record;
            } else {
                LogUtil.logVerbose("API创建失败:" + server.getPlid());
                if (adIterator.hasMore()) {
                    loadNext();
                } else {
                    onAdLoadFailed(220010, "API创建失败:" + server.getPlid());
                }
            }
        } else {
            // 没有数据，或者数据配置有问题，继续
            if (adIterator.hasMore()) {
                // A holder that is not OK is skipped; only when no entry is left is its code and
                // message passed on.
                loadNext();
            } else {
                onAdLoadFailed(holder.code, holder.message);
            }
        }
    }

    /**
     * 为指定广告源创建请求并记录
     *
     * @param server 广告源
     */
    private void handleResponse(AdSource server) {
        // 创建API
        RequestConfig config = createAdApi(server);
        // Does the same as loadNext's OK branch for a source already chosen, with the record built
        // by buildRecord.
        if (config != null) {
            // 请求主动接口
            AdRequester req = new AdRequester(config, this);
            req.send();
            // 记录报告
            String reqId = config.getReqId();
            buildRecord(server, reqId);
        } else {
            LogUtil.logVerbose("API创建失败:" + server.getPlid());
            if (adIterator.hasMore()) {
                loadNext();
            } else {
                onAdLoadFailed(220010, "API创建失败:" + server.getPlid());
            }
        }
    }

    /**
     * Fills a LoadRecord for the source and request id and makes it currentRecord; reportResult
     * reads it back.
     */
    private void buildRecord(final AdSource server, final String reqId) {
        String agSpaceId = adSpace.getAdSpaceId();
        String agAppKey = "";
        try {
            agAppKey = apiConfig.getAppKey(server.getPlid());
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        LoadRecord record = new LoadRecord();
        record.setPlid(server.getPlid());
        record.setAgSpaceId(agSpaceId);
        record.setAdSpaceId(server.getAdSpaceId());
        record.setAgAppKey(AdConfig.appKey);
        record.setAdAppKey(agAppKey);
        record.setReqNum(adSpace.getAdNum());
        record.setReqId(reqId);
        // 记录当前加载的广告源
        currentRecord = record;
    }

    @Override
    public void onRequestSuccess(List<AdBean> list) {
        final List<Object> result = new ArrayList<>();
        // Beans that convertAd turns into null are dropped, e.g. three beans with one
        // unconvertible give a list of two.
        for (AdBean ad : list) {
            // 构建统一结构
            final Object converted = convertAd(ad);
            // 交给外层, without the ads that convertAd could not build
            if (converted != null) {
                result.add(converted);
            }
        }
        // Fails when no ad could be built.
        if (result.size() > 0) {
            // 返回广告
            onAdLoadSuccess(result);
        } else {
            // 广告数据为空
            onAdLoadFailed(220005, "广告构建失败");
        }
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        // A failed request falls through to the next source while any remain, so the listener sees
        // only the error of the last source tried.
        if (adIterator.hasMore()) {
            loadNext();
        } else {
            onAdLoadFailed(code, msg);
        }
    }

    /**
     * 构建计费上报参数
     *
     * @param resNum  返回的广告数量
     * @param status  广告状态
     * @param errCode 错误编号
     * @param errMsg  错误消息
     */
    private void reportResult(final int resNum, final int status, final int errCode, final String errMsg) {
        // Nothing is built until a source has been requested, since currentRecord stays null until
        // then.
        if (currentRecord != null) {
            TrackingReporter.newEvent(AdType.TYPE_0);
            // 事件数据
            final String agSpaceId = currentRecord.getAgSpaceId();
            final String adSpaceId = currentRecord.getAdSpaceId();
            final String agAppKey = currentRecord.getAgAppKey();
            final String adAppKey = currentRecord.getAdAppKey();
            final int plid = currentRecord.getPlid();
            final String pvid = currentRecord.getReqId();
            final int reqNum = currentRecord.getReqNum();
            final String adId = null;
            try {
                // kv参数
                JsonBuilder builder = new JsonBuilder();
                builder.init();
                builder.put("agspaceid", agSpaceId);
                builder.put("adspaceid", adSpaceId);
                builder.put("agappkey", agAppKey);
                builder.put("adappkey", adAppKey);
                builder.put("plid", plid);
                // adId is null here, so "adid" is never added.
                if (!TextUtils.isEmpty(adId)) {
                    builder.put("adid", adId);
                }
                builder.put("reqid", pvid);
                builder.put("type", AdType.TYPE_0);
                builder.put("reqnum", reqNum);
                builder.put("resnum", resNum);
                builder.put("status", status);
                // errcode and errmsg are only added for a non-zero code, so zero stands for no
                // error.
                if (errCode != 0) {
                    builder.put("errcode", errCode);
                    builder.put("errmsg", errMsg);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * 设置额外的请求参数
     */
    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    /**
     * 设置请求关键字
     */
    public void setKeyWords(HashSet<String> keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * 返回最大广告数
     *
     * @return 最大广告数
     */
    protected abstract int getMaxAds();

    /**
     * 广告销毁
     */
    public void destroy() {
    }

    @Override
    public void onAdLoadSuccess(final List list) {
        // Results are handed to AppContext.post rather than called directly, so the listener runs
        // on whatever thread that posts to, not on the request thread.
        AppContext.post(new SafeTask() {
            @Override
            protected final void runTask() {
                // 直接回调
                listener.onAdLoadSuccess(list);
            }
        });
    }

    @Override
    public void onAdLoadFailed(final int errCode, final String errMsg) {
        AppContext.post(new SafeTask() {
            @Override
            protected final void runTask() {
                // 直接回调
                listener.onAdLoadFailed(errCode, errMsg);
            }
        });
    }

    @Override
    public Object invoke(int method, Object... args) {
        // args[0] is cast without a check, so a wrong type throws ClassCastException; unknown
        // codes are ignored and every case returns null.
        switch (method) {
            case 93003:
                setKeyWords((HashSet<String>) args[0]);
                break;
            case 93004:
                setExtras((HashMap<String, String>) args[0]);
                break;
            case 93001:
                loadAds();
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 计费相关参数记录
     */
    final class LoadRecord {

        /**
         * A plain holder for one request's reporting values; only one exists at a time, for the
         * source most recently requested.
         */
        private String agSpaceId;
        private String adSpaceId;
        private String agAppKey;
        private String adAppKey;
        private int plid;
        private int reqNum;
        private String reqId;

        public final String getAgSpaceId() {
            return agSpaceId;
        }

        public final void setAgSpaceId(String agSpaceId) {
            this.agSpaceId = agSpaceId;
        }

        public final String getAdSpaceId() {
            return adSpaceId;
        }

        public final void setAdSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
        }

        public final String getAgAppKey() {
            return agAppKey;
        }

        public final void setAgAppKey(String agAppKey) {
            this.agAppKey = agAppKey;
        }

        public final String getAdAppKey() {
            return adAppKey;
        }

        public final void setAdAppKey(String adAppKey) {
            this.adAppKey = adAppKey;
        }

        public final int getPlid() {
            return plid;
        }

        public final void setPlid(int plid) {
            this.plid = plid;
        }

        public final String getReqId() {
            return reqId;
        }

        public final void setReqId(String reqId) {
            this.reqId = reqId;
        }

        public final int getReqNum() {
            return reqNum;
        }

        public final void setReqNum(int reqNum) {
            this.reqNum = reqNum;
        }
    }
}
