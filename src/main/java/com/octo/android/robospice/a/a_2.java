package com.octo.android.robospice.a;

import com.octo.android.robospice.persistence.exception.SpiceException;

public final class a_2 extends SpiceException {

    /**
     * Keeps both the detail message and the underlying cause.
     */
    public a_2(String pDetailMessage, Throwable pCause) {
        super(pDetailMessage, pCause);
    }
}
