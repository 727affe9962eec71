/*
 * Adds title, content and uri strings, read by @Key, to the base result; any of them is null when
 * the reply leaves it out.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import tv.accedo.nbcu.models.APIResponse;

/**
 * An info page (about, help, privacy, terms): HTML content, or a URI to open instead.
 */
public class MoreInfoResponse extends APIResponse {

	@Key
	private String title;
	@Key
	private String content;
	@Key
	private String uri;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUri() {
		return uri;
	}
}
