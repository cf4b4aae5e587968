package com.youdao.sdk.app.other;

import java.util.UUID;

public final class n_2 {
    private static final String ID = UUID.randomUUID().toString();

    private n_2() {
    }

    /** An id of this run of the app. */
    public static String c() {
        return ID;
    }
}
