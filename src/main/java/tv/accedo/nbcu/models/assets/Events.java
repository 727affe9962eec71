/*
 * Carries three string identifiers, cid, rid and pid, which @Key reads from JSON keys of the same
 * names. They are exposed only through getters, and toString prints them for logging. Any key
 * absent from the JSON leaves its field null.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

public class Events {

    @Key
    String cid;

    @Key
    String rid;

    @Key
    String pid;

    public String getCid() {
        return cid;
    }

    public String getRid() {
        return rid;
    }

    public String getPid() {
        return pid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Events{");
        sb.append("cid='").append(cid).append('\'');
        sb.append(", rid='").append(rid).append('\'');
        sb.append(", pid='").append(pid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
