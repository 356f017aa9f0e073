package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.util.Base64;

import com.minetro.channel.ChannelManager;
import com.minetro.player.PlayerHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;


public class PlaybackTest extends AppCase {

    /**
     * Waits until the player's last status ends with "STARTED" and the link, so an earlier link
     * that is still playing does not count.
     */
    private static boolean plays(String link) {
        return waitFor(() -> playing().endsWith("STARTED " + link));
    }

    private static void play(String source) {
        PlayerHolder.getInstance().play(source);
    }

    @Test
    public void lvbLinksAskTheLiveApiOfTheirTemplate() throws Exception {
        // The answer starts with a blank line, and the stream link is still found on the next one.
        routes.put("/api/lvb.txt?id=cctv5", answer("\nhttp://media.mglive.test/live/cctv5-hd.m3u8\n"));
        startActivity(null);
        play("lvb://cctv5");
        assertTrue(playing(), plays("http://media.mglive.test/live/cctv5-hd.m3u8"));
        // a link already formatted from a template goes to the same live API
        play("http://media.mglive.test/api/lvb.txt?id=cctv5");
        assertTrue(playing(), plays("http://media.mglive.test/live/cctv5-hd.m3u8"));
    }

    @Test
    public void tvbusLinksGoThroughThePluginWithTheirLinkAsCid() throws Exception {
        routes.put("/api/tvbus.txt", answer("http://media.mglive.test/live/szws-p2p.m3u8"));
        startActivity(null);
        play("tvbus://szws");
        assertTrue(playing(), plays("http://media.mglive.test/live/szws-p2p.m3u8"));
        // The cid is the whole link in Base64 without line breaks, then URL-encoded, since Base64
        // can contain "+", "/" and "=".
        String cid = URLEncoder.encode(Base64.encodeToString("tvbus://szws".getBytes(), Base64.NO_WRAP), "UTF-8");
        // The trailing space means the query must end right after the cid.
        assertTrue(requested("/api/tvbus.txt?cid=" + cid + " "));
    }

    @Test
    public void templateSchemesAreFilledWithOneOrTwoIds() {
        startActivity(null);
        // No route is set, because these links are built from their scheme's template alone.
        play("hqg://beijing");
        assertTrue(playing(), plays("http://media.mglive.test/live/hqg-beijing.m3u8"));
        // Two comma-separated ids fill the template: "zhejiang,hd" gives ".../zhejiang-hd.m3u8".
        play("mgtv://zhejiang,hd");
        assertTrue(playing(), plays("http://media.mglive.test/live/zhejiang-hd.m3u8"));
    }

    @Test
    public void liveLoopLinksAreResolvedAndReplayedWhenTheyEnd() {
        routes.put("/api/mglb.txt?id=zhejiang", answer("http://media.mglive.test/live/zhejiang-loop.m3u8"));
        startActivity(null);
        play("mg_lb://zhejiang");
        assertTrue(playing(), plays("http://media.mglive.test/live/zhejiang-loop.m3u8"));
        // Reaches the Android MediaPlayer through the wrapper's field names, so renaming those
        // fields breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(PlayerHolder.getInstance().player, "mediaPlayer"), "player");
        shadowOf(player).invokeCompletionListener();
        // the end of a live loop replays the channel's current source (message 10)
        assertTrue(waitFor(() -> playing().contains("STARTED http://media.mglive.test/live/gw-movie.m3u8")));
    }

    @Test
    public void webPagesAreSearchedForTheirHlsStream() {
        routes.put("/page/dongfang.html", answer("<video src='http://media.mglive.test/live/dongfang-hls.m3u8?t=1'></video>"));
        startActivity(null);
        play("http://media.mglive.test/page/dongfang.html");
        assertTrue(playing(), plays("http://media.mglive.test/live/dongfang-hls.m3u8?t=1"));
    }

    @Test
    public void aFailingSourceMovesOnToTheNext() {
        // The channel's first source has no route and fails, and only the second asks
        // /api/lvc.txt.
        routes.put("/api/lvc.txt", answer("http://media.mglive.test/live/cctv13-hd.m3u8"));
        MainActivity activity = startActivity(null);
        ChannelManager manager = ChannelManager.getInstance();
        press(activity, null, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        manager.setChannelIndex(names(manager.getFilteredChannels()).indexOf("CCTV13新闻"));
        assertEquals("CCTV13新闻", manager.getCurrentChannel().getName());
        play(manager.getCurrentSources().get(0));
        assertTrue(playing(), plays("http://media.mglive.test/live/cctv13-hd.m3u8"));
        // Line indexes start at 0, so 1 is the second source.
        assertEquals(1, manager.getLineIndex());
    }

    @Test
    public void aSourceThePlayerRejectsMovesOnToTheNext() {
        routes.put("/api/lvb.txt?id=cctv5", answer("http://media.mglive.test/unsupported/cctv5.m3u8"));
        // the box's player knows no media for that link, and setDataSource throws
        ShadowMediaPlayer.setMediaInfoProvider(source -> String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource"))
                .contains("/unsupported/") ? null : new ShadowMediaPlayer.MediaInfo(600000, 200));
        startActivity(null);
        ChannelManager manager = ChannelManager.getInstance();
        manager.setChannelIndex(names(manager.getFilteredChannels()).indexOf("CCTV5体育"));
        play(manager.getCurrentSources().get(0));
        // This https link is CCTV5体育's second source.
        assertTrue(playing(), plays("https://media.mglive.test/live/cctv5.m3u8"));
        assertEquals(1, manager.getLineIndex());
    }

    @Test
    public void bufferingForTenSecondsMovesToTheNextSource() {
        MainActivity activity = startActivity(null);
        press(activity, null, android.view.KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("CCTV1综合", ChannelManager.getInstance().getCurrentChannel().getName());
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(PlayerHolder.getInstance().player, "mediaPlayer"), "player");
        // 701 is MediaPlayer.MEDIA_INFO_BUFFERING_START.
        shadowOf(player).invokeInfoListener(701, 0);
        Device.run(9000);
        // After 9 s of buffering the source is kept.
        assertEquals(0, ChannelManager.getInstance().getLineIndex());
        Device.run(1500);
        // By 10.5 s it has moved on, so the switch happens between those two points.
        assertEquals(1, ChannelManager.getInstance().getLineIndex());
        assertTrue(playing(), plays("rtmp://media.mglive.test/live/cctv1"));
    }
}
