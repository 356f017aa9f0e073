/*
 * Loads the channel list, its categories and several extra channel lists from text files,
 * preferring a copy in the app storage directory and falling back to the bundled asset. It then
 * keeps the player's selection state: current category, filtered channel list, channel index and
 * source line index. Loading is one chain: init calls loadChannels, which hands its running
 * channel number to loadChannelList, which continues the numbering through loadGwChannels and
 * loadExtraChannels, then loads favorites, applies tag rules and picks a starting channel in
 * selectChannelBySearch. Each selection method rebuilds filteredChannels from the full channel
 * list by category tag, and addMatchedChannel mixes channels from four tag lists into it, sharing
 * matchCounter and listIndex between calls. Category and channel positions are saved to Prefs on
 * each set, and the update methods download newer list files and record their version counts.
 */
package com.minetro.channel;

import android.content.Context;
import android.os.Handler;

import com.minetro.channel.tag.ChannelLimits;
import com.minetro.channel.tag.TagRule;
import com.minetro.common.AppConfig;
import com.minetro.common.AssetUtils;
import com.minetro.common.HttpHelper;
import com.minetro.download.DownloadListener;
import com.minetro.location.IpLocator;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;
import com.minetro.startup.TextConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ChannelManager instance;
    private Context context;
    private ChannelList channelList;
    /**
     * Position in getCategories(); saved under categoryPosKey whenever it is set through
     * setCategoryIndex.
     */
    private int categoryIndex;
    /**
     * Position in filteredChannels, not in the full channel list; the getters clamp it when the
     * filtered list has shrunk.
     */
    private int channelIndex;
    /**
     * Index of the chosen source of the current channel; filterByCurrentCategory and
     * selectChannelBySearch set it back to 0, switchCategory and jumpToChannel leave it.
     */
    private int lineIndex;
    private Prefs settings;
    private String channelPosKey;
    private String categoryPosKey;
    private Channel currentChannel;
    /**
     * Search name given to init and normalized by normalizeSearchName; null means no search, and
     * selectChannelBySearch then falls back to the configured start category and channel.
     */
    private String searchName;
    /**
     * Channels of the current category in display order, with tag-list channels interleaved;
     * cleared and refilled in place rather than replaced.
     */
    private List<Channel> filteredChannels;
    /**
     * These four lists are filled by loadGwChannels according to the fourth field of each line and
     * drawn from in order by addMatchedChannel, one entry per insertion.
     */
    private List<Channel> wildcardChannels;
    private List<Channel> tagAChannels;
    private List<Channel> tagBChannels;
    private List<Channel> tagDChannels;
    private Handler handler;
    /**
     * Set once loadChannels has parsed a channel file; updateTvList reloads and notifies the
     * handler after a download only when it is true.
     */
    private boolean pendingRefresh;
    /**
     * Together with AppConfig.isRegionCheckEnabled() this decides whether categories flagged with
     * "&" in the channel file are added.
     */
    private boolean updated;
    /**
     * Interleave state shared by addMatchedChannel and every method that rebuilds
     * filteredChannels: matchCounter counts calls since the last reset, listIndex is the next
     * entry to take from the chosen tag list.
     */
    private int matchCounter;
    private int listIndex;

    /**
     * Sets the preference keys and zeroes the selection and interleave state; the lists and
     * settings stay null until init runs.
     */
    public ChannelManager() {
        this.channelPosKey = "channel_pos";
        this.categoryPosKey = "cata_pos";
        this.searchName = null;
        this.lineIndex = 0;
        this.categoryIndex = 0;
        this.channelIndex = 0;
        this.pendingRefresh = false;
        this.matchCounter = 0;
        this.listIndex = 0;
        this.updated = false;
    }

    /**
     * Created on first call and given AppConfig.context at that moment; later calls return the
     * same object, and the asset fallbacks in the loaders read through that context.
     */
    public static ChannelManager getInstance() {
        if (ChannelManager.instance == null) {
            ChannelManager.instance = new ChannelManager();
            ChannelManager.instance.context = AppConfig.context;
        }
        return ChannelManager.instance;
    }

    /**
     * Must run before the selection methods, since it creates the lists and settings they use.
     * Saved positions are read first, the search name is normalized, and loadChannels(true) then
     * runs the whole load chain, which ends in selectChannelBySearch.
     */
    public void init(String search, Handler handler) {
        this.settings = Prefs.getInstance();
        // Positions come from the last session (channel defaults to 0, category to 1); they are
        // checked against list sizes only when read through the getters.
        this.channelIndex = this.settings.getInt(this.channelPosKey, 0);
        this.categoryIndex = this.settings.getInt(this.categoryPosKey, 1);
        this.filteredChannels = new ArrayList<Channel>();
        this.wildcardChannels = new ArrayList<Channel>();
        this.tagAChannels = new ArrayList<Channel>();
        this.tagBChannels = new ArrayList<Channel>();
        this.tagDChannels = new ArrayList<Channel>();
        this.handler = handler;
        this.searchName = search;
        // Normalized before loading, because the load chain ends in selectChannelBySearch, which
        // compares channel names with this value.
        this.normalizeSearchName();
        this.loadChannels(true);
    }

    /**
     * Rewrites the search name into the form used by channel names: punctuation and filler words
     * are removed, aliases are replaced in a fixed order, and a bare number name is expanded to
     * the full name. The order matters, for example "CCTV9纪录" becomes "CCTV9中文记录" and then
     * "CCTV9中文纪录" once "记录" is rewritten.
     */
    private void normalizeSearchName() {
        if (this.searchName != null) {
            // Each replace runs on the result of the one before; removing spaces and "-" first
            // lets "CCTV-1" reach the exact comparisons below as "CCTV1" and become "CCTV1综合".
            this.searchName = this.searchName.replace(" ", "");
            this.searchName = this.searchName.replace("-", "");
            this.searchName = this.searchName.replace("[", "");
            this.searchName = this.searchName.replace("]", "");
            this.searchName = this.searchName.replace("(", "");
            this.searchName = this.searchName.replace(")", "");
            this.searchName = this.searchName.replace("·", "");
            this.searchName = this.searchName.replace(".", "");
            this.searchName = this.searchName.replace("）", "");
            this.searchName = this.searchName.replace("（", "");
            this.searchName = this.searchName.replace("》", "");
            this.searchName = this.searchName.replace("《", "");
            this.searchName = this.searchName.replace("电视台", "");
            this.searchName = this.searchName.replace("BTV", "北京");
            this.searchName = this.searchName.replace("经济", "财经");
            this.searchName = this.searchName.replace("纪录片", "中文记录");
            this.searchName = this.searchName.replace("CCTV9纪录", "CCTV9中文记录");
            this.searchName = this.searchName.replace("高清", "HD");
            this.searchName = this.searchName.replace("720P", "HD");
            this.searchName = this.searchName.replace("频道", "");
            this.searchName = this.searchName.replace("乐视", "");
            this.searchName = this.searchName.replace("CIBN", "");
            this.searchName = this.searchName.replace("测试", "");
            this.searchName = this.searchName.replace("试播", "");
            this.searchName = this.searchName.replace("BTV", "北京");
            this.searchName = this.searchName.replace("上视", "上海");
            this.searchName = this.searchName.replace("CCTVNews", "CCTVNEWS");
            this.searchName = this.searchName.replace("CCTVnews", "CCTVNEWS");
            this.searchName = this.searchName.replace("本港HKS", "香港卫视");
            // Runs after the lines that insert "记录", so every "记录" they produce ends as "纪录".
            this.searchName = this.searchName.replace("记录", "纪录");
            this.searchName = this.searchName.replace("CCTV新闻", "CCTV13新闻");
            // Comes before the general "中央" rewrite, which would otherwise turn "中央国际" into
            // "CCTV国际".
            this.searchName = this.searchName.replace("中央国际", "CCTVNEWS");
            this.searchName = this.searchName.replace("中央", "CCTV");
            this.searchName = this.searchName.replace("在线直播", "");
            this.searchName = this.searchName.replace("直播", "");
            this.searchName = this.searchName.replace("吉视", "吉林");
            // After this step a name such as "CCTV5套" reads "CCTV5台" and no longer equals "CCTV5",
            // so it keeps that form.
            this.searchName = this.searchName.replace("套", "台");
            // Only exact matches are expanded; a name with any suffix left, such as "CCTV5HD" from
            // "CCTV5高清", stays as it is.
            if (!this.searchName.equals("CCTV1") && !this.searchName.equals("中央一台")) {
                if (!this.searchName.equals("CCTV2") && !this.searchName.equals("中央二台")) {
                    if (!this.searchName.equals("CCTV3") && !this.searchName.equals("中央三台")) {
                        if (!this.searchName.equals("CCTV4") && !this.searchName.equals("CCTV4中文国际亚") && !this.searchName.equals("中央四台")) {
                            if (!this.searchName.equals("CCTV5") && !this.searchName.equals("中央五台")) {
                                if (!this.searchName.equals("CCTV6") && !this.searchName.equals("中央六台")) {
                                    if (!this.searchName.equals("CCTV7") && !this.searchName.equals("中央七台")) {
                                        if (!this.searchName.equals("CCTV8") && !this.searchName.equals("中央八台")) {
                                            if (!this.searchName.equals("CCTV9") && !this.searchName.equals("中央九台") && !this.searchName.equals("CCTV9纪录")) {
                                                if (!this.searchName.equals("CCTV10") && !this.searchName.equals("中央十台")) {
                                                    if (!this.searchName.equals("CCTV11") && !this.searchName.equals("中央十一")) {
                                                        if (!this.searchName.equals("CCTV12") && !this.searchName.equals("中央十二")) {
                                                            if (!this.searchName.equals("CCTV13") && !this.searchName.equals("中央新闻")) {
                                                                if (!this.searchName.equals("CCTV14") && !this.searchName.equals("中央少儿")) {
                                                                    if (this.searchName.equals("CCTV15") || this.searchName.equals("中央音乐")) {
                                                                        this.searchName = "CCTV15音乐";
                                                                    }
                                                                }
                                                                else {
                                                                    this.searchName = "CCTV14少儿";
                                                                }
                                                            }
                                                            else {
                                                                this.searchName = "CCTV13新闻";
                                                            }
                                                        }
                                                        else {
                                                            this.searchName = "CCTV12社会与法";
                                                        }
                                                    }
                                                    else {
                                                        this.searchName = "CCTV11戏曲";
                                                    }
                                                }
                                                else {
                                                    this.searchName = "CCTV10科教";
                                                }
                                            }
                                            else {
                                                this.searchName = "CCTV9中文纪录";
                                            }
                                        }
                                        else {
                                            this.searchName = "CCTV8电视剧";
                                        }
                                    }
                                    else {
                                        this.searchName = "CCTV7军事农业";
                                    }
                                }
                                else {
                                    this.searchName = "CCTV6电影";
                                }
                            }
                            else {
                                this.searchName = "CCTV5体育";
                            }
                        }
                        else {
                            this.searchName = "CCTV4中文国际";
                        }
                    }
                    else {
                        this.searchName = "CCTV3综艺";
                    }
                }
                else {
                    this.searchName = "CCTV2财经";
                }
            }
            else {
                this.searchName = "CCTV1综合";
            }
        }
    }

    public ChannelList getChannelList() {
        return this.channelList;
    }

    /**
     * This getter and getChannels return null until a channel list has been loaded.
     */
    public List<Category> getCategories() {
        if (this.channelList != null) {
            return this.channelList.getCategories();
        }
        return null;
    }

    public List<Channel> getChannels() {
        if (this.channelList != null) {
            return this.channelList.getChannels();
        }
        return null;
    }

    public List<Channel> getFilteredChannels() {
        return this.filteredChannels;
    }

    /**
     * Clamps a stale index to the last filtered entry and caches the result in currentChannel;
     * returns null for an empty filtered list. Example: with 3 filtered channels and channelIndex
     * 7, the index becomes 2 and the third channel is returned.
     */
    public Channel getCurrentChannel() {
        if (this.getFilteredChannels().size() > 0) {
            if (this.channelIndex >= this.getFilteredChannels().size()) {
                this.channelIndex = this.getFilteredChannels().size() - 1;
            }
            this.currentChannel = this.getFilteredChannels().get(this.channelIndex);
            return this.currentChannel;
        }
        return null;
    }

    /**
     * Clamps categoryIndex to the last category in the same way before the lookup; it relies on a
     * loaded category list.
     */
    public Category getCurrentCategory() {
        if (this.categoryIndex >= this.getCategories().size()) {
            this.categoryIndex = this.getCategories().size() - 1;
        }
        return this.getCategories().get(this.categoryIndex);
    }

    /**
     * Uses getCurrentChannel, so the same clamping applies; null when the filtered list is empty.
     */
    public List<String> getCurrentSources() {
        if (this.getCurrentChannel() != null) {
            return this.getCurrentChannel().getSources();
        }
        return null;
    }

    public int getLineIndex() {
        return this.lineIndex;
    }

    public void setLineIndex(int index) {
        this.lineIndex = index;
    }

    public int getCategoryIndex() {
        return this.categoryIndex;
    }

    /**
     * Out-of-range indexes wrap to 0 instead of clamping. The interleave counters are reset so the
     * next rebuild of filteredChannels starts its pattern afresh, and the index is saved to Prefs.
     */
    public void setCategoryIndex(int index) {
        if (index >= this.getCategories().size()) {
            index = 0;
        }
        this.matchCounter = 0;
        this.listIndex = 0;
        this.categoryIndex = index;
        this.settings.putInt(this.categoryPosKey, index);
    }

    /**
     * Unlike getCurrentChannel, an out-of-range index here is reset to 0, not to the last entry,
     * and the change is not saved.
     */
    public int getChannelIndex() {
        if (this.channelIndex >= this.getFilteredChannels().size()) {
            this.channelIndex = 0;
        }
        return this.channelIndex;
    }

    /**
     * Stores the index without a range check and saves it to Prefs; the getters correct it later
     * if it is too large.
     */
    public void setChannelIndex(int index) {
        this.channelIndex = index;
        this.settings.putInt(this.channelPosKey, index);
    }

    /**
     * Steps one category forward or back with wrap-around, e.g. with 5 categories next from index
     * 4 gives 0 and previous from 0 gives 4, then rebuilds filteredChannels from every channel
     * whose tags contain the new category id.
     */
    public void switchCategory(boolean isNext) {
        int targetIndex = this.getCategoryIndex();
        if (isNext) {
            if (targetIndex == this.getCategories().size() - 1) {
                targetIndex = 0;
            }
            else {
                ++targetIndex;
            }
        }
        else if (targetIndex == 0) {
            targetIndex = this.getCategories().size() - 1;
        }
        else {
            --targetIndex;
        }
        // The id is read before setCategoryIndex, which also resets matchCounter, so interleaving
        // for the new category begins with its first channel.
        final String category = (this.getCategories().get(targetIndex)).getId();
        this.setCategoryIndex(targetIndex);
        // Cleared in place rather than replaced, so a reference obtained from getFilteredChannels
        // shows the new contents.
        this.filteredChannels.clear();
        this.listIndex = 0;
        for (final Channel channel : this.getChannels()) {
            if (channel.getCategoryTags().contains(category)) {
                this.filteredChannels.add(channel);
                // Called after each added channel, so an inserted tag-list channel follows the
                // regular channel that triggered it.
                this.addMatchedChannel(this.filteredChannels, category);
            }
        }
    }

    /**
     * Same rebuild for the stored category index, with the counters reset here directly and
     * lineIndex returned to 0.
     */
    public void filterByCurrentCategory() {
        this.filteredChannels.clear();
        this.matchCounter = 0;
        this.listIndex = 0;
        for (final Channel channel : this.getChannels()) {
            if (channel.getCategoryTags().contains(this.getCurrentCategory().getId())) {
                this.filteredChannels.add(channel);
                this.addMatchedChannel(this.filteredChannels, this.getCurrentCategory().getId());
            }
        }
        this.lineIndex = 0;
    }

    // Interleaves one channel from the tagged lists into the given list every "amount" calls.
    private boolean addMatchedChannel(final List<Channel> list, final String categoryId) {
        // The match runs both ways (categoryId in interleaveCategories or the reverse); on no match
        // both counters are reset, so a later matching category starts interleaving from its first
        // call again.
        if (!categoryId.contains(AppConfig.interleaveCategories) && !AppConfig.interleaveCategories.contains(categoryId)) {
            this.matchCounter = 0;
            this.listIndex = 0;
            return false;
        }
        int amount;
        List<Channel> srcList;
        // The list and interval come from the first of "a", "b", "d" that the id contains, in that
        // order; any other id uses the wildcard list. For "a" and "b" the interval is the integer
        // mean of the two configured intervals, e.g. 4 and 7 give 5.
        if (categoryId.contains("a")) {
            amount = (AppConfig.tagDInterval + AppConfig.wildcardInterval) / 2;
            srcList = this.tagAChannels;
        }
        else if (categoryId.contains("b")) {
            amount = (AppConfig.tagDInterval + AppConfig.wildcardInterval) / 2;
            srcList = this.tagBChannels;
        }
        else if (categoryId.contains("d")) {
            amount = AppConfig.tagDInterval;
            srcList = this.tagDChannels;
        }
        else {
            amount = AppConfig.wildcardInterval;
            srcList = this.wildcardChannels;
        }
        // Once the chosen list is used up nothing more is inserted, and matchCounter stops
        // advancing until a reset.
        if (this.listIndex >= srcList.size()) {
            return false;
        }
        // Inserts on counter values 0, amount, 2*amount and so on. With amount 5, the first call
        // inserts after the first regular channel, the next four insert nothing and the sixth
        // inserts again, giving ch1, T1, ch2, ch3, ch4, ch5, ch6, T2.
        if (this.matchCounter % amount == 0) {
            final Channel targetChannel = srcList.get(this.listIndex);
            // The tag-list Channel object itself is changed: its tags become categoryId and its
            // attribute 1, and that same object is what goes into the list.
            targetChannel.setCategoryTags(categoryId);
            targetChannel.setAttribute(1);
            list.add(targetChannel);
            ++this.listIndex;
            ++this.matchCounter;
            return true;
        }
        ++this.matchCounter;
        return false;
    }

    /**
     * With a search name, an exact name match is tried over all channels first, then a substring
     * match in either direction; the first channel found decides the category (the first category
     * whose id its tags contain) and the channel index.
     */
    public void selectChannelBySearch() {
        int matchIndex = 0;
        this.filteredChannels.clear();
        // Kept as the category when the matched channel's tags contain no category id;
        // categoryIndex then stays unchanged.
        String targetCategory = "a";
        boolean matchFound = false;
        if (this.searchName != null) {
            for (final Channel channel : this.getChannels()) {
                if (channel.getName().equals(this.searchName)) {
                    matchFound = true;
                    int ci = 0;
                    for (final Category category : this.getCategories()) {
                        if (channel.getCategoryTags().contains(category.getId())) {
                            targetCategory = category.getId();
                            this.setCategoryIndex(ci);
                            break;
                        }
                        ++ci;
                    }
                    // The position li counts every entry of the filtered list, so it gains one
                    // extra step whenever addMatchedChannel inserts a tag-list channel. Example:
                    // regular channels A and B with one insertion after A put B at index 2.
                    this.listIndex = 0;
                    int li = 0;
                    for (final Channel filterChannel : this.getChannels()) {
                        if (filterChannel.getCategoryTags().contains(targetCategory)) {
                            // The index is set before the channel is added, so it is that
                            // channel's own position; if several channels in the category carry
                            // the exact name, the last one wins.
                            if (filterChannel.getName().equals(this.searchName)) {
                                this.setChannelIndex(li);
                            }
                            this.filteredChannels.add(filterChannel);
                            if (this.addMatchedChannel(this.filteredChannels, targetCategory)) {
                                ++li;
                            }
                            ++li;
                        }
                    }
                    // Only the first exact match is handled; the outer loop stops here and the
                    // substring pass below is skipped.
                    break;
                }
            }
            // Runs only when no channel name equals the search name.
            if (!matchFound) {
                for (final Channel channel : this.getChannels()) {
                    // Containment either way, so "CCTV5" matches "CCTV5体育" and a longer search
                    // name matches a shorter channel name.
                    if (channel.getName().contains(this.searchName) || this.searchName.contains(channel.getName())) {
                        matchFound = true;
                        int ci = 0;
                        for (final Category category : this.getCategories()) {
                            if (channel.getCategoryTags().contains(category.getId())) {
                                targetCategory = category.getId();
                                this.setCategoryIndex(ci);
                                break;
                            }
                            ++ci;
                        }
                        this.listIndex = 0;
                        matchIndex = 0;
                        boolean indexSet = false;
                        for (final Channel filterChannel : this.getChannels()) {
                            if (filterChannel.getCategoryTags().contains(targetCategory)) {
                                // indexSet keeps the first overlapping channel of the category,
                                // unlike the exact pass where the last one wins.
                                if (!indexSet && (filterChannel.getName().contains(this.searchName) || this.searchName.contains(filterChannel.getName()))) {
                                    this.setChannelIndex(matchIndex);
                                    indexSet = true;
                                }
                                this.filteredChannels.add(filterChannel);
                                if (this.addMatchedChannel(this.filteredChannels, targetCategory)) {
                                    ++matchIndex;
                                }
                                ++matchIndex;
                            }
                        }
                        break;
                    }
                }
            }
            // Runs whenever a search name was given, whether or not a channel matched.
            AppConfig.regionLevel = 0;
            AppConfig.regionFlag = true;
        }

        // With no search hit the order is: the start category, then the saved category, then a jump
        // to the first channel whose name overlaps the start channel. "*" turns off the category
        // and channel steps.
        if (!matchFound) {
            if (!AppConfig.startCategory.equals("*")) {
                int ci = 0;
                String regionCategory = "*";
                for (final Category category : this.getCategories()) {
                    // Matching is by containment, so a startCategory listing several ids selects
                    // the first category in list order whose id appears in it, and the channel
                    // index restarts at 0.
                    if (AppConfig.startCategory.contains(category.getId())) {
                        regionCategory = category.getId();
                        this.setCategoryIndex(ci);
                        this.setChannelIndex(0);
                        break;
                    }
                    ++ci;
                }
                this.listIndex = 0;
                for (final Channel channel : this.getChannels()) {
                    if (channel.getCategoryTags().contains(regionCategory)) {
                        this.filteredChannels.add(channel);
                        // Interleaving is keyed on the start category string here, not on the
                        // category id found above.
                        this.addMatchedChannel(this.filteredChannels, AppConfig.startCategory);
                        matchFound = true;
                    }
                }
            }
            // Also reached when no category id is contained in startCategory. regionCategory
            // then stays "*", and only channels tagged "*" can match.
            if (!matchFound) {
                this.listIndex = 0;
                for (final Channel channel : this.getChannels()) {
                    // Built from the category index that init read from Prefs, clamped by
                    // getCurrentCategory.
                    if (channel.getCategoryTags().contains(this.getCurrentCategory().getId())) {
                        this.filteredChannels.add(channel);
                        this.addMatchedChannel(this.filteredChannels, this.getCurrentCategory().getId());
                    }
                }
            }
            if (!AppConfig.startChannel.equals("*")) {
                matchIndex = 0;
                // Searches the filtered list itself, so the saved index counts interleaved
                // channels too; if nothing overlaps, the index set earlier is kept.
                for (final Channel channel : this.getFilteredChannels()) {
                    if (channel.getName().contains(AppConfig.startChannel) || AppConfig.startChannel.contains(channel.getName())) {
                        this.setChannelIndex(matchIndex);
                        break;
                    }
                    ++matchIndex;
                }
            }
        }
        // Every path through this method ends with the first source line selected.
        this.lineIndex = 0;
    }

    /**
     * Moves to the category of a chosen channel and reselects it there. index points into the full
     * channel list when fromChannelList is true, otherwise into the current filtered list; nothing
     * happens while the filtered list is empty.
     */
    public void jumpToChannel(final int index, final boolean fromChannelList) {
        if (this.getFilteredChannels().size() > 0) {
            String targetCategory;
            String channelName;
            if (fromChannelList) {
                targetCategory = (this.getChannels().get(index)).getCategoryTags();
                channelName = (this.getChannels().get(index)).getName();
            }
            else {
                targetCategory = (this.getFilteredChannels().get(index)).getCategoryTags();
                channelName = (this.getFilteredChannels().get(index)).getName();
            }
            // Finds the first category whose id the tags contain; if none does, the loop ends at
            // the category count and setCategoryIndex wraps that to 0.
            int catIndex = 0;
            for (final Category category : this.getCategories()) {
                if (targetCategory.contains(category.getId())) {
                    break;
                }
                ++catIndex;
            }
            // Saving the category also resets the interleave counters before the rebuild below.
            this.setCategoryIndex(catIndex);

            boolean firstMatch = false;
            this.listIndex = 0;
            for (final Channel channel : this.getChannels()) {
                if (channel.getCategoryTags().contains(this.getCurrentCategory().getId())) {
                    // The old filtered list is cleared only when the new category has at least one
                    // channel, so an empty category leaves the previous list in place.
                    if (!firstMatch) {
                        this.filteredChannels.clear();
                        firstMatch = true;
                    }
                    this.filteredChannels.add(channel);
                    this.addMatchedChannel(this.filteredChannels, this.getCurrentCategory().getId());
                }
            }
            // The counter is reused for the channel position by name; if the name is absent it
            // ends at the list size, which getChannelIndex later turns into 0.
            catIndex = 0;
            for (final Channel channel : this.filteredChannels) {
                if (channelName.equals(channel.getName())) {
                    break;
                }
                ++catIndex;
            }
            // The position is saved to Prefs like any other channel selection.
            this.setChannelIndex(catIndex);
        }
    }

    /**
     * Left-pads a non-negative number with zeros to width characters, taking at most five zeros;
     * numbers already as wide are returned unchanged. Examples: (7, 3) gives "007", (42, 5) gives
     * "00042", (1234, 3) gives "1234".
     */
    public String padNumber(final int number, final int width) {
        final StringBuilder zeros = new StringBuilder("00000");
        final StringBuilder digits = new StringBuilder("" + number);
        if (digits.length() >= width) {
            return digits.toString();
        }
        return zeros.substring(0, width - digits.length()) + digits.toString();
    }

    /**
     * Set from outside; loadCategories and loadChannels read it to decide on the "&" categories.
     */
    public boolean isUpdated() {
        return this.updated;
    }

    public void setUpdated(final boolean updated) {
        this.updated = updated;
    }

    /**
     * Compares the count sent for the list with the one stored under AppConfig.gtListVer. A
     * different positive count starts a download from tvBaseUrl; an equal count is stored again,
     * and a different count of zero or less does nothing.
     */
    public void updateGtList(final int gtCount) {
        final int oldGtCount = Prefs.getInstance().getInt(AppConfig.gtListVer, 0);
        Logger.log("GTLIST_N:" + gtCount + ",Old:" + oldGtCount);
        if (gtCount != oldGtCount) {
            if (gtCount > 0) {
                HttpHelper.downloadToDir(AppConfig.tvBaseUrl + AppConfig.gtFile, AppConfig.gtFile, new DownloadListener() {
                    @Override
                    public void onComplete() {
                        Logger.log("GTList Down Finish");
                        // The count is stored only on completion, so after a failed download the
                        // next call with the same count sees a mismatch and downloads again.
                        Prefs.getInstance().putInt(AppConfig.gtListVer, gtCount);
                    }

                    @Override
                    public void onError(final String error) {
                        Logger.log(error);
                    }
                });
            }
        }
        else {
            // Storing the equal count also writes the key when only the default 0 was read.
            Prefs.getInstance().putInt(AppConfig.gtListVer, gtCount);
        }
    }

    /**
     * Same scheme as updateGtList for the file and version key of the gw list, which
     * loadGwChannels reads.
     */
    public void updateGwList(final int gwCount) {
        final int oldGwCount = Prefs.getInstance().getInt(AppConfig.gwListVer, 0);
        Logger.log("GWLIST_N:" + gwCount + ",Old:" + oldGwCount);
        if (gwCount != oldGwCount) {
            if (gwCount > 0) {
                HttpHelper.downloadToDir(AppConfig.tvBaseUrl + AppConfig.gwFile, AppConfig.gwFile, new DownloadListener() {
                    @Override
                    public void onComplete() {
                        Logger.log("GWList Down Finish");
                        Prefs.getInstance().putInt(AppConfig.gwListVer, gwCount);
                    }

                    @Override
                    public void onError(final String error) {
                        Logger.log(error);
                    }
                });
            }
        }
        else {
            Prefs.getInstance().putInt(AppConfig.gwListVer, gwCount);
        }
    }

    /**
     * Same scheme for the df list, which loadDefaultCategories and loadChannelList read.
     */
    public void updateDfList(final int dfCount) {
        final int oldDfCount = Prefs.getInstance().getInt(AppConfig.dfListVer, 0);
        Logger.log("DFLIST_N:" + dfCount + ",Old:" + oldDfCount);
        if (dfCount != oldDfCount) {
            if (dfCount > 0) {
                HttpHelper.downloadToDir(AppConfig.tvBaseUrl + AppConfig.dfListFile, AppConfig.dfListFile, new DownloadListener() {
                    @Override
                    public void onComplete() {
                        Logger.log("DFList Down Finish");
                        Prefs.getInstance().putInt(AppConfig.dfListVer, dfCount);
                    }

                    @Override
                    public void onError(final String error) {
                        Logger.log(error);
                    }
                });
            }
        }
        else {
            Prefs.getInstance().putInt(AppConfig.dfListVer, dfCount);
        }
    }

    /**
     * Same scheme for the main channel list, with one addition: after a finished download, when a
     * list was already parsed (pendingRefresh), the channels are reloaded from the new file and
     * message 2002 is sent to the handler given to init.
     */
    public void updateTvList(final int tvCount) {
        final int oldTvCount = Prefs.getInstance().getInt(AppConfig.tvListVer, 0);
        Logger.log("TVLIST_N:" + tvCount + ",Old:" + oldTvCount);
        if (tvCount != oldTvCount) {
            if (tvCount > 0) {
                HttpHelper.downloadToDir(AppConfig.tvBaseUrl + AppConfig.tvListFile, AppConfig.tvListFile, new DownloadListener() {
                    @Override
                    public void onComplete() {
                        Prefs.getInstance().putInt(AppConfig.tvListVer, tvCount);
                        if (ChannelManager.this.pendingRefresh) {
                            ChannelManager.this.loadChannels(true);
                            ChannelManager.this.handler.sendEmptyMessage(2002);
                        }
                    }

                    @Override
                    public void onError(final String error) {
                        Logger.log(error);
                    }
                });
            }
        }
        else {
            Prefs.getInstance().putInt(AppConfig.tvListVer, tvCount);
        }
    }

    /**
     * Rebuilds only the category list of the loaded channelList from the main list file, then
     * appends the df categories; channelList must already be loaded. Categories flagged "#" need
     * AppConfig.counter above 0, those flagged "&" need the region check off and updated set, and
     * all others are always added.
     */
    public void loadCategories() {
        InputStream is = null;
        try {
            final String cacheDir = AssetUtils.getStorageDir();
            final File file = new File(cacheDir, AppConfig.tvListFile);
            // The cached download is preferred; a missing or empty file falls back to the bundled
            // asset below, as in every loader in this class.
            if (file.exists()) {
                is = new FileInputStream(file);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        try {
            // An available() of 0 means the cached file is empty; that stream is closed before the
            // asset stream replaces it.
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = this.context.getResources().getAssets().open(AppConfig.tvListFile);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            // With neither source readable the existing categories are kept.
            if (is == null) {
                return;
            }
            this.channelList.getCategories().clear();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    // The flag is set just before it is tested, so every line goes through
                    // TextConverter instance 3; a null or empty result drops the line.
                    AppConfig.encryptedList = true;
                    if (AppConfig.encryptedList) {
                        line = TextConverter.getInstance(3).convert(line);
                        if (line == null) {
                            continue;
                        }
                        if (line.length() == 0) {
                            continue;
                        }
                    }
                    if (line.startsWith("cata,")) {
                        // Field 1 is the id, 2 the name, 3 the flag; a shorter line throws here
                        // and is logged and skipped by the catch below.
                        final String[] items = line.split(",");
                        final String flag = items[3];
                        if (flag.contains("#")) {
                            if (AppConfig.counter <= 0) {
                                continue;
                            }
                            final Category category = new Category();
                            category.setId(items[1]);
                            category.setName(items[2]);
                            this.channelList.addCategory(category);
                            continue;
                        }
                        else if (flag.contains("&")) {
                            if (!AppConfig.isRegionCheckEnabled() && this.isUpdated()) {
                                final Category category = new Category();
                                category.setId(items[1]);
                                category.setName(items[2]);
                                this.channelList.addCategory(category);
                            }
                            continue;
                        }
                        else {
                            final Category category = new Category();
                            category.setId(items[1]);
                            category.setName(items[2]);
                            this.channelList.addCategory(category);
                        }
                    }
                }
                catch (Exception e) {
                    Logger.log(line);
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            reader.close();
            // Reached only after the main list was read, so the df categories follow the main
            // ones.
            this.loadDefaultCategories();
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    /**
     * Appends the categories of the df list to the loaded channelList without clearing it, using
     * the same cached-then-asset lookup and line conversion as the other loaders.
     */
    public void loadDefaultCategories() {
        InputStream is = null;
        try {
            final String cacheDir = AssetUtils.getStorageDir();
            final File file = new File(cacheDir, AppConfig.dfListFile);
            if (file.exists()) {
                is = new FileInputStream(file);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = this.context.getResources().getAssets().open(AppConfig.dfListFile);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            if (is != null) {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        AppConfig.encryptedList = true;
                        if (AppConfig.encryptedList) {
                            line = TextConverter.getInstance(3).convert(line);
                            if (line == null) {
                                continue;
                            }
                            if (line.length() == 0) {
                                continue;
                            }
                        }
                        if (line.startsWith("cata,")) {
                            final String[] items = line.split(",");
                            final Category category = new Category();
                            category.setId(items[1]);
                            // Variants 3 and 7 keep the plain name; all others add the suffix, as
                            // loadChannelList does for its own categories.
                            if (AppConfig.appVariant != 3 && AppConfig.appVariant != 7) {
                                category.setName(items[2] + "节目");
                            }
                            else {
                                category.setName(items[2]);
                            }
                            this.channelList.addCategory(category);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                reader.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    /**
     * Parses the main list into a fresh ChannelList: "cata," lines add categories under the same
     * flag rules as loadCategories, "ch," lines start a channel numbered from 001 upwards, and
     * other lines add sources. The result replaces channelList only after the whole stream is
     * read, then the chain continues to loadChannelList with the next free number.
     */
    public void loadChannels(final boolean useDownloaded) {
        InputStream is = null;
        if (useDownloaded) {
            try {
                final String cacheDir = AssetUtils.getStorageDir();
                final File file = new File(cacheDir, AppConfig.tvListFile);
                if (file.exists()) {
                    is = new FileInputStream(file);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }
        // Running channel number; after a file with 40 channels it is 41, which loadChannelList
        // uses for its first channel.
        int nCount = 1;
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = this.context.getResources().getAssets().open(AppConfig.tvListFile);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            if (is != null) {
                // Parsed into a separate list, so a read failure partway through leaves the
                // previous channelList in place.
                final ChannelList tmpchannelList = new ChannelList();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                Channel tmpChannel = null;
                this.discardList(tmpchannelList);
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        AppConfig.encryptedList = true;
                        if (AppConfig.encryptedList) {
                            line = TextConverter.getInstance(3).convert(line);
                            if (line == null) {
                                continue;
                            }
                            if (line.length() == 0) {
                                continue;
                            }
                        }
                        if (line.startsWith("cata,")) {
                            final String[] items = line.split(",");
                            final String flag = items[3];
                            if (flag.contains("#")) {
                                if (AppConfig.counter <= 0) {
                                    continue;
                                }
                                final Category category = new Category();
                                category.setId(items[1]);
                                category.setName(items[2]);
                                tmpchannelList.addCategory(category);
                                continue;
                            }
                            else if (flag.contains("&")) {
                                if (!AppConfig.isRegionCheckEnabled() && this.isUpdated()) {
                                    final Category category = new Category();
                                    category.setId(items[1]);
                                    category.setName(items[2]);
                                    tmpchannelList.addCategory(category);
                                }
                                continue;
                            }
                            else {
                                final Category category = new Category();
                                category.setId(items[1]);
                                category.setName(items[2]);
                                tmpchannelList.addCategory(category);
                                continue;
                            }
                        }
                        else if (line.startsWith("ch,")) {
                            final String[] items = line.split(",");
                            tmpChannel = new Channel();
                            // Field 1 is the name and 2 the category tags; the filters test tags
                            // with contains(), so one tag string can carry several category ids.
                            tmpChannel.setName(items[1], false);
                            tmpChannel.setCategoryTags(items[2]);
                            tmpChannel.setNumber(this.padNumber(nCount++, 3));
                            // Order in the file decides channel numbers and the order of every
                            // filtered list.
                            tmpchannelList.addChannel(tmpChannel);
                            continue;
                        }
                        else {
                            // Any other line is a source of the last channel
                            tmpChannel.addSource(line);
                        }
                    }
                    catch (Exception e) {
                        Logger.log(line);
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                reader.close();
                // From here on pendingRefresh lets updateTvList reload after a download.
                this.channelList = tmpchannelList;
                this.pendingRefresh = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        // If the cached list yields nothing, retries once from the bundled asset; useDownloaded
        // false cannot recurse again.
        if (useDownloaded && (this.channelList == null || this.channelList.size() <= 0)) {
            this.loadChannels(false);
        }
        else {
            // Reached after a non-empty cached list or after the asset pass, empty or not, so this
            // chain step runs once per load.
            this.loadChannelList(true, nCount);
        }
    }

    /**
     * Reads the df list into a temporary list, marks the category matching the device location as
     * local ("j"), then appends its categories and channels to channelList, numbering the channels
     * from nCount on, and runs the rest of the load chain.
     */
    public void loadChannelList(final boolean useDownloaded, int nCount) {
        final ChannelList tmpchannelList = new ChannelList();
        InputStream is = null;
        if (useDownloaded) {
            try {
                final String cacheDir = AssetUtils.getStorageDir();
                final File file = new File(cacheDir, AppConfig.dfListFile);
                if (file.exists()) {
                    is = new FileInputStream(file);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = this.context.getResources().getAssets().open(AppConfig.dfListFile);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            if (is != null) {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                Channel tmpChannel = null;
                String line = "";
                while ((line = reader.readLine()) != null) {
                    try {
                        AppConfig.encryptedList = true;
                        if (AppConfig.encryptedList) {
                            line = TextConverter.getInstance(3).convert(line);
                            if (line == null) {
                                continue;
                            }
                            if (line.length() == 0) {
                                continue;
                            }
                        }
                        // Categories here have no flag rules; every "cata," line is kept.
                        if (line.startsWith("cata,")) {
                            final String[] items = line.split(",");
                            final Category category = new Category();
                            category.setId(items[1]);
                            category.setName(items[2]);
                            tmpchannelList.addCategory(category);
                        }
                        else if (line.startsWith("ch,")) {
                            final String[] items = line.split(",");
                            tmpChannel = new Channel();
                            tmpChannel.setName(items[1], false);
                            tmpChannel.setCategoryTags(items[2]);
                            tmpchannelList.addChannel(tmpChannel);
                        }
                        else {
                            tmpChannel.addSource(line);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e.getMessage());
                    }
                }
                reader.close();
                // Province from IpLocator, compared with category names by equality or containment
                // in either direction.
                final String location = IpLocator.getInstance().getLocationInfo().getProvince();
                // The first local category matching the current location is also tagged into the "j" category
                for (final Category localCategory : tmpchannelList.getCategories()) {
                    if (localCategory.getName().equals(location) || localCategory.getName().contains(location) || location.contains(localCategory.getName())) {
                        // In the main channel list only the first channel carrying this category
                        // id gets the extra "j" tag.
                        for (final Channel channel : this.channelList.getChannels()) {
                            if (channel.getCategoryTags().contains(localCategory.getId())) {
                                channel.setCategoryTags(channel.getCategoryTags() + "j");
                                break;
                            }
                        }
                        // The "j" category in the main list is renamed after the location, e.g.
                        // location X gives "X节目", unless the variant is 3 or 7.
                        if (AppConfig.appVariant != 3 && AppConfig.appVariant != 7) {
                            for (final Category category : this.channelList.getCategories()) {
                                if (category.getId().equals("j")) {
                                    category.setName(location + "节目");
                                    break;
                                }
                            }
                        }
                        // Local channels are tagged "j" here; the loop below adds and numbers them with
                        // the others.
                        for (final Channel channel : tmpchannelList.getChannels()) {
                            if (channel.getCategoryTags().contains(localCategory.getId())) {
                                channel.setCategoryTags(channel.getCategoryTags() + "j");
                            }
                        }
                        // Only the first matching local category is used.
                        break;
                    }
                }
                // The suffix is added here, after the location comparison above used the plain
                // names.
                for (final Category category : tmpchannelList.getCategories()) {
                    if (AppConfig.appVariant != 3 && AppConfig.appVariant != 7) {
                        category.setName(category.getName() + "节目");
                    }
                    this.channelList.addCategory(category);
                }
                for (final Channel channel : tmpchannelList.getChannels()) {
                    // Numbers continue from the main list, e.g. 41 and 42 become "041" and "042".
                    channel.setNumber(this.padNumber(nCount++, 3));
                    this.channelList.addChannel(channel);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        // A cached df file that yields an empty list is parsed again from the asset with the same
        // starting number, and the rest of the chain runs from that pass.
        if (useDownloaded && tmpchannelList.size() <= 0) {
            this.loadChannelList(false, nCount);
        }
        else {
            // Each list goes on with the numbering where the one before it stopped.
            nCount = this.loadGwChannels(nCount);
            nCount = this.loadExtraChannels(nCount);
            // loadFavorites receives the full merged channel list, after the gw and gt channels
            // were added.
            FavoriteStore.getInstance().loadFavorites(this.channelList.getChannels());
            this.applyChannelTags();
            // Tag rules are applied before the start selection, so the filtered list is built from
            // the rewritten tags.
            this.selectChannelBySearch();
            // loadRoomList receives the number after the last channel, continuing the same
            // numbering.
            if (AppConfig.counter > 0) {
                DouyuLauncher.getInstance().loadRoomList(nCount);
            }
        }
    }

    /**
     * Reads the gw list, split between the main channel list and the four tag lists that
     * addMatchedChannel draws from, and returns the next free channel number. The tag lists are
     * emptied only once a stream is open, so with no readable file their previous entries stay.
     */
    public int loadGwChannels(int nCount) {
        InputStream is = null;
        String tags = "";
        try {
            final String cacheDir = AssetUtils.getStorageDir();
            final File file = new File(cacheDir, AppConfig.gwFile);
            if (file.exists()) {
                is = new FileInputStream(file);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        try {
            // The asset fallback here opens the name gw.txt directly, while the cached file uses
            // AppConfig.gwFile.
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = this.context.getResources().getAssets().open("gw.txt");
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            // Without any readable source the number comes back unchanged.
            if (is == null) {
                return nCount;
            }
            Channel tagChannel = null;
            this.wildcardChannels.clear();
            this.tagAChannels.clear();
            this.tagBChannels.clear();
            this.tagDChannels.clear();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            Channel tmpChannel = null;
            String line = "";
            while ((line = reader.readLine()) != null) {
                try {
                    // Source lines go to both copies of the current channel, so the copy in the
                    // tag lists plays the same sources; a source line before the first "ch," line
                    // throws and is logged and skipped.
                    if (!line.startsWith("ch,")) {
                        tmpChannel.addSource(line);
                        if (tagChannel == null) {
                            continue;
                        }
                        tagChannel.addSource(line);
                    }
                    else {
                        // Two Channel copies are made per line and each uses a number. Tags with
                        // "c" put one copy in the main list and one in the tag lists; tags with
                        // "0" go only to the tag lists; all others go only to the main list.
                        final String[] items = line.split(",");
                        tags = items[2];
                        tmpChannel = new Channel();
                        tmpChannel.setName(items[1], false);
                        tmpChannel.setCategoryTags(items[2]);
                        // Example: with nCount 120 the main copy gets "120", the tag copy "121",
                        // and the next "ch," line starts at 122.
                        tmpChannel.setNumber(this.padNumber(nCount++, 3));
                        tagChannel = new Channel();
                        tagChannel.setName(items[1], false);
                        tagChannel.setCategoryTags(items[2]);
                        tagChannel.setNumber(this.padNumber(nCount++, 3));
                        // The lists chosen come from items[3].
                        if (tags.contains("c")) {
                            tmpChannel.setAttribute(1);
                            tagChannel.setAttribute(1);
                            if (items[3].contains("a")) {
                                this.tagAChannels.add(tagChannel);
                            }
                            if (items[3].contains("b")) {
                                this.tagBChannels.add(tagChannel);
                            }
                            if (items[3].contains("d")) {
                                this.tagDChannels.add(tagChannel);
                            }
                            if (items[3].contains("*")) {
                                this.wildcardChannels.add(tagChannel);
                            }
                            // Only the main copy joins channelList; tagChannel serves the tag
                            // lists.
                            this.channelList.addChannel(tmpChannel);
                        }
                        else if (tags.contains("0")) {
                            tmpChannel.setAttribute(1);
                            if (items[3].contains("a")) {
                                this.tagAChannels.add(tmpChannel);
                            }
                            if (items[3].contains("b")) {
                                this.tagBChannels.add(tmpChannel);
                            }
                            if (items[3].contains("d")) {
                                this.tagDChannels.add(tmpChannel);
                            }
                            if (items[3].contains("*")) {
                                this.wildcardChannels.add(tmpChannel);
                            }
                        }
                        else {
                            // Channels with neither "c" nor "0" in their tags get no attribute and
                            // stay out of the tag lists, though both numbers were used.
                            this.channelList.addChannel(tmpChannel);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            reader.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return nCount;
    }

    /**
     * Appends every channel of the gt list to the main list with continuing numbers and returns
     * the next free number; no category lines are read here, and the tags in field 2 must name
     * existing category ids to show up in a filter.
     */
    public int loadExtraChannels(int nCount) {
        InputStream is = null;
        try {
            final String cacheDir = AssetUtils.getStorageDir();
            final File file = new File(cacheDir, AppConfig.gtFile);
            if (file.exists()) {
                is = new FileInputStream(file);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        try {
            if (is == null || is.available() <= 0) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    is = this.context.getResources().getAssets().open(AppConfig.gtFile);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            if (is == null) {
                return nCount;
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            Channel tmpChannel = null;
            String line = "";
            while ((line = reader.readLine()) != null) {
                try {
                    if (!line.startsWith("ch,")) {
                        tmpChannel.addSource(line);
                    }
                    else {
                        final String[] items = line.split(",");
                        tmpChannel = new Channel();
                        tmpChannel.setName(items[1], false);
                        tmpChannel.setCategoryTags(items[2]);
                        tmpChannel.setNumber(this.padNumber(nCount++, 3));
                        this.channelList.addChannel(tmpChannel);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
            reader.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return nCount;
    }

    /**
     * Applies the rules from ChannelLimits to every loaded channel whose name overlaps a rule name
     * in either direction. Mode 1 replaces the tags with "?", mode 2 does so only when
     * AppConfig.isChannelRegionMatched accepts the rule name, modes 3 and 4 copy the rule's
     * attributes, and other modes change nothing. Several rules can match one channel, and later
     * rules override earlier ones.
     */
    private void applyChannelTags() {
        List<TagRule> rules = ChannelLimits.getInstance().getLimits();
        for (final Channel channel : this.channelList.getChannels()) {
            for (TagRule rule : rules) {
                if (channel.getName().contains(rule.getName()) || rule.getName().contains(channel.getName())) {
                    switch (rule.getMode()) {
                        case 1:
                            // Replacing the tags drops the channel from every category filter
                            // whose id does not occur in "?".
                            channel.setCategoryTags("?");
                            break;
                        case 2:
                            if (AppConfig.isChannelRegionMatched(rule.getName())) {
                                channel.setCategoryTags("?");
                                break;
                            }
                            break;
                        case 3:
                        case 4:
                            // Modes 3 and 4 are handled the same way in this method.
                            channel.setAttribute(rule.getAttribute());
                            channel.setExtraAttribute(rule.getExtraAttribute());
                            break;
                    }
                    // Logged for each matching rule, including modes that changed nothing.
                    Logger.log("-------" + channel.getName() + " " + rule.getMode() + " " + channel.getNumber() + " " + channel.getAttribute() + " " + channel.getExtraAttribute());
                }
            }
        }
    }

    // Intentionally does nothing.
    private void discardList(final ChannelList list) {
    }
}
