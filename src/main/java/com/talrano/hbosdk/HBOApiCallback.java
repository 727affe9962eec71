package com.talrano.hbosdk;

import com.talrano.hbosdk.apiResponse.BaseApiResponse;

/**
 * Interface that defines the structure for the <code>Callback</code> method used in most HBO API methods.
 */
public interface HBOApiCallback {

    /**
     * The <code>Callback</code> method is required to return result to the the Calling Context after the HBO Service call is complete. Calling application can implement this method to process the response.
     *  
     * @param baseApiResponse result of the HBO API Service call
     */
	
    public void Callback(final BaseApiResponse baseApiResponse);

}
