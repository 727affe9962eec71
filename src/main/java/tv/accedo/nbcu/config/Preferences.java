/*
 * Wraps a private SharedPreferences file named default.xml with string getters and setters; one
 * pair stores values Base64-encoded.
 */
package tv.accedo.nbcu.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public final class Preferences {
    public SharedPreferences sharedPrefs;


    private Preferences(Context context, String name){
        sharedPrefs = context.getSharedPreferences(name,Context.MODE_PRIVATE);

    }

    public Preferences(Context context){
        this(context,"default.xml");
    }



    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = this.sharedPrefs.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning; its success result is ignored.
        editor.commit();
    }

    public final String getString(String key, String defaultValue) {
        return this.sharedPrefs.getString(key,defaultValue);
    }


    /**
     * A null value stores nothing and leaves any earlier entry in place; the bytes use the
     * platform default charset.
     */
    public final void putEncodedString(String key, String value) {
        if (value != null) {
            SharedPreferences.Editor editor = this.sharedPrefs.edit();
            String encoded = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
            editor.putString(key, encoded);
            editor.commit();
        }
    }

    /**
     * Returns null when the key is absent; decoding uses the platform default charset, matching
     * putEncodedString.
     */
    public final String getDecodedString(String key) {
        String encoded = this.sharedPrefs.getString(key, null);
        if(encoded == null)
            return null;
        else
            return new String(Base64.decode(encoded, Base64.DEFAULT));
    }




    public final boolean contains(String key) {
        return this.sharedPrefs.contains(key);
    }

}
