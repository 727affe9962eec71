/*
 * Wraps one API call as a RoboSpice request. The constructor serialises an action, its params map
 * and an optional access token into a JSON string. loadDataFromNetwork later posts that string to
 * APIConstants.URL_BASE and parses the JSON reply into the class given at construction. The body
 * is fixed when the request is built, so a token obtained afterwards is not included.
 */
package tv.accedo.nbcu.models;

import android.net.Uri;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.accedo.nbcu.tracking.AnalyticsTracker;

public class APIRequest<T> extends GoogleHttpClientSpiceRequest<T> {

    private static final String TAG = "APIRequest";
    /**
     * Built once in the constructor and reused for every network attempt of this request.
     */
    private String mPostData;

    public APIRequest(Class<T> clazz, String action, Map<String, ?> params) {
        super(clazz);
        Map<String, Object> requestMap = new HashMap();
        if (AnalyticsTracker.TrackerHolder.getInstance().hasToken()) {
            requestMap.put(APIConstants.PARAM_ACCESS_TOKEN, AnalyticsTracker.TrackerHolder.getInstance().token);
        }
        requestMap.put(APIConstants.PARAM_ACTION, action);
        requestMap.put(APIConstants.PARAM_PARAMS, params);

        try {
            // Jackson is tried first; if it throws, org.json builds the body from the same map
            // instead.
            mPostData = JacksonFactory.getDefaultInstance().toString(requestMap);
        } catch( Exception e ) {
            mPostData = new JSONObject(requestMap).toString();
        }
    }

    @Override
    public T loadDataFromNetwork() throws IOException {
        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(APIConstants.URL_BASE), ByteArrayContent.fromString("application/json", mPostData))
                .setConnectTimeout(1000 * 60 * 2);
        try {
            Uri uri = Uri.parse(APIConstants.URL_BASE);
            if( uri.getEncodedUserInfo() != null ) {
                // Splits on runs of colons, so "a:b" gives user "a" and password "b", and "a:b:c"
                // uses only "a" and "b". User-info with no colon leaves a single element, index 1
                // throws, the catch prints the trace, and the request goes out without the header.
                String[] userInfoArr = uri.getEncodedUserInfo().split("\\:+");
                if( userInfoArr != null ) {
                    request.setHeaders(request.getHeaders().setBasicAuthentication(userInfoArr[0], userInfoArr[1]));
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        // The parser must be set before execute so that parseAs can decode the JSON reply into
        // getResultType().
        request.setParser(JacksonFactory.getDefaultInstance().createJsonObjectParser());
        HttpResponse response = request.execute();
        return response.parseAs(getResultType());
    }
}
