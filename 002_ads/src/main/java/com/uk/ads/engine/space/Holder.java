/*
 * Generic result carrier: data plus a status that starts as OK, an integer code and a message.
 */
package com.uk.ads.engine.space;

public final class Holder<T> {

    public T data;
    public int status = Status.OK;
    public int code;
    public String message;

    public Holder() {
    }

    public Holder(T data) {
        this.data = data;
    }

    public static final class Status {
        public static final int OK = 1, FAIL = 2;
        private static final int[] VALUES = {OK, FAIL};

        private Status(String name, int ordinal) {
        }

        private static int[] values() {
            // Returns a copy, so callers cannot change the stored VALUES array.
            return VALUES.clone();
        }
    }

}
