package tv.accedo.nbcu.models.responses;

import java.util.HashMap;

import tv.accedo.nbcu.models.APIResponse;

public class UpdateListResponse extends APIResponse {

	HashMap<Integer, ResultType> updates;

}
