/*
 * Two string-to-string maps, one bound to the JSON key en and one to es.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

import java.util.Map;

public class Strings {

    @Key
    public Map<String, String> en;
    @Key
    public Map<String, String> es;

}
