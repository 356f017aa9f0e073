package com.minetro.channel;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel: its name, number, category tags (a string of category ids) and source links.
 */
public class Channel {
    private String name = "";
    private String categoryTags = "";
    private String number = "";
    private String type = "";
    /**
     * Final and handed out by getSources, so callers change this same list; setUrl clears it in
     * place.
     */
    private final List<String> sources = new ArrayList<String>();
    private int attribute;
    private int extraAttribute;
    private boolean favorite;
    private String timeCode;
    private long validSeconds;

    public String getName() {
        return name;
    }

    /**
     * Every list passes false for the flag, which nothing here reads.
     */
    public void setName(String name, boolean flag) {
        this.name = name;
    }

    public String getCategoryTags() {
        return categoryTags;
    }

    public void setCategoryTags(String categoryTags) {
        this.categoryTags = categoryTags;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getSources() {
        return sources;
    }

    public void addSource(String source) {
        sources.add(source);
    }

    /**
     * A channel given by one link (a Douyu room) has that link as its only source.
     */
    public void setUrl(String url) {
        // Clearing first leaves the link as the only source, whatever was added before.
        sources.clear();
        sources.add(url);
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public int getExtraAttribute() {
        return extraAttribute;
    }

    public void setExtraAttribute(int extraAttribute) {
        this.extraAttribute = extraAttribute;
    }

    /**
     * The favourites file stores this key, one per line; the name identifies a channel across
     * list updates, which renumber channels.
     */
    public String getKey() {
        // Channels with equal names therefore share one favourite entry.
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean hasTimeLimit() {
        // Both are needed: a null code or 0 seconds means no time limit.
        return timeCode != null && validSeconds > 0;
    }

    public String getTimeCode() {
        return timeCode;
    }

    public long getValidSeconds() {
        return validSeconds;
    }
}
