/*
 * Publish/subscribe bus that maps each observer to the list of tags it wants. A dispatch delivers
 * only when an earlier markPending left a credit. It then copies the observer map under the bus
 * lock and hands the event to each observer whose list is empty or contains the event's tag.
 * forceUi is computed from the dispatching thread, and that same thread reaches notifyObserver, so
 * observers are called synchronously on the thread that calls dispatch. Each delivery also
 * rechecks that the observer is still registered.
 */
package com.uk.ads.observer.core;

import android.os.Looper;

import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.util.IoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件总线，订阅/通知模式基类
 */
public class ObserverBus {
    /**
     * An empty tag list means the observer receives every event; the lists are plain ArrayLists,
     * changed only while the bus lock is held.
     */
    ConcurrentHashMap<Observer, List<Object>> observers = new ConcurrentHashMap<>();
    /**
     * Dispatch sends nothing unless markPending was called first; each markPending lets one
     * dispatch through.
     */
    int pending = 0;

    /**
     * 注册监听的Observer且不监听任何tag
     */
    private void registerObserver(Observer observer) {
        if (observer == null) {
            throw new NullPointerException("UKObserver == null");
        }

        synchronized (this) {
            // A second registration keeps the observer's existing tags.
            if (!observers.containsKey(observer)) {
                observers.put(observer, new ArrayList<>());
            }
        }
    }

    /**
     * 向事件总线注册监听者（仅登记第一个tag）
     */
    public final void subscribe(final Observer observer, final Object... tags) {
        if (observer == null) {
            throw new NullPointerException("UKObserver == null || tags == null");
        }

        registerObserver(observer);

        synchronized (this) {
            if (observers.containsKey(observer)) {
                List<Object> eventTags = observers.get(observer);
                // Only tags[0] is added; the remaining tags are ignored, and with no tags the
                // observer receives every event.
                for (int i = 0; i <= 0 && i < tags.length; i++) {
                    Object tag = tags[i];
                    // A tag already in the list is not added twice, so subscribing again with the
                    // same tag leaves the list unchanged.
                    if (!eventTags.contains(tag)) {
                        eventTags.add(tag);
                    }
                }
            }
        }
    }

    /**
     * 取消监听
     */
    private void unsubscribeTags(final Observer observer, final Object[] tags) {
        if (observer == null || tags == null) {
            throw new NullPointerException("UKObserver == null || tags == null");
        }

        synchronized (this) {
            if (observers.containsKey(observer)) {
                List<Object> eventTags = observers.get(observer);
                // Removing every tag leaves an empty list, which makes the observer receive all
                // events rather than none.
                for (Object tag : tags) {
                    eventTags.remove(tag);
                }
            }
        }
    }

    /**
     * 清除监听者的所有tag
     */
    private void clearTags(final Observer observer) {
        if (observer == null) {
            throw new NullPointerException("UKObserver == null");
        }

        synchronized (this) {
            if (observers.containsKey(observer)) {
                List<Object> eventTags = observers.get(observer);
                // Like removing every tag, this switches the observer to receiving all events.
                eventTags.clear();
            }
        }
    }

    /**
     * 空闲标记
     */
    private void markIdle() {
        this.pending = 0;
    }

    private int observerCount() {
        return observers.size();
    }

    /**
     * 取消注册监听
     */
    public final void unregisterObserver(Observer observer) {
        // Runs without the bus lock on the concurrent map; a dispatch already under way skips the
        // observer, because notifyObserver checks containsKey before delivering.
        observers.remove(observer);
    }

    /**
     * 清空所有监听
     */
    private synchronized void clearAll() {
        observers.clear();
    }

    private boolean isPending() {
        return pending > 0;
    }

    /**
     * 发出空消息
     */
    private void scheduleNotify() {
        dispatchEvent(null, (Looper.myLooper() == Looper.getMainLooper()));
    }

    /**
     * do dispatch event
     */
    public final void dispatch(final Event evt) {
        dispatchEvent(evt, (Looper.myLooper() == Looper.getMainLooper()));
    }

    private void dispatchEvent(final Event evt, boolean forceUi) {
        ConcurrentHashMap<Observer, List<Object>> tempObservers = null;
        synchronized (this) {
            // Consumes one pending mark: several dispatches after one markPending deliver only the
            // first.
            if (pending > 0) {
                pending--;
                if (!observers.isEmpty()) {
                    // Delivery walks this copy, so observers added or removed during callbacks do
                    // not change the current round.
                    tempObservers = new ConcurrentHashMap<>();
                    tempObservers.putAll(observers);
                }
            }
            if (tempObservers != null && !tempObservers.isEmpty()) {
                for (Map.Entry<Observer, List<Object>> observer : tempObservers.entrySet()) {
                    // Example: for an event tagged with the battery-changed action, an observer
                    // with that tag and an observer with no tags both receive it, and one tagged
                    // only with another action does not. Matching uses equals through
                    // List.contains.
                    if (observer.getValue().size() == 0) {
                        notifyObserver(observer.getKey(), evt, forceUi);
                    } else {
                        if (observer.getValue().contains(evt.tag)) {
                            notifyObserver(observer.getKey(), evt, forceUi);
                        }
                    }
                }
            }

            IoUtils.close(tempObservers);
        }
    }

    /**
     * 执行实际消息发送
     */
    private void notifyObserver(final Observer observer, final Event evt,
                                boolean forceUi) {
        // Delivery holds both the bus lock and this observer's lock, so an onEvent that blocks
        // also stalls every other dispatch and subscribe on this bus.
        synchronized (observer) {
            if (observers.containsKey(observer)) {
                if (forceUi && Looper.myLooper() != Looper.getMainLooper()) {
                    AppContext.post(new SafeTask() {
                        @Override
                        public void runTask() {
                            synchronized (observer) {
                                if (observers.containsKey(observer)) {
                                    observer.onEvent(evt);
                                }
                            }
                        }
                    });
                } else {
                    observer.onEvent(evt);
                }
            }
        }
    }

    /**
     * Each call grants one dispatch, and the credits add up: two marks followed by three
     * dispatches deliver the first two and drop the third.
     */
    protected final synchronized void markPending() {
        this.pending++;
    }

}
