package com.minetro.startup;

/**
 * Converts each line of the tv and default lists. Decoding hidden lists is not part of this
 * build: every line is handed back as it is given.
 */
public class TextConverter {
    private static TextConverter instance;

    /**
     * variant is ignored; all callers share one instance that returns lines unchanged.
     */
    public static TextConverter getInstance(int variant) {
        if (instance == null) {
            instance = new TextConverter();
        }
        return instance;
    }

    public String convert(String line) {
        return line;
    }
}
