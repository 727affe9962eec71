/*
 * Groups four string identifiers and a list of rating strings. Each is read by a bare @Key from a
 * JSON key spelled exactly like its field name, such as "requestorId". The values are exposed
 * through getters only, and toString prints them for logging.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

import java.util.ArrayList;

public class HBOPaseo {

    @Key
    String requestorId;

    @Key
    String channelId;

    @Key
    String language;

    @Key
    String resourceId;

    /**
     * A missing "ratings" key leaves this null rather than empty, so a caller iterating
     * getRatings() must check for null first.
     */
    @Key
    ArrayList<String> ratings;

    public String getRequestorId() {
        return requestorId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getLanguage() {
        return language;
    }

    public String getResourceId() {
        return resourceId;
    }

    public ArrayList<String> getRatings() {
        return ratings;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("HBOPaseo{");
        sb.append("requestorId='").append(requestorId).append('\'');
        sb.append(", channelId='").append(channelId).append('\'');
        sb.append(", language='").append(language).append('\'');
        sb.append(", resourceId='").append(resourceId).append('\'');
        sb.append(", ratings=").append(ratings);
        sb.append('}');
        return sb.toString();
    }
}
