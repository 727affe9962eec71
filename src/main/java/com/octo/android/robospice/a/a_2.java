package com.octo.android.robospice.a;

import com.octo.android.robospice.c.a.e_2;

public final class a_2 extends e_2 {

    /**
     * Keeps both the detail message and the underlying cause.
     */
    public a_2(String pDetailMessage, Throwable pCause) {
        super(pDetailMessage, pCause);
    }
}
