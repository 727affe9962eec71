package com.octo.android.robospice.c;

import android.app.Application;

import com.octo.android.robospice.persistence.Persister;

import java.util.List;

public abstract class c_2 implements Persister {

    boolean b;

    protected Application a;

    private List<Class<?>> c;

    public c_2(Application application) {
        this.a = application;
        this.c = null;
    }

    // ============================================================================================
    // CALLBACKS
    // ============================================================================================

    @Override
    public final boolean canHandleClass(Class<?> clazz) {
        // A null list accepts every class, and the constructor leaves it null.
        if ( c == null) {
            return true;
        }
        return c.contains(clazz);
    }

    /**
     * a_2 caches each result, so this runs once per class for each factory.
     */
    public abstract <DATA> b_2<DATA> b(Class<DATA> clazz);
}
