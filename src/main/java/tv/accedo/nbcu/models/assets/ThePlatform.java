/*
 * Wraps a single accountId string parsed from JSON, with a getter and a toString that quotes the
 * value.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;

public class ThePlatform {
    @Key
    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "ThePlatform{" +
                "accountId='" + accountId + '\'' +
                '}';
    }
}
