package com.minetro.channel.tag;

/**
 * One channel limit: a mode and the name it applies to (see ChannelManager.applyChannelTags),
 * with the attributes that modes 3 and 4 give.
 */
public class TagRule {
    private final int mode;
    private final String name;
    private final int attribute;
    private final int extraAttribute;

    /**
     * Set once here; attributes are 0 when the rule gave none.
     */
    public TagRule(int mode, String name, int attribute, int extraAttribute) {
        this.mode = mode;
        this.name = name;
        this.attribute = attribute;
        this.extraAttribute = extraAttribute;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getAttribute() {
        return attribute;
    }

    public int getExtraAttribute() {
        return extraAttribute;
    }
}
