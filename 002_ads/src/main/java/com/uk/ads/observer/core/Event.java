/*
 * One bus message: source carries the payload, and tag decides which subscribed observers receive
 * it.
 */
package com.uk.ads.observer.core;

/**
 * 事件实体
 */
public final class Event {

    /**
     * 具体发出的消息实体
     */
    public Object source;
    /**
     * 标识
     */
    public Object tag;

    public Event(final Object source, final Object tag) {
        this.source = source;
        this.tag = tag;
    }
}
