/*
 * Decides which ad platform to try next for one ad space. At construction it loads the sources
 * stored under adspaceId, orders them by ascending priority, and falls back to a single default
 * entry with pl_id 1 when none are found. nextAssignment walks that list from a cursor, returns
 * the next source whose platform is supported, and allows at most MAX_PER_QUEUE successful
 * assignments per instance. hasMore tells callers whether another call can still walk anything.
 */
package com.uk.ads.engine.dispatch;

import com.uk.ads.context.AppContext;
import com.uk.ads.util.LogUtil;
import com.uk.ads.engine.config.ConfigPayload;
import com.uk.ads.engine.space.Holder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;

// 请求分配策略
public final class PlatformQueue {
    /**
     * This cap counts successful assignments only; skipped unsupported entries do not count toward
     * it.
     */
    private static final int MAX_PER_QUEUE = 3;

    private List<ConfigPayload.AdSource> sources;
    private List<ConfigPayload.AdSource> platforms;
    private String adspaceId;

    private int cursor = 0;
    private int assignedCount = 0;

    /**
     * Field initializers run before the constructor body, so building a queue also runs
     * CallCounter's daily reset check.
     */
    private CallCounter counter = new CallCounter(AppContext.getContext());

    public PlatformQueue(ConfigReader configReader, String adspaceId) {
        this.adspaceId = adspaceId;
        try {

            // adspaceId is used directly as the group key. On an exception, sources stays null and
            // buildPlatforms falls back to the default entry.
            sources = configReader.getSources(adspaceId);
        } catch (JSONException e) {
            LogUtil.logException(e);

        }

        buildPlatforms();
    }

    private void buildPlatforms() {

        platforms = new ArrayList<>();

        TreeMap<Integer, ConfigPayload.AdSource> byPriority = new TreeMap<>();

        if (sources == null || sources.size() == 0) {
        } else {
            for (ConfigPayload.AdSource s : sources) {
                // TreeMap keeps keys ascending, so lower priority numbers come first, and sources
                // that share a priority overwrite each other, keeping the later one. Example:
                // priorities 2, 1, 2 give two platforms, the 1 and then the second 2.
                byPriority.put(s.getPriority(), s);
            }

            for (int i : byPriority.keySet()) {

                platforms.add(byPriority.get(i));
            }
        }

        // 如没有分配到广告平台，使用默认平台兜底
        if (platforms.size() == 0) {
            // The default entry uses the ad space id as its space id. Its proportion and adCount
            // are left null.
            ConfigPayload.AdSource source = new ConfigPayload.AdSource();
            source.setPlId(1);
            source.setSpaceId(adspaceId);
            source.setPriority(1);

            platforms.add(source);
        }
    }

    public final Holder<ConfigPayload.AdSource> nextAssignment() {

        Holder<ConfigPayload.AdSource> result = new Holder<>();
        // This failure code stays when the loop below finds no supported platform, and the cursor
        // then ends at the list end.
        result.code = 210510;
        result.status = Holder.Status.FAIL;

        // 所有平台分配完毕，阻止分配
        if (assignedCount >= platforms.size()) {
            result.code = 210515;
            result.message = "已知队列消耗完毕:" + platforms.size();
            return result;
        }

        // 超过每个批次限制，阻止分配
        if (assignedCount >= MAX_PER_QUEUE) {
            result.code = 210500;
            result.message = "超过队列请求上限:" + MAX_PER_QUEUE;
            return result;
        }

        for (int i = cursor; i < platforms.size(); i++) {
            // 向前推移游标
            cursor = i + 1;

            int plId = platforms.get(i).getPlId();

            boolean valid = isSupportedPlatform(plId);
            if (valid) {
                assignedCount++;

                // On success the code is the platform's pl_id rather than a status number.
                result.code = platforms.get(i).getPlId();
                result.status = Holder.Status.OK;
                result.message = "分配成功";

                result.data = platforms.get(i);
                break;
            } else {
                // If nothing supported follows, the message names the last unsupported pl_id seen.
                result.message = "不支持的平台:" + platforms.get(i).getPlId();
            }
        }

        return result;
    }

    // 获取调用总次数
    private int getCount(String platformId) {
        return counter.getCount(platformId);
    }

    // 平台调用次数增1
    private void increment(String platformId) {
        counter.increment(platformId);
    }

    // 仅仅查看调用次数，不增加计数
    private int peekCount(String platformId) {

       return getCount(platformId);
    }

    // 调用次数增加
    private void incrementCount(String platformId) {
        increment(platformId);
    }

    // 判断是否为支持的SDK
    private static boolean isSupportedPlatform(int plId) {
        boolean validType = true;
        // 优先处理不支持的SDK类型
        if (plId != 1) {
            LogUtil.logVerbose("不支持的平台:" + plId);
            validType = false;
        }

        return validType;
    }

    // 是否通过业务逻辑（调用次数限制）
    private static boolean isWithinLimit(int handle, float count, float max) {
        // This is float division. Example: handle 2, count 5, max 3 gives 2.5, which passes. A
        // handle of 0 gives Infinity or NaN, and both fail.
        float weight = count / handle;
        return weight <= max;
    }

    public final boolean hasMore() {
        // This can be true when every remaining entry is unsupported, in which case nextAssignment
        // still returns FAIL with code 210510.
        return cursor < platforms.size() && assignedCount < MAX_PER_QUEUE;
    }

}
