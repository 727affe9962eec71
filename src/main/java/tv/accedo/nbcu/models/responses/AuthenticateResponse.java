/*
 * Holds an authentication reply parsed from JSON: a user token, the user data and a playback
 * token, added to whatever APIResponse itself carries.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import tv.accedo.nbcu.models.APIResponse;
import tv.accedo.nbcu.models.assets.UserData;

public class AuthenticateResponse extends APIResponse {

	@Key("user-token")
	private String userToken;
	@Key("user-data")
	private UserData userData;
	@Key("playback-token")
	private String playbackToken;

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public String getPlaybackToken() {
		return playbackToken;
	}

	public void setPlaybackToken(String playbackToken) {
		this.playbackToken = playbackToken;
	}

	@Override
	public String toString() {
		return "AuthenticateResponse{" +
				"userToken='" + userToken + '\'' +
				", userData=" + userData +
				", playbackToken='" + playbackToken + '\'' +
				'}';
	}
}
