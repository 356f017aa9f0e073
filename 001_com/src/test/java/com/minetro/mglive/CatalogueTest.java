package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.minetro.channel.Category;
import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.tag.ChannelLimits;
import com.minetro.common.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Catalogue tests: what ChannelManager holds once the activity has started, and how it moves
 * between categories and channels.
 */
public class CatalogueTest extends AppCase {

    @Test
    public void loadsEveryListAndTagsThem() {
        // The limits are parsed before the activity starts, so their rules are in place when the
        // lists are loaded and tagged.
        ChannelLimits.getInstance().parseLimits("1,湖南卫视-3,浙江卫视,5,6");
        startActivity(null);
        ChannelManager manager = ChannelManager.getInstance();
        List<String> ids = new ArrayList<>();
        for (Category category : manager.getCategories()) {
            ids.add(category.getId());
        }
        // "#" and "&" categories stay hidden: no counter, region check on, not unlocked
        assertEquals(List.of("d", "a", "b", "j", "p1", "p2"), ids);
        // Channels keep this order across all lists. The later key and menu tests rely on it, for
        // example CCTV1综合 coming before 精选电影 in 精选.
        List<String> names = names(manager.getChannels());
        assertEquals(List.of("CCTV1综合", "CCTV5体育", "CCTV13新闻", "湖南卫视", "东方卫视", "浙江卫视", "北京卫视",
                "深圳卫视", "斗鱼推荐", "福利影院", "上海新闻综合", "上海都市", "北京新闻", "精选电影", "凤凰中文", "CGTN"), names);
        // lmt rule of mode 1 moves 湖南卫视 out of its categories
        assertEquals("?", channel("湖南卫视").getCategoryTags());
        // a rule of mode 3 gives both of its attributes
        assertEquals(5, channel("浙江卫视").getAttribute());
        assertEquals(6, channel("浙江卫视").getExtraAttribute());
        // the local category "j" follows the stored province (上海 by default), each channel once
        assertEquals("p1j", channel("上海都市").getCategoryTags());
        assertEquals("p2", channel("北京新闻").getCategoryTags());
        // Numbers must be unique across every list. The assertion message names the first number
        // that repeats.
        Set<String> numbers = new HashSet<>();
        for (Channel channel : manager.getChannels()) {
            assertTrue(channel.getNumber(), numbers.add(channel.getNumber()));
        }
        // Sources are kept in their listed order, so index 0 is the first line played.
        assertEquals(List.of("lvb://cctv5", "https://media.mglive.test/live/cctv5.m3u8"), channel("CCTV5体育").getSources());
    }

    @Test
    public void gwChannelsAreInterleavedIntoTheCategories() {
        startActivity(null);
        ChannelManager manager = ChannelManager.getInstance();
        // gwn "d,abcd,精选,35": the province "d" picks 精选 and the city "精选" its first 精选 channel
        assertEquals("精选", manager.getCurrentCategory().getName());
        // The gw channel 精选电影 is placed second, between CCTV1综合 and CCTV5体育, not appended at the
        // end.
        assertEquals(List.of("CCTV1综合", "精选电影", "CCTV5体育", "东方卫视"), names(manager.getFilteredChannels()));
        assertEquals("精选电影", manager.getCurrentChannel().getName());
        // refreshing the list (2002) interleaves the same way and keeps the channel
        manager.filterByCurrentCategory();
        assertEquals(List.of("CCTV1综合", "精选电影", "CCTV5体育", "东方卫视"), names(manager.getFilteredChannels()));
        assertEquals("精选电影", manager.getCurrentChannel().getName());
        manager.switchCategory(true);
        manager.switchCategory(true);
        assertEquals("卫视", manager.getCurrentCategory().getName());
        assertEquals(List.of("东方卫视", "精选综艺", "浙江卫视", "北京卫视", "深圳卫视", "凤凰中文"),
                names(manager.getFilteredChannels()));
    }

    @Test
    public void switchingWrapsAndJumpingFindsTheCategory() {
        startActivity(null);
        ChannelManager manager = ChannelManager.getInstance();
        // Starting from the last category, switching forward wraps to the first one, 精选.
        manager.setCategoryIndex(manager.getCategories().size() - 1);
        manager.switchCategory(true);
        assertEquals("精选", manager.getCurrentCategory().getName());
        // Jumping to a channel outside the current category also moves to a category that holds
        // it.
        manager.jumpToChannel(manager.getChannels().indexOf(channel("深圳卫视")), true);
        assertEquals("卫视", manager.getCurrentCategory().getName());
        assertEquals("深圳卫视", manager.getCurrentChannel().getName());
    }

    @Test
    public void aSearchNameAtStartSelectsItsChannel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("search", "CCTV-5");
        startActivity(intent);
        assertEquals("CCTV5体育", ChannelManager.getInstance().getCurrentChannel().getName());
        assertEquals("精选", ChannelManager.getInstance().getCurrentCategory().getName());
        // A search at start leaves regionLevel at 0.
        assertEquals(0, AppConfig.regionLevel);
    }

    @Test
    public void aPartOfANameSelectsTheFirstChannelHoldingIt() {
        startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("search", "CCTV"));
        assertEquals("精选", ChannelManager.getInstance().getCurrentCategory().getName());
        assertEquals("CCTV1综合", ChannelManager.getInstance().getCurrentChannel().getName());
    }

    @Test
    public void favouritesSurviveARestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        channel("北京卫视").setFavorite(true);
        controller.pause().stop().destroy();
        // Clearing the singleton makes the second start reload everything, so the favourite can
        // only come from stored state.
        ReflectionHelpers.setStaticField(ChannelManager.class, "instance", null);
        startActivity(null);
        assertTrue(channel("北京卫视").isFavorite());
        assertFalse(channel("深圳卫视").isFavorite());
    }
}
