/*
 * Holds an ad's show_conf values, defaulting to an empty id and a count of 3.
 */
package com.uk.ads.engine.bean;

public final class ShowConf {

    public String showId = "";
    public int showCount = 0x03;

}
