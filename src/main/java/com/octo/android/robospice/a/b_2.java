package com.octo.android.robospice.a;

import com.octo.android.robospice.c.a.e_2;

public final class b_2 extends e_2 {

    public b_2() {
        // Fixed message; takes no arguments and no cause.
        super("Network is not available");
    }

}
