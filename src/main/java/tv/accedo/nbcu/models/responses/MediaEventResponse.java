/*
 * Holds a reply whose only own field, the integer fid, is read from the JSON "fid" key.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import tv.accedo.nbcu.models.APIResponse;

public class MediaEventResponse extends APIResponse {

	@Key
	int fid;

	public int getFid() {
		return fid;
	}

	@Override
	public String toString() {
		return "MediaEventResponse{" +
				"fid=" + fid +
				'}';
	}
}
