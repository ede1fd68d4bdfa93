package com.evdenia.common;

/**
 * Resource ids used by this library.
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030008;
    }
}
