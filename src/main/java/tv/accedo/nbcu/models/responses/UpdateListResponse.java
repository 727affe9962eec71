/*
 * Maps each key of the JSON "updates" object to a ResultType, and declares no accessor.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import java.util.HashMap;

import tv.accedo.nbcu.models.APIResponse;

public class UpdateListResponse extends APIResponse {

	@Key
	HashMap<String, ResultType> updates;

}
