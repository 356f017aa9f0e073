package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.minetro.applib.R;
import com.minetro.channel.tag.ChannelLimits;
import com.minetro.channel.tag.TagRule;
import com.minetro.common.AppConfig;
import com.minetro.common.AssetUtils;
import com.minetro.common.UrlConfig;
import com.minetro.startup.OnlineConfigManager;
import com.minetro.startup.Prefs;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class OnlineSettingsTest extends AppCase {
    /**
     * Only the keys asserted below are checked; the values of tv and lmt are stored and applied as
     * a whole.
     */
    private static final String SETTINGS = "{\"tv\":\"22200,1210,111-hqg-1,100\",\"lmt\":\"1,北京卫视\","
            + "\"adsv\":\"http://media.mglive.test\",\"gwn\":\"b,ab,卫视,44\",\"adcfg\":\"42\",\"adview\":\"0\","
            + "\"gdt\":\"A,B,C,D,E,F\"}";

    @Test
    public void fetchedSettingsAreStoredAndChangedListsDownloadedAndShown() {
        routes.put("/umeng.json", answer(SETTINGS));
        routes.put("media.mglive.test/tv/cztv.txt", answer("cata,b,卫视,1\nch,新闻直播间,b\nhttp://media.mglive.test/live/news.m3u8\n"));
        // a blank line in urlcfg.txt is skipped
        routes.put("media.mglive.test/tv/urlcfg.txt", answer("\nlvb-http://media.mglive.test/v2/lvb?id=%s\n"));
        MainActivity activity = startActivity(null);
        System.setProperty("umeng.onlineconfig.url", "http://media.mglive.test/umeng.json");
        OnlineConfigManager.getInstance().fetchConfig();

        // The settings are fetched and applied off the test thread, so nothing below is checked
        // until the new channel is listed.
        assertTrue(waitFor(() -> channel("新闻直播间") != null));
        Prefs prefs = Prefs.getInstance();
        assertTrue(prefs.getBoolean("onl", false));
        assertEquals("A,B,C,D,E,F", prefs.getString("gdt", null));
        assertEquals("0", prefs.getString("adview", null));
        assertEquals("42", AppConfig.adConfig);
        assertEquals("http://media.mglive.test/tv/", AppConfig.tvBaseUrl);
        assertEquals(2, prefs.getInt("tvlist_ver", 0));
        // The downloaded list is written to the storage dir under the list file's name.
        assertTrue(new File(AssetUtils.getStorageDir(), "cztv.txt").length() > 0);
        // the new list reached the screen (2002), and its channel plays
        assertTrue(waitFor(() -> ((TextView) activity.findViewById(R.id.tv_channel)).getText().toString().contains("新闻直播间")));
        assertTrue(playing(), playing().endsWith("http://media.mglive.test/live/news.m3u8"));
        // gwn and lmt apply
        assertEquals("b", AppConfig.startCategory);
        assertEquals(4, AppConfig.tagDInterval);
        assertEquals("北京卫视", ChannelLimits.getInstance().getLimits().get(0).getName());
        // urlcfg.txt was downloaded and read again; a failed download keeps the old version
        assertTrue(waitFor(() -> Prefs.getInstance().getInt("urlcfg_ver", 0) == 2));
        assertEquals("http://media.mglive.test/v2/lvb?id=%s", UrlConfig.getInstance().getUrl("lvb"));
        // dflist and gwlist have no route here, so their downloads fail and their versions stay at
        // 0.
        assertEquals(0, prefs.getInt("dflist_ver", 0));
        assertEquals(0, prefs.getInt("gwlist_ver", 0));
    }

    @Test
    public void limitsAreReadFromTheSettingAndFromLimitTxt() {
        ChannelLimits limits = ChannelLimits.getInstance();
        // Four "-"-separated entries give three rules: "x" yields none, and "3,CGTN,5,6" carries
        // attribute 5 and extra attribute 6.
        limits.parseLimits("1,湖南卫视-2,北京上海-x-3,CGTN,5,6");
        List<TagRule> rules = limits.getLimits();
        assertEquals(3, rules.size());
        assertEquals(2, rules.get(1).getMode());
        assertEquals("北京上海", rules.get(1).getName());
        assertEquals(5, rules.get(2).getAttribute());
        assertEquals(6, rules.get(2).getExtraAttribute());

        routes.put("/tv/limit.txt", answer("1,CCTV1综合\r\n2,东方卫视\r\n"));
        // limit.txt is fetched from under tvBaseUrl, which the route "/tv/limit.txt" answers.
        AppConfig.tvBaseUrl = "http://media.mglive.test/tv/";
        // The number passed in becomes limit_ver once the download is read.
        limits.updateLimit(3);
        assertTrue(waitFor(() -> Prefs.getInstance().getInt("limit_ver", 0) == 3));
        assertEquals("东方卫视", limits.getLimits().get(1).getName());
        // The stored setting drops the "\r", and its lines are joined with "-", the same form
        // parseLimits reads.
        assertEquals("1,CCTV1综合-2,东方卫视", Prefs.getInstance().getString("lmt", null));
    }
}
