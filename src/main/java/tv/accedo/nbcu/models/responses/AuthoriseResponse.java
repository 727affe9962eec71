/*
 * Adds two fields to the base result: the token, read from the hyphenated "access-token" key that
 * needs an explicit @Key name, and the config object.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import tv.accedo.nbcu.models.APIResponse;
import tv.accedo.nbcu.models.assets.Config;

/**
 * Reply to authorise: the access token for later requests and the app config.
 */
public class AuthoriseResponse extends APIResponse {

	@Key("access-token")
	private String accessToken;
	@Key
	private Config config;

	public String getAccessToken() {
		return accessToken;
	}

	public Config getConfig() {
		return config;
	}
}
