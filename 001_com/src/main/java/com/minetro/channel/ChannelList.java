package com.minetro.channel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Categories and channels of one catalogue. Channels may be added from a worker thread (Douyu
 * rooms) while the UI walks the list, so that list copies on write.
 */
public class ChannelList {
    /**
     * Unlike channels, categories are a plain list with no copy on write.
     */
    private final List<Category> categories = new ArrayList<Category>();
    private final List<Channel> channels = new CopyOnWriteArrayList<Channel>();

    public List<Category> getCategories() {
        return categories;
    }

    public List<Channel> getChannels() {
        // The live list itself: additions through it are seen by every holder, and a running
        // iteration sees a snapshot.
        return channels;
    }

    public void addCategory(Category category) {
        categories.add(category);
    }

    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    public int size() {
        return channels.size();
    }
}
