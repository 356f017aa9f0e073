package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minetro.common.AppConfig;
import com.minetro.location.IpLocator;
import com.minetro.startup.Prefs;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

public class LocationTest extends AppCase {

    @Test
    public void theFirstServiceGivesProvinceAndCitySentWithItsUserAgent() throws Exception {
        // The province loses its 省 suffix and the city its 市 suffix.
        routes.put("/service/getIpInfo.php", answer("{\"data\":{\"country\":\"中国\",\"region\":\"浙江省\",\"city\":\"杭州市\"}}"));
        IpLocator.getInstance().fetchLocation(null);
        // Location is fetched asynchronously. "isget" is stored once province and city are saved.
        assertTrue(waitFor(() -> Prefs.getInstance().getBoolean("isget", false)));
        assertEquals("浙江", IpLocator.getInstance().getLocationInfo().getProvince());
        assertEquals("杭州", IpLocator.getInstance().getLocationInfo().getCity());
        RecordedRequest request;
        // Other requests made at start may come first, so requests are skipped until the getIpInfo
        // one.
        do {
            request = server.takeRequest(1, TimeUnit.SECONDS);
        } while (!request.getRequestLine().contains("getIpInfo.php"));
        assertTrue(String.valueOf(request.getHeader("User-Agent")).contains("Firefox/57.0"));
    }

    @Test
    public void aBrokenFirstAnswerFallsBackToTheSecondService() {
        // A non-JSON answer from the first service is enough to fall back to the second one.
        routes.put("/service/getIpInfo.php", answer("<html>busy</html>"));
        routes.put("browser.gwdang.com/ip.php",
                answer("{\"result\":{\"content\":{\"address_detail\":{\"province\":\"广西壮族自治区\",\"city\":\"南宁市\"}}}}"));
        IpLocator.getInstance().fetchLocation(null);
        assertTrue(waitFor(() -> Prefs.getInstance().getBoolean("isget", false)));
        assertEquals("广西", IpLocator.getInstance().getLocationInfo().getProvince());
        assertEquals("南宁", IpLocator.getInstance().getLocationInfo().getCity());
    }

    @Test
    public void anAutonomousRegionLosesItsWholeSuffix() {
        // The whole 维吾尔自治区 is removed, not only 自治区.
        routes.put("/service/getIpInfo.php", answer("{\"data\":{\"country\":\"中国\",\"region\":\"新疆维吾尔自治区\",\"city\":\"乌鲁木齐市\"}}"));
        IpLocator.getInstance().fetchLocation(null);
        assertTrue(waitFor(() -> Prefs.getInstance().getBoolean("isget", false)));
        assertEquals("新疆", IpLocator.getInstance().getLocationInfo().getProvince());
    }

    @Test
    public void regionRulesCompareCityAndProvince() {
        Prefs.getInstance().putString("province", "广东");
        Prefs.getInstance().putString("city", "广州");
        // With 广东/广州, level 2 is not allowed and the region does not match. With 深圳, level 2 is
        // allowed but level 1 is not.
        assertFalse(AppConfig.isRegionAllowed(2));
        assertFalse(AppConfig.isRegionMatched());
        AppConfig.regionLevel = 2;
        // The check depends on both regionLevel and the stored city: off for 广州 at level 2, on for
        // 上海 at level 2, and off for any city at level 0.
        assertFalse(AppConfig.isRegionCheckEnabled());
        // A channel matches when its name starts with the stored province.
        assertTrue(AppConfig.isChannelRegionMatched("广东卫视"));
        assertFalse(AppConfig.isChannelRegionMatched("湖南卫视"));

        Prefs.getInstance().putString("city", "深圳");
        assertTrue(AppConfig.isRegionAllowed(2));
        assertFalse(AppConfig.isRegionAllowed(1));
        Prefs.getInstance().putString("city", "上海");
        assertTrue(AppConfig.isRegionCheckEnabled());
        AppConfig.regionLevel = 0;
        assertFalse(AppConfig.isRegionCheckEnabled());
    }
}
