package com.octo.android.robospice.c;

import android.app.Application;

import com.octo.android.robospice.persistence.Persister;

public abstract class b_2<T> implements Persister {

    /**
     * Application's context
     */
    protected Application b;

    /**
     * Class of data that is handled.
     */
    protected Class<T> c;

    /**
     * When made through a c_2 factory, a_2 copies that factory's flag here; it defaults to false.
     */
    protected boolean a;

    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================
    public b_2(Application application, Class<T> persistedClass) {
        this.b = application;
        this.c = persistedClass;
    }

    // ============================================================================================
    // CALLBACKS
    // ============================================================================================

    @Override
    public final boolean canHandleClass(Class<?> clazz) {
        // Exact class equality, so subclasses and superclasses of c do not match.
        return clazz.equals(this.c);
    }

    // ============================================================================================
    // PUBLIC API
    
    public abstract T a(Object cacheKey, long duration) throws com.octo.android.robospice.persistence.exception.CacheLoadingException;

    /**
     * a_2 reaches this through the runtime class of data.
     */
    public abstract T a(T data, Object cacheKey);

    public abstract boolean a(Object cacheKey);

}
