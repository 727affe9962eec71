package com.octo.android.robospice.a;

import com.octo.android.robospice.persistence.exception.SpiceException;

public final class c_2 extends SpiceException {

    /**
     * Message only; no cause is attached.
     */
    public c_2(String detailMessage) {
        super(detailMessage);
    }
}
