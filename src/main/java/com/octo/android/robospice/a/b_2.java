package com.octo.android.robospice.a;

import com.octo.android.robospice.persistence.exception.SpiceException;

public final class b_2 extends SpiceException {

    public b_2() {
        // Fixed message; takes no arguments and no cause.
        super("Network is not available");
    }

}
