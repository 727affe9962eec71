package com.octo.android.robospice.c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.octo.android.robospice.persistence.Persister;

public final class a_2 {

    public Collection<Persister> a;
    /**
     * Every c_2 placed in a must already have a list here. The lookup reads that list but never
     * creates one.
     */
    public Map<c_2, List<b_2<?>>> b;

    public a_2() {
        a = new ArrayList<Persister>();
        b = new HashMap<c_2, List<b_2<?>>>();
    }

    // ============================================================================================
    // PUBLIC METHODS
    // ============================================================================================

    public final <T> T a(Class<T> clazz, Object cacheKey, long duration) throws com.octo.android.robospice.persistence.exception.CacheLoadingException {
        b_2<T> persister = a(clazz);
        return persister.a(cacheKey, duration);
    }

    @SuppressWarnings("unchecked")
    public final <T> T a(T data, Object cacheKey) {
        // Matches on the runtime class of data, so data must be non-null.
        b_2<T> persister = (b_2<T>) a(data.getClass());
        return persister.a(data, cacheKey);
    }

    public final boolean a(Class<?> clazz, Object cacheKey) {
        try {
            // never runs; only declares the checked exception caught below
            if (false) {
                throw (com.octo.android.robospice.persistence.exception.CacheCreationException) null;
            }
            b_2<?> persister = a(clazz);
            return persister.a(cacheKey);
        } catch (com.octo.android.robospice.persistence.exception.CacheCreationException e) {
            roboguice.util.temp.Ln.e(e);
            return false;
        }
    }

    // ============================================================================================
    // PRIVATE METHODS
    // ============================================================================================

    @SuppressWarnings("unchecked")
    private <T> b_2<T> a(Class<T> clazz) {

        // Scanned in insertion order. The first entry that accepts the class wins, so registration
        // order sets priority.
        for (Persister persister : a) {
            if (persister.canHandleClass(clazz)) {
                if (persister instanceof b_2<?>) {
                    return (b_2<T>) persister;
                }
                else if (persister instanceof c_2) {
                    c_2 persisterFactory = (c_2) persister;
                    if (persisterFactory.canHandleClass(clazz)) {
                        List<b_2<?>> iPersisters = b.get(persisterFactory);
                        for (b_2<?> iPersister : iPersisters) {
                            if (iPersister.canHandleClass(clazz)) {
                                return (b_2<T>) iPersister;
                            }
                        }
                        // No cached match: build one, copy the factory's flag b onto it, and cache
                        // it so later lookups reuse it.
                        b_2<T> newPersister = persisterFactory.b(clazz);
                        newPersister.a = persisterFactory.b;
                        iPersisters.add(newPersister);
                        return newPersister;
                    }
                }
            }
        }
        // Reached when no entry in a accepts the class.
        throw new RuntimeException("Class " + clazz.getName()
                + " is not handled by any registered ObjectPersister. "
                + "Please add a Persister for this class inside the CacheManager of your SpiceService.");

    }
}
