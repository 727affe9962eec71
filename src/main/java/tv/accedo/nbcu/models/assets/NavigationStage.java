/*
 * Pairs a Class object with an Android Bundle in one mutable holder; the no-argument constructor
 * leaves both null until the setters fill them.
 */
package tv.accedo.nbcu.models.assets;

import android.os.Bundle;

import com.google.api.client.util.Key;

public class NavigationStage {

    @Key
    private Class myclass;

    @Key
    private Bundle mybundle;

    public NavigationStage() {
    }

    public Class getMyClass() {
        return myclass;
    }

    public void setClass(Class myclass) {
        this.myclass = myclass;
    }

    public Bundle getMybundle() {
        return mybundle;
    }

    public void setMybundle(Bundle mybundle) {
        this.mybundle = mybundle;
    }
}
