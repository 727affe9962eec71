/*
 * Extends ContentItem instead of APIResponse, so the item's fields sit at the JSON top level
 * beside its own error and result keys.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import tv.accedo.nbcu.models.APIResponse;
import tv.accedo.nbcu.models.assets.ContentItem;

public class ItemResponse extends ContentItem {

	@Key
	APIResponse.Error error;

	@Key
	APIResponse.ResultType result;

	public APIResponse.ResultType getResult() {
		return result;
	}

	public APIResponse.Error getError() {
		return error;
	}
}
