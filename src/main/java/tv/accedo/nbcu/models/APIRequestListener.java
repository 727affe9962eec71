package tv.accedo.nbcu.models;

import com.octo.android.robospice.request.listener.RequestListener;

import tv.accedo.nbcu.models.responses.ItemResponse;

public abstract class APIRequestListener<RESULT> implements RequestListener<RESULT> {
    /**
     * Callback upon request success
     * @param result The result object
     */
    protected abstract void onAPISuccess(RESULT result);

    /**
     * Callback when the API returns an error result.
     * @param error The error message
     */
    protected abstract void onAPIError(final String error);

    @Override
    public void onRequestSuccess(RESULT result) {
        if (result instanceof APIResponse) {
            if( ((APIResponse) result).getResult() == APIResponse.ResultType.Error ) {
                onAPIError(((APIResponse) result).getError().getMessage());
                return;
            }
        }
        // ItemResponse is checked separately from APIResponse.
        if (result instanceof ItemResponse) {
            if( ((ItemResponse) result).getResult() == APIResponse.ResultType.Error ) {
                onAPIError(((ItemResponse) result).getError().getMessage());
                return;
            }
        }
        onAPISuccess(result);
    }
}
