package com.minetro.common;

/**
 * Reads a channel's time code. Decoding hidden data is not part of this build: the code is
 * handed back as it is given.
 */
public class TimeCodec {
    public static String decode(String code) {
        // Returns its input: null stays null, anything else is unchanged.
        return code;
    }
}
