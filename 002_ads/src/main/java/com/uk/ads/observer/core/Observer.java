/*
 * Receiver interface for bus events; the bus calls onEvent with each matching Event.
 */
package com.uk.ads.observer.core;

/**
 * 能接收ObserverBus消息的
 */
public interface Observer {

    boolean isEnabled();

    void onEvent(Event evt);
}
