package com.octo.android.robospice.a;

import com.octo.android.robospice.c.a.e_2;

public final class c_2 extends e_2 {

    /**
     * Message only; no cause is attached.
     */
    public c_2(String detailMessage) {
        super(detailMessage);
    }
}
