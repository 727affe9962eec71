/*
 * Sends requests to the streaming web API at ROOT_URL, parses its JSON array replies, and passes
 * each result to the caller as a response object or as a Bundle posted to a Handler. Each reply
 * element carries a "functionName" and a "functionArguments" array. Most methods first copy the
 * cookie string saved by IFrame into the shared static client httpConnector, so every request
 * carries the session that the login web view set up. setSDRequestor, getCountries, authenticate,
 * getMVPDs, logout and logoutget block the calling thread. The other calls start an AsyncTask that
 * does the network work in doInBackground and invokes the callback in onPostExecute on the main
 * thread. getMVPDs only has data after authenticate has stored its reply, and it filters by the
 * country set through selectedCountry.
 */
package com.talrano.hbosdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.CookieSyncManager;

import com.talrano.hbosdk.apiRequest.AuthorizeRequest;
import com.talrano.hbosdk.apiRequest.EndStreamRequest;
import com.talrano.hbosdk.apiRequest.ValidatePinRequest;
import com.talrano.hbosdk.apiRequest.ValidateTokenRequest;
import com.talrano.hbosdk.apiResponse.APIInfoResponse;
import com.talrano.hbosdk.apiResponse.AuthenticateResponse;
import com.talrano.hbosdk.apiResponse.AuthorizeResponse;
import com.talrano.hbosdk.apiResponse.BaseApiResponse;
import com.talrano.hbosdk.apiResponse.CountriesResponse;
import com.talrano.hbosdk.apiResponse.EndStreamResponse;
import com.talrano.hbosdk.apiResponse.MVPDsResponse;
import com.talrano.hbosdk.apiResponse.NewUserResponse;
import com.talrano.hbosdk.apiResponse.RatingRestrictionsResult;
import com.talrano.hbosdk.apiResponse.SDKInfoResponse;
import com.talrano.hbosdk.apiResponse.SDRequestorResponse;
import com.talrano.hbosdk.apiResponse.UserMVPDInfoResponse;
import com.talrano.hbosdk.apiResponse.ValidatePinResult;
import com.talrano.hbosdk.apiResponse.ValidateTokenResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectingAPI {

	/**
	 * Passed as the "isTablet" extra to both web view activities started by newIFrame and
	 * createIFrame.
	 */
	public static boolean isTablet;
	// Default environment; see setSelectedEnvironment
	public static String DOMAIN  = "stg-tve.streaming.example";
	/**
	 * Each request URL is built by appending a path to this value at call time, so a change made
	 * by setSelectedEnvironment or setRootUrl only affects requests built afterwards. The paths
	 * are appended directly, so the value must end with a slash.
	 */
	public static String ROOT_URL = "https://stg-tve.streaming.example/tvewebapi/";
	
	/**
	 * Written by oldValidateTokenHandler and sent in its message; a failed request leaves the
	 * previous value in place.
	 */
	String validationStatus;
	String description;
	/**
	 * Set to 1 when the old authorize reply starts with a NewUser element, otherwise 0;
	 * onPostExecute of oldAuthorizeHandler uses it to choose which message to send.
	 */
	int const_check;
	String username;
	static int proceedToValidate;
	/**
	 * Set by selectedCountry and 0 until then; getMVPDs uses it as a filter, and createIFrame
	 * passes it as the "CountryId" extra.
	 */
	int mSelectedcountryId;
	String mSelectedCountry;
	int errorCode;
	/**
	 * Static, so all instances share it; the no-argument constructor resets it to null, and
	 * newIFrame recreates it on demand.
	 */
	public static  CookieSyncManager mycookieSyncManager;
	public static List<Cookie> responsecookies; // variable to store cookies
	public static String authenticationErrorCode, authorizationErrorCode;
	/**
	 * isAuthenticated_auth holds the flag from the last authenticate reply, while isAuthenticated
	 * is only changed by setLoggedIn and setLoggedOut. streamID comes from the last authorization
	 * result.
	 */
	public static int isAuthenticated_auth, isAuthenticated, streamID;
	
	public Activity activity;
	public static int isAuthorized;
	static public int videoCounter;
	/**
	 * Created and shown, not cancelable, by createIFrame (login) and newIFrame (parental); being
	 * static, each call replaces the previous reference.
	 */
	public static ProgressDialog loginProgressDg; // loginDialog.
	public static ProgressDialog parentalprogDg; // parentalDialog.
	

    HttpGet httpGet;
	/**
	 * One static client shared by all instances and background tasks. setHttpConnectorCookies
	 * swaps its cookie store, and the old authorize handler sets its user agent, so these changes
	 * carry over to every later request.
	 */
	public static DefaultHttpClient httpConnector = Connector.getClient();
	/**
	 * A per-instance client used only by logoutget. It keeps its own cookies, separate from
	 * httpConnector, and only the Handler constructor enables circular redirects on it.
	 */
	HttpClient httpClient = new DefaultHttpClient();
	/**
	 * Overwritten by both authorize handlers with the element they last processed.
	 */
	JSONObject jsonObject;
	/**
	 * First element of the last authenticate reply; it stays null until authenticate has parsed a
	 * reply, and getMVPDs reads it.
	 */
	JSONObject mvpds;
	ArrayList<MVPD> arraylist;
	ArrayList<RatingRestrictions> ratingsarraylist;
	MVPD[] mvpdList = null;
	/**
	 * Null when built with the no-argument constructor; every place that posts a Bundle checks for
	 * null first and then skips the message.
	 */
	private Handler connectingAPIHandler;
	String token;
	/**
	 * Per-instance context passed to the requests in authenticate, authorizeHandler and logout,
	 * and to the logoutget request.
	 */
	HttpContext localContext;
	String logoutStatus = "";
	// Constructors
	
	public ConnectingAPI() {
		
		// Besides creating the context, this constructor clears two static fields, which also
		// affects any other instance.
		localContext = new BasicHttpContext();
		mycookieSyncManager = null;
		responsecookies = null;
		
	}

	/**
	 * This constructor leaves the static cookie fields as they are and keeps the Handler for the
	 * code paths that post messages.
	 */
	public ConnectingAPI(Handler connectingAPIHandler) {
		httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS,true);
		localContext = new BasicHttpContext();
		this.connectingAPIHandler = connectingAPIHandler;
	}

	// This function gets the device id of the one where the app is running. If the
	// device id cannot be retrieved, the device serial number will be sent instead.
	public String getDeviceID(Context context) {
		TelephonyManager tManager = null;
		String deviceID = null;

		tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission and returns null on devices without
		// telephony; from API 29 it refuses apps, which then send the serial too.
		try {
			deviceID = tManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		// Covers both the SecurityException path and a device that gave no ID, so in either case
		// the build serial is used.
		if (deviceID == null) {
			deviceID = Build.SERIAL;
		}

		return deviceID;
	}
	
	
	/**
	 * Encrypts the string with the public key of the bundled certificate
	 * and returns the result Base64 encoded.
	 * 
	 * @param mStringToEncrypt - the string to encrypt
	 * 
	 */
	
	private String PublicKeyEncrypt(String mStringToEncrypt, Context context) {
		// The result is built in three steps: UTF-8 bytes, then RSA with the key of the
		// certificate read from the app assets, then Base64. Each step that fails prints its
		// exception and leaves its value null for the next step.
		byte mBytes[] = null;
		PublicKey bPublicKey = null;
		try {
			mBytes = mStringToEncrypt.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X509");
			// The certificate is read from the APK assets through the given context, so the
			// context must belong to an app that bundles this file.
			InputStream inStream = context.getAssets().open("hbo-certificate.cer");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inStream) ;
			bPublicKey = cert.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Base64.DEFAULT wraps the output in lines and ends it with a newline, so the text holds
		// line breaks; setSDRequestor URL-encodes it before putting it in the query.
		return Base64.encodeToString(encrypt(mBytes, bPublicKey), Base64.DEFAULT);
	}
	
	
	/**
	 * Encrypts the bytes with RSA using the given public key
	 * 
	 * @param bText - the bytes to encrypt
	 * @param bKey - public key
	 * Returns the encrypted bytes, or null on failure
	 * 
	 */
	
	private static byte[] encrypt(byte[] bText, PublicKey bKey) {
        byte mCipherText[] = null;
    	Cipher mCipher;
    	try {
            // PKCS#1 v1.5 padding limits the input to the key length in bytes minus 11; for
            // example, a 2048-bit key accepts at most 245 bytes. Longer input makes doFinal throw,
            // and this method then returns null.
            mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    		mCipher.init(Cipher.ENCRYPT_MODE, bKey);
    		mCipherText = mCipher.doFinal(bText);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return mCipherText;
    }
	
	
	// Registers the requestor ID for this device with the server
	public void setSDRequestor(String requestorId, Context context, String language, String channelId,  HBOApiCallback callback) {

		String deviceId;
		SDRequestorResponse resp = new SDRequestorResponse();
		String url = "";
		
		// Cookies are copied into the client before the POST so that the request carries the
		// session from the web login.
		setHttpConnectorCookies();
		
		deviceId = getDeviceID(context);
		// The signature is computed from requestorId before it is upper-cased, so the signed text
		// keeps the caller's case while the query sends the upper-case form.
		String signValue = PublicKeyEncrypt(requestorId, context);
		requestorId = requestorId.toUpperCase();	
		try {
			// Only signValue is URL-encoded; requestorId, deviceId, language and channelId are
			// inserted as they are, with channelId upper-cased.
			url = ROOT_URL + "api/hboenabler/setsdrequestor?requestorid=" + requestorId + "&deviceid=" + deviceId + "&signvalue=" + URLEncoder.encode(signValue, "UTF-8") + "&language=" + language + "&channelId=" + channelId.toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response;
			String responseString = "";
						
			// The request runs on the calling thread, so this method must be called off the main
			// thread, where Android rejects network calls.
			response = httpConnector.execute(httpPost);
			HttpEntity entity = response.getEntity();
			responseString = getASCIIContentFromEntity(entity);
			JSONArray jsonArray = new JSONArray(responseString);
			// The first element's arguments are read as [errorCode, description]; for example,
			// [{"functionArguments":[0,"OK"]}] gives error code 0 and description "OK".
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			
			resp.setDescription(jsonObject.getJSONArray("functionArguments").getString(1));
			resp.setErrorCode(jsonObject.getJSONArray("functionArguments").getInt(0));
				
		} catch (JSONException e) {
			e.printStackTrace();
			resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
			resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
			
		} catch (IOException e) {
			// The finally block runs before the rethrown exception leaves, so the callback is
			// invoked on every path, this one included, with whatever resp holds at that point.
			throw sneakyThrow(e);
		} finally {
			callback.Callback(resp);
		}
	}
	
	
	// Retrieves the supported countries
	public void getCountries (HBOApiCallback callback) {
		String   responseString = "";
		HttpResponse response;
		
		CountriesResponse resp = new CountriesResponse();
		
		try{
			// Unlike most other calls, this one sends no session cookies first and blocks the
			// calling thread.
			HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/GetCountries");
			response = httpConnector.execute(httpGet);
			HttpEntity entity = response.getEntity();
			responseString = getASCIIContentFromEntity(entity);
		}
		catch (Exception e) {
			e.printStackTrace();
			// A null body makes the JSONArray constructor below throw. The second catch then reports
			// the failure.
			responseString = null;
		}

		try {
			JSONArray jsonArray = new JSONArray(responseString);
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			String countryArrayJSON = jsonObject.getJSONArray("functionArguments").toString();
			// The outer brackets of the arguments text are stripped so that the inner array is the
			// one parsed. For example, [[{"Name":"A","CountryID":5}]] becomes
			// [{"Name":"A","CountryID":5}], which gives one Country.
			countryArrayJSON = countryArrayJSON.substring(1, jsonObject.getJSONArray("functionArguments").toString().length()-1);
			JSONArray country_array = null;
			
			country_array = new JSONArray(countryArrayJSON);
			ArrayList<Country> countries = resp.getCountries();
			for (int count = 0; count < country_array.length(); count++) {
				// Each entry needs both "Name" and "CountryID"; if one entry lacks either, the
				// whole result becomes the error response.
				countries.add(new Country(country_array.getJSONObject(count).getString("Name"), country_array.getJSONObject(count).getInt("CountryID")));
			}
			resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
			callback.Callback(resp);
		} catch (Exception e) {
			e.printStackTrace();
			resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
			resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
			callback.Callback(resp);
		}
	}
		
		
	/**
	 * Retrieves the MVPD information of the current user.
	 */
	
	public void GetUserMVPDInfo (HBOApiCallback callback) {
		// The request runs on a background thread, and the callback is invoked on the main thread
		// from onPostExecute.
		new GetUserMVPDInfoHandler().execute(callback);
	}
	
	
	private class GetUserMVPDInfoHandler extends  AsyncTask<HBOApiCallback, Void, Void> {

		HBOApiCallback callback;
		/**
		 * Starts with empty strings so that a failed request still passes a non-null object to the
		 * callback.
		 */
		UserMVPDInfoResponse resp = new UserMVPDInfoResponse("", "", "", "", "");
		
		@Override
		protected Void doInBackground(HBOApiCallback... params) {
			callback = params[0];
			try {
			String url;
			setHttpConnectorCookies();
			url = ROOT_URL + "api/HBOEnabler/GetUserMvpd/";

			executeGet(url, new ParserCallback() {
				
				@Override
				public void Callback(Bundle parameter, JSONObject jsonObject)
						throws JSONException {
					
					jsonObject.getJSONArray("functionArguments");
					// The user's data is the first object inside the arguments array of the first
					// reply element.
					jsonObject = jsonObject.getJSONArray("functionArguments").getJSONObject(0);
					
					resp = new UserMVPDInfoResponse(jsonObject.getString("displayName"), jsonObject.getString("mobileLogoURL"), 
							jsonObject.getString("desktopLogoURL"), jsonObject.getString("country"), 
							jsonObject.getString("userId"));
				}
			});
			// Runs only when the reply was parsed.
			resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
		
			} catch (JSONException e) {
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();
			} catch (IOException e) {
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(Void param){
			callback.Callback(resp);
		}
		
	}
	
	
	/**
	 * This service call is used to validate user profile PIN
	 * @param req : the PIN to validate and the callback for the result
	 */
	
	public void validateUserPin(ValidatePinRequest req) {
		new ValidatePinHandler().execute(req);
	}
	
	
	private class ValidatePinHandler extends AsyncTask<ValidatePinRequest,Void,Void> {

		ValidatePinResult resp;
		ValidatePinRequest req;
		
		@Override
		protected Void doInBackground(ValidatePinRequest... params) {
			req = params[0];
			// Starts as not valid, so any failure reports the PIN as invalid along with the error
			// code.
			resp = new ValidatePinResult(req.getPin(), false);
			try 
			{
				setHttpConnectorCookies();

				// The PIN is appended to the path without encoding.
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/ValidatePin/" + req.getPin());
				HttpResponse response = httpConnector.execute(httpGet);

				HttpEntity entity = response.getEntity();
				String responseString = getASCIIContentFromEntity(entity);

				JSONArray jsonArray = new JSONArray(responseString);
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				String boolStringJson = jsonObject.getJSONArray("functionArguments").toString();
				// The brackets are stripped from the arguments text, so [true] becomes true and
				// parses as true. A string argument keeps its quote marks ("true"), and
				// parseBoolean then gives false.
				boolStringJson = boolStringJson.substring(1, jsonObject.getJSONArray("functionArguments").toString().length()-1);
				
				resp.setValidPin(Boolean.parseBoolean(boolStringJson));

			} catch (JSONException e) {
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();
			} catch (IOException e) {
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();
			}
			
			return null;
		}

		
		protected void onPostExecute(Void param){
			req.getCallback().Callback(resp);
		}
		

	}
	
	
	/**
	 * Receives the first JSON object of a successful response.
	 */
	public interface ParserCallback
	{
		/**
		 * The Bundle passed in is the one executeGet posts to the handler afterwards, so an
		 * implementation may add values to it. Throwing JSONException makes the calling task
		 * report a format error.
		 */
		public void Callback(Bundle parameter, JSONObject jsonObject) throws JSONException;
	}
	
	
	// Retrieves the release information of the web API
	public void getAPIInfo (HBOApiCallback callback) {
		new apiInfoHandler().execute(callback);
	}
	
	private class apiInfoHandler extends  AsyncTask<HBOApiCallback, Void, Void> {

			APIInfoResponse resp;
			private HBOApiCallback callback;
			@Override
			protected Void doInBackground(HBOApiCallback... params) {
				try {
				callback = params[0];
				String url;
				setHttpConnectorCookies();
				url = ROOT_URL + "api/hboenabler/GetRelease/WebAPI/";

				executeGet(url, new ParserCallback() {
					
					@Override
					public void Callback(Bundle parameter, JSONObject jsonObject)
							throws JSONException {
						
						jsonObject.getJSONArray("functionArguments");
						jsonObject = jsonObject.getJSONArray("functionArguments").getJSONObject(0);
						resp = new APIInfoResponse(jsonObject.getString("ReleaseID"), jsonObject.getString("Version"), 
								jsonObject.getString("Build"), jsonObject.getString("Date"), 
								jsonObject.getString("Platform"));
						// The success code is only set inside the parser, so resp stays null until
						// the parser has fully read all five fields.
						resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
					}
				});
				
			} catch (JSONException e) {
				// The constructor arguments are read before resp is assigned, so a missing field
				// leaves resp null here and a blank response is created.
				if (resp == null) resp = new APIInfoResponse("", "", "", "", "");
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();
			} catch (IOException e) {
				if (resp == null) resp = new APIInfoResponse("", "", "", "", "");
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();

			}
				return null;
			}
			
			protected void onPostExecute(Void param){
				// A failed request or parse has set resp above, so it is not null here.
				if(resp != null)
				callback.Callback(resp);
			}
		}
	
	// Retrieves the release information of the web SDK
	public void getSDKInfo (HBOApiCallback callback) {
		new sdkInfoHandler().execute(callback);
	}
	
	
	private class sdkInfoHandler extends  AsyncTask<HBOApiCallback, Void, Void> {
		
		SDKInfoResponse resp;
		HBOApiCallback callback;

		@Override
		protected Void doInBackground(HBOApiCallback... params) {
			callback = params[0];
			try {
				String url;
				setHttpConnectorCookies();
				url = ROOT_URL + "api/hboenabler/GetRelease/WebSDK/";
			
				executeGet(url, new ParserCallback() {
					
					@Override
					public void Callback(Bundle parameter, JSONObject jsonObject)
							throws JSONException {
						
						jsonObject.getJSONArray("functionArguments");
						jsonObject = jsonObject.getJSONArray("functionArguments").getJSONObject(0);
						
						resp = new SDKInfoResponse(jsonObject.getString("ReleaseID"), jsonObject.getString("Version"), 
								jsonObject.getString("Build"), jsonObject.getString("Date"), 
								jsonObject.getString("Platform"));
						
						resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
					}
				});
				
				
			} catch (JSONException e) {
				if (resp == null) resp = new SDKInfoResponse("", "", "", "", "");
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();
			} catch (IOException e) {
				if (resp == null) resp = new SDKInfoResponse("", "", "", "", "");
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();

			}
			return null;
		}
		
		protected void onPostExecute(Void param){
			// As in apiInfoHandler, resp is not null here.
			callback.Callback(resp);
		}
		
	}
	
	/**
	 * Must be called before getMVPDs and createIFrame, because both read mSelectedcountryId.
	 */
	public void selectedCountry(String mSelectedCountry, int mSelectedcountryId) {
		this.mSelectedCountry = mSelectedCountry;
		this.mSelectedcountryId = mSelectedcountryId;
	}
	

	// Checks whether the user is authenticated and keeps the MVPD list of the response for getMVPDs.
	public void authenticate (HBOApiCallback callback) {

		// Runs on the calling thread, with the session cookies copied into the client first.
		setHttpConnectorCookies();
		
		AuthenticateResponse resp = new AuthenticateResponse();
		try {
			String responseString;
			JSONObject jsonObject = null;
			JSONArray jsonArray = null;
			HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/authenticate");
			HttpResponse response = httpConnector.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
			responseString = getASCIIContentFromEntity(entity);
			jsonArray= new JSONArray(responseString);
			// The last element holds [authenticated flag, error code], and the first holds the
			// MVPD list. For a one-element reply both reads use the same object.
			jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
			// Saved before the flag is parsed, so a reply whose last element is malformed still
			// replaces the list that getMVPDs will use.
			mvpds = jsonArray.getJSONObject(0);
			// Only the value 1 counts as authenticated; any other number gives false.
			isAuthenticated_auth = jsonObject.getJSONArray("functionArguments").getInt(0);
			authenticationErrorCode = jsonObject.getJSONArray("functionArguments").getString(1);
			
			resp.setAuthenticated(isAuthenticated_auth == 1);
			resp.setAuthenticationErrorCode(authenticationErrorCode);
			resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
			// A JSONException gives the callback the error, and an IOException is rethrown.
			callback.Callback(resp);
			
		} catch (JSONException e) {
			e.printStackTrace();
			resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
			resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
			callback.Callback(resp);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	// Lists the MVPDs of the selected country from the response kept by authenticate
	public void getMVPDs(HBOApiCallback callback) {
		MVPDsResponse resp = new MVPDsResponse();

		try {
			String mvpdArrayJSON;

			// Before authenticate has stored a reply, the callback receives a response with no
			// MVPDs and no success code set.
			if (mvpds != null) {
				 mvpdArrayJSON = mvpds.getJSONArray("functionArguments").toString();
				 mvpdArrayJSON = mvpdArrayJSON.substring(1, mvpds.getJSONArray("functionArguments").toString().length()-1);

				JSONArray jsonArray = null;

				jsonArray = new JSONArray(mvpdArrayJSON);
				arraylist = resp.getMvpds();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Keeps only the entries of the selected country; for example, with
					// mSelectedcountryId 5, an entry whose CountryID is 3 is skipped. Until
					// selectedCountry is called the filter is 0.
					if(mSelectedcountryId == jsonArray.getJSONObject(i).getInt("CountryID")){
						arraylist.add(new MVPD(jsonArray.getJSONObject(i).getString("endPoint"), jsonArray.getJSONObject(i).getString("imageURL")));
					}
				}
				resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
			}
			
			callback.Callback(resp);
		} catch (JSONException e) {
			resp.setDescription(e.getMessage());
			resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
			e.printStackTrace();
			callback.Callback(resp);
		}
	}
	
	
	// Hook for subclasses; does nothing here.
	public void authorizationResult(int status, String authorizationErrorcode, int streamid) {}
	
	/**
	 * Requests authorization for the given resource. The authorize callback
	 * gets the authorization result, the new user callback gets a new user name.
	 */
	
	public void authorize(String resourceID, String userAgent, HBOApiCallback authorizeCallback, HBOApiCallback newUserCallback) {
		// Wraps the arguments in a request; which of the two callbacks fires depends on the reply,
		// as decided in authorizeHandler.onPostExecute.
		authorize(new AuthorizeRequest(resourceID, userAgent, authorizeCallback, newUserCallback));
	}
	
	
	public void authorize(AuthorizeRequest req) {
		new authorizeHandler().execute(req);
	}
	
	
	/**
	 * Authorizes the resource and reports either a new user name or the
	 * authorization result through the handler.
	 */
	
	private class oldAuthorizeHandler extends AsyncTask<String, Void, Void> {

		/**
		 * The cookie store built from the IFrame cookie is set both on the shared client and in
		 * this task's own context.
		 */
		@Override
		protected Void doInBackground(String... params) {
			
			String responseString = "";	
    		HttpContext localContext = new BasicHttpContext();
    		String iFrameCookie = IFrame.iFrameCookie;

    		if (iFrameCookie != null) {
    			
    			BasicCookieStore localCookies = getCookieStore(iFrameCookie, DOMAIN);
    			httpConnector.setCookieStore(localCookies);

    			localContext.setAttribute(ClientContext.COOKIE_STORE, localCookies);
    		}

			try 
			{
    			String encodedResourceID = params[0];
				// The resource ID is appended to the path as given, so the caller must encode it.
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/authorize/".concat(encodedResourceID));
				// Setting the user agent on the shared client's parameters also changes it for
				// every later request through httpConnector.
				httpConnector.getParams().setParameter(CoreProtocolPNames.USER_AGENT, params[1]);
				HttpResponse response = httpConnector.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();
				responseString = getASCIIContentFromEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
				responseString = null;
			}

			try {
				JSONArray jsonArray = new JSONArray(responseString);
				// The last element holds [authorized flag, error code, stream ID], and the first
				// element decides between the new-user case and the authorization case.
				jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
				if (jsonArray.getJSONObject(0).getString("functionName").equalsIgnoreCase("NewUser")) {
					const_check = 1;
					username = jsonObject.getJSONArray("functionArguments").getString(0);
				} else {
					const_check = 0; 
					isAuthorized = jsonObject.getJSONArray("functionArguments").getInt(0);
					authorizationErrorCode = jsonObject.getJSONArray("functionArguments").getString(1);
					streamID = jsonObject.getJSONArray("functionArguments").getInt(2);
					JSONObject jsonObj = jsonArray.getJSONObject(0);
					token = jsonObj.getJSONArray("functionArguments").optString(0);
					
					// Handler.sendMessage can be called from this background thread. For an
					// authorization reply the handler receives two messages: this one with
					// APIIndex 3, then the APIIndex 4 one from onPostExecute.
					if (connectingAPIHandler != null) {
						Message msg = connectingAPIHandler.obtainMessage();
						Bundle data = new Bundle();

						data.putInt("APIIndex", 3);
						data.putInt("isAuthorized", isAuthorized);
						data.putString("authorizationErrorCode", authorizationErrorCode);
						msg.setData(data);
						connectingAPIHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			if (connectingAPIHandler != null) {
				Message msg = connectingAPIHandler.obtainMessage();
				Bundle data = new Bundle();

				if (const_check == 1) {
					data.putInt("APIIndex", 7);
					data.putString("new_us_name", username);
				} else {
					data.putInt("APIIndex", 4);
					data.putString("authorizationErrorCode", authorizationErrorCode);
					data.putString("token", Uri.encode(token));
					data.putInt("streamID", streamID);
				}
				msg.setData(data);
				connectingAPIHandler.sendMessage(msg);
			}
		
		}
		
	}
	
	
	private class authorizeHandler extends AsyncTask<AuthorizeRequest, Void, Void> {

		BaseApiResponse resp;
		boolean isAuthRequest;
		AuthorizeRequest req;
		
		/**
		 * With these defaults, a failure before any AuthorizationResult or ApplicationError
		 * element is routed to the new-user callback, if one is set.
		 */
		public authorizeHandler(){
			resp = new NewUserResponse();
			isAuthRequest = false;
		}
		
		@Override
		protected Void doInBackground(AuthorizeRequest... params) {
			
			req = params[0];
			
			String responseString = "";	
			setHttpConnectorCookies();

			try 
			{
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/authorize/".concat(req.getResourceID()));
				httpConnector.getParams().setParameter(CoreProtocolPNames.USER_AGENT, req.getUserAgent());
				HttpResponse response = httpConnector.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();
				responseString = getASCIIContentFromEntity(entity);
			
				JSONArray jsonArray = new JSONArray(responseString);
				jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
				
				// Every element is examined, and each recognized one replaces resp. For example,
				// [NewUser, AuthorizationResult] ends with the authorization result sent to the
				// authorize callback. An unrecognized element after an authorization element
				// resets resp to a blank new-user response, but isAuthRequest stays true.
				for (int i = 0; i < jsonArray.length(); i++) {
				    
					jsonObject = jsonArray.getJSONObject(i);
					String functName = jsonObject.getString("functionName");
					
					if(functName.equalsIgnoreCase("NewUser")) {
						NewUserResponse newUserResp = new NewUserResponse();
						
						username = jsonObject.getJSONArray("functionArguments").getString(0);
						newUserResp.setUserName(username);

						// A new-user result carries the error code rather than the success code.
						newUserResp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
						resp = newUserResp;
					}
					else if(functName.equalsIgnoreCase("AuthorizationResult"))
					{
						isAuthRequest = true;
						isAuthorized = jsonObject.getJSONArray("functionArguments").getInt(0);
						authorizationErrorCode = jsonObject.getJSONArray("functionArguments").getString(1);
						streamID = jsonObject.getJSONArray("functionArguments").getInt(2);
						JSONObject jsonObj = jsonArray.getJSONObject(0);
						// The token is the first argument of element 0, read as a string, so ["abc"]
						// gives abc without its JSON quote marks. It is always taken from element 0,
						// whichever index holds AuthorizationResult.
						token = jsonObj.getJSONArray("functionArguments").optString(0);

						// Uri.encode escapes the token for use in a URL; for example, "a b"
						// becomes "a%20b". validateToken then appends it without further encoding.
						token = getUrl(token);
						
						AuthorizeResponse authResp = new AuthorizeResponse(authorizationErrorCode, token, streamID, isAuthorized == 1);
						authResp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
						resp = authResp;
						
					} else if (functName.equalsIgnoreCase("ApplicationError")) {
						isAuthRequest = true;
						isAuthorized = 0;
						authorizationErrorCode = jsonObject.getJSONArray("functionArguments").getString(1);
						// For ApplicationError the error code is argument 1; the token is empty
						// and the stream ID is 0.
						resp = new AuthorizeResponse(authorizationErrorCode, "", 0, isAuthorized == 1);
					
					} else {
						resp = new NewUserResponse();
					}
				}

			} catch (IOException e) {
				// On a network failure the exception message becomes the description, and resp is
				// whichever response the loop last left.
				resp.setDescription(e.getMessage());
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				e.printStackTrace();

			} catch (JSONException e) {
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				e.printStackTrace();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			// isAuthRequest decides the route: any authorization or application error element goes
			// to the authorize callback. Otherwise the new-user callback is used, and it is
			// skipped when null.
			if(isAuthRequest) {
				req.getAuthorizeCallback().Callback(resp);
			}
			else {
				HBOApiCallback callback = req.getNewUserCallback();
				
				if(callback != null)		
					req.getNewUserCallback().Callback(resp);
			}
		}
		
	
		
		
	}
	
	
	/**
	 * Validates the token returned by authorize.
	 * 
	 * The validation status is passed to the callback of the request.
	 */
	
	public void validateToken(ValidateTokenRequest req) {
		new validateTokenHandler().execute(req);
	}
	
	
	private class validateTokenHandler extends AsyncTask<ValidateTokenRequest, Void, Void> {

		ValidateTokenResponse resp;
		ValidateTokenRequest req;
		
		@Override
		protected Void doInBackground(ValidateTokenRequest... params) {
			resp = new ValidateTokenResponse();
			try {
				
				String responseString = "";
				
				req = params[0];
				// The token is appended without encoding, so it should be the already encoded
				// value returned by authorize.
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/validateToken?token=".concat(req.getToken()));
				HttpResponse response = httpConnector.execute(httpGet);
				HttpEntity entity = response.getEntity();
				responseString = getASCIIContentFromEntity(entity);
					
				JSONArray jsonArray = new JSONArray(responseString);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				JSONArray args = jsonObject.getJSONArray("functionArguments");
				
				// The first argument of the first element is taken as the validation status text.
				resp.setValidationStatus(args.getString(0));
				resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);

			} catch (Exception e) {
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				e.printStackTrace();
			}
			
			return null;
		}
		
		protected void onPostExecute(Void param){
			// resp is created before the try block, so by this point it is never null.
			if(resp != null)
				req.getCallback().Callback(resp);
		}
	
	}
	
	private class oldValidateTokenHandler extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/validateToken?token=".concat(params[0]));
				HttpResponse response = httpConnector.execute(httpGet);
				HttpEntity entity = response.getEntity();
				String responseString = getASCIIContentFromEntity(entity);
					
				JSONArray jsonArray = new JSONArray(responseString);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				// Only the status field is updated; the message in onPostExecute is still sent
				// when the request fails.
				validationStatus = jsonObject.getJSONArray("functionArguments").getString(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			if (connectingAPIHandler != null) {
				Message msg = connectingAPIHandler.obtainMessage();
				Bundle data = new Bundle();

				data.putInt("APIIndex", 5);
				data.putString("validationStatus", validationStatus);
				msg.setData(data);
				connectingAPIHandler.sendMessage(msg);
			}
		
		}
		
	}
	
	
	/**
	 * Retrieves the rating restrictions of the user.
	 * 
	 * The result is passed to the callback.
	 */
	
	public void getRatingRestrictions(HBOApiCallback callback) {
		new RatingsRestrictionsHandler().execute(callback);
		
	}
	
	
	private class RatingsRestrictionsHandler extends AsyncTask<HBOApiCallback, Void, Void> {

		private RatingRestrictionsResult resp;
		private HBOApiCallback callback;
		
		@Override
		protected Void doInBackground(HBOApiCallback... params) {
			callback = params[0];
			try {
				// Created as the first step inside the try block, so the catch block below has an
				// object to mark as an error.
				resp = new RatingRestrictionsResult();
				JSONObject jsonObject = null;
				JSONArray jsonArray = null;
				String responseString;
				String ratingArrayJSON = "";

				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/getuserratings");
				HttpResponse response = httpConnector.execute(httpGet);
				HttpEntity entity = response.getEntity();

				responseString = getASCIIContentFromEntity(entity);
				jsonArray= new JSONArray(responseString);
				// Ratings are read from the last reply element, and its outer brackets are
				// stripped as in getCountries. For example, [[{"RatingId":1,...}]] becomes the
				// inner array.
				jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
				ratingArrayJSON = jsonObject.getJSONArray("functionArguments").toString();
				ratingArrayJSON = ratingArrayJSON.substring(1, jsonObject.getJSONArray("functionArguments").toString().length()-1);
				
				
				JSONArray rating_array = new JSONArray(ratingArrayJSON);
				ratingsarraylist = resp.getRatingRestrictions();
				for (int count = 0; count < rating_array.length(); count++) {
					// Each entry needs "RatingId", "Rating" and "CategoryType"; a missing field
					// turns the whole result into an error.
					ratingsarraylist.add(new RatingRestrictions(rating_array.getJSONObject(count).getInt("RatingId"), rating_array.getJSONObject(count).getString("Rating"), rating_array.getJSONObject(count).getString("CategoryType")));
				}
				resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);
			}
			catch (Exception e) {
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				e.printStackTrace();
			}
			return null;
		}
		
		
		protected void onPostExecute(Void param) {
			callback.Callback(resp);
		}
	}
	
	
	private class oldUserRatingsHandler extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			JSONObject jsonObject = null;
			String responseString;
			String ratingArrayJSON = "";
			
			try
			{
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/getuserratings");
				HttpResponse response = httpConnector.execute(httpGet);
				HttpEntity entity = response.getEntity();
				responseString = getASCIIContentFromEntity(entity);
			}
			catch (Exception e) {
				e.printStackTrace();
				responseString = null;
			}
			
			try
			{
				JSONArray jsonArray1= new JSONArray(responseString);
				jsonObject = jsonArray1.getJSONObject(jsonArray1.length()-1);
				ratingArrayJSON = jsonObject.getJSONArray("functionArguments").toString();
			    ratingArrayJSON = ratingArrayJSON.substring(1, jsonObject.getJSONArray("functionArguments").toString().length()-1);
						
				JSONArray rating_array = new JSONArray(ratingArrayJSON);
				// A fresh list replaces the field only after parsing begins, so a failed request
				// sends the previous list, or null, in the message.
				ratingsarraylist = new ArrayList<RatingRestrictions>();
				for(int count = 0; count < rating_array.length(); count++)
				{
					ratingsarraylist.add(new RatingRestrictions(rating_array.getJSONObject(count).getInt("RatingId"), rating_array.getJSONObject(count).getString("Rating"), rating_array.getJSONObject(count).getString("CategoryType")));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			if(connectingAPIHandler != null){

				Message msg = connectingAPIHandler.obtainMessage();
	         	Bundle data = new Bundle();
	         	data.putInt("APIIndex", 8);
	         	// The ratings list is put in the Bundle as a parcelable list, so
	         	// RatingRestrictions must implement Parcelable.
	         	data.putParcelableArrayList("ratingParcel",   ratingsarraylist);	
	         	msg.setData(data);
	         	connectingAPIHandler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * URL-encodes the given string.
	 */
	
	public String getUrl(String durl)
	{
		// Uri.encode escapes every character except letters, digits and _-!.~'()*, so "/" becomes
		// %2F.
		return Uri.encode(durl);
	}
	
	
	/**
	 * Builds a cookie store for the given domain from a cookie string.
	 * 
	 * The HBO and .ASPXUATH cookies keep their values, other cookies only their names.
	 * 
	 */
	
	public static BasicCookieStore getCookieStore(String iResponseCookies,String domain) {
		
		// Splits on ";" only, so a segment keeps any leading space; for example, "a=1; b=2" gives
		// "a=1" and " b=2".
		String[] cookies = iResponseCookies.split(";");
		String value = "";
		BasicCookieStore localCookies = new BasicCookieStore();
		
		for(int count = 0; count < cookies.length; count++) {
			BasicClientCookie singleCookie;
			
			String name  = cookies[count];
			String[] tmpArray = name.split("=");
				
			// The marker is matched anywhere in the segment, the value part included, and the
			// value is everything after the first "="; for example, "X=a=b" gives "a=b". All
			// matching segments get the same fixed name, so each one replaces the previous one in
			// the store.
			if ((name.contains("HBO"))) {
				value = name.substring(name.indexOf("=")+1, name.length());
				
				singleCookie = new BasicClientCookie("HBOTOken", value);
			}
			else if ((name.contains(".ASPXUATH"))) {
				
				value = name.substring(name.indexOf("=")+1, name.length());
				
				singleCookie = new BasicClientCookie(".ASPXUATH", value);
			}
			else {
				// Any other cookie keeps only its name, trimmed at the first "=", and gets a null
				// value.
				singleCookie = new BasicClientCookie(tmpArray[0], null);
			}
			
			// DOMAIN is read at call time, so after an environment switch the cookies are scoped
			// to the new host.
			singleCookie.setDomain(domain);
			localCookies.addCookie(singleCookie);	
			
		}
		
		return localCookies;
	}
	
	
	/**
	 * Tells the server that the given stream has ended.
	 */
		
	@Deprecated
	public void setEndStreamTime(int streamID) {
		// This path sends its result only as a message with APIIndex 9, and only when a Handler
		// was given.
		new oldSetEndStreamTimeHandler().execute(streamID);
	}
	
	public void setEndStreamTime(EndStreamRequest req) {
		new setEndStreamTimeHandler().execute(req);
	}
	
	// Tells the server that the stream of the request has ended
	private class setEndStreamTimeHandler extends AsyncTask<EndStreamRequest, Void, Void> {

		EndStreamRequest req;
		EndStreamResponse resp;
		
		public setEndStreamTimeHandler(){
			resp = new EndStreamResponse();
		}
		
		@Override
		public Void doInBackground(EndStreamRequest... params) {
			
			req = params[0];
			String iFrameCookie = IFrame.iFrameCookie;

			if (iFrameCookie != null) {

				// The cookie store is replaced on the shared client just as in
				// setHttpConnectorCookies.
				BasicCookieStore localCookies = getCookieStore(iFrameCookie, DOMAIN);
				httpConnector.setCookieStore(localCookies);

			}

			try {
				String streamID = req.getStreamID().toString();
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/setendstreamtime/"+streamID);
				HttpResponse response = httpConnector.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// The body is read only so that the connection is released; neither the body nor
				// the status code is checked, so any completed request counts as success.
				getASCIIContentFromEntity(entity);
				resp.setErrorCode(Constants.HBO_RESPONSE_SUCCESS);

			} catch (Exception e) {
				resp.setErrorCode(Constants.HBO_RESPONSE_ERROR_CODE);
				resp.setDescription("The response received by the server was not in the format expected. Please validate your request.");
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			req.getCallback().Callback(resp);
		}
	}

	
	private class oldSetEndStreamTimeHandler extends AsyncTask<Integer, Void, Void> {

		@Override
		public Void doInBackground(Integer... params) {
			
			String iFrameCookie = IFrame.iFrameCookie;

			if (iFrameCookie != null) {

				BasicCookieStore localCookies = getCookieStore(iFrameCookie, DOMAIN);
				httpConnector.setCookieStore(localCookies);

			}

			try {
				// The stream ID is sent as its decimal text; failures are only printed, and the
				// message is still sent.
				HttpGet httpGet = new HttpGet(ROOT_URL + "api/hboenabler/setendstreamtime/"+String.valueOf(params[0]));
				HttpResponse response = httpConnector.execute(httpGet);
				HttpEntity entity = response.getEntity();
				getASCIIContentFromEntity(entity);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			if (connectingAPIHandler != null) {

				Message msg = connectingAPIHandler.obtainMessage();
				Bundle data = new Bundle();

				data.putInt("APIIndex", 9);
				
				msg.setData(data);
				connectingAPIHandler.sendMessage(msg);
			}
		}
	}


	/**
	 * Logs out on the server; a 401 answer also counts as logged out.
	 * 
	 * Returns true and clears the local session when the logout succeeded.
	 * 
	 */
	
	public boolean logout() {

		// Runs on the calling thread and reuses the httpGet field of this instance.
		httpGet = new HttpGet(ROOT_URL + "api/hboenabler/logout");
		logoutStatus = "";
		try {
			HttpResponse response = httpConnector.execute(httpGet, localContext);
			// A 401 counts as logged out. The body is read either way, which hands the connection back to the shared client.
			String responseString = getASCIIContentFromEntity(response.getEntity());
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				logoutStatus = "Success";
			} else {
				JSONArray jsonArray = new JSONArray(responseString);
				if (jsonArray.length() > 0) {
					// Otherwise the first argument of the first element must equal "Success"
					// exactly. An empty array leaves logoutStatus empty.
					logoutStatus = jsonArray.getJSONObject(0).getJSONArray("functionArguments").getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Local flags and cookies are only cleared after a logout the server confirmed; on any
		// failure, local state stays logged in.
		if (logoutStatus.equals("Success")) {
			setLoggedOut();
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Resets the login flags and removes the cookies
	 * 
	 */
	
	public void setLoggedOut() {
		// Both flags are static, so this logs out every instance.
		isAuthenticated = 0;
		isAuthorized = 0;
		removeCookies();
	}
	
	public static void setLoggedIn() {
		isAuthenticated = 1;
	}
	
	/**
	 * Logs out at the SAML service provider and removes the cookies.
	 * 
	 * Returns true when the response contains "true".
	 */
	
	public boolean logoutget() {
	
		String responseString = null;
		
		httpGet = new HttpGet("http://sp.provider.example:8080/sp-service/saml/logout/alias/defaultAlias");
		
		try {
			// Uses the instance's own client, not httpConnector, so the shared session cookies are
			// not sent with this request.
			HttpResponse response = httpClient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
			responseString = getASCIIContentFromEntity(entity);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The shared client's cookies are cleared whether or not the request succeeded.
		Connector.setDomain(DOMAIN);
		Connector.getClient().getCookieStore().clear();
		
		removeCookies();
		
		// Any occurrence of "true" in the body counts as success, even inside a longer word.
		if (responseString != null && responseString.contains("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * To remove the cookies while logout
	 * 
	 */
	public void removeCookies() {

		// Clears the web view cookies and the saved cookie string. setHttpConnectorCookies then
		// stops overwriting the client's store until a new login sets the string again.
		if (IFrame.cookieManager != null) IFrame.cookieManager.removeAllCookie();
		if (IFrame.iFrameCookie != null) IFrame.iFrameCookie = null;
		
		Connector.setCookieSupport();
	

	}
	
	
	/**
	 * To display the dialog to show an error
	 */	
	
	public static void showDialog(String title, String message, Context context, final Activity activity){
		
		// The underlay is hidden before the dialog is built so that it does not stay visible
		// behind the dialog.
		UnderlayManager.hideUnderlay();
		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle(title);
		alertbox.setMessage(message);
		alertbox.setCancelable(true);
		alertbox.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface arg0, int arg1) {
		               arg0.cancel();
		            
		            // Only the button finishes the activity; dismissing the dialog with the back
		            // key, which setCancelable(true) allows, leaves it open.
		            if(activity != null) {
		            	activity.finish();
		            }
		         }
		   });		
		alertbox.create().show();
	}
	
	
	/**
	 * Shows a progress dialog and opens the given URL in a NewIFrame activity
	 */
	public void newIFrame(String urlValue, Context context) {
		
		// The spinner is not cancelable, so only code that dismisses parentalprogDg can remove it.
		parentalprogDg = new ProgressDialog(context);
		parentalprogDg.setMessage("Por favor esperar...");
		parentalprogDg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		parentalprogDg.setCancelable(false);
		parentalprogDg.show();
		
		// The cookie sync manager is created once and then reused, and it syncs before the
		// activity starts so that the web view sees the current cookies.
		if(mycookieSyncManager != null){	
			mycookieSyncManager.sync();
		}else{
			mycookieSyncManager = CookieSyncManager.createInstance(context);
			mycookieSyncManager.sync();
		}

		Intent i = new Intent(context, NewIFrame.class);
		Bundle b = new Bundle();
		b.putString("urlValue", urlValue);
		b.putBoolean("isTablet", isTablet);
		i.putExtras(b);
		context.startActivity(i);
		
	}
	
	
	/**
	 * Shows a progress dialog and opens the given login URL in an IFrame activity
	 */

	public void createIFrame(String urlValue, Context context) {
		
		loginProgressDg = new ProgressDialog(context);
		loginProgressDg.setMessage("Por favor esperar...");
		loginProgressDg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loginProgressDg.setCancelable(false);
		loginProgressDg.show();
		
		// createInstance is called on every login, so the manager is always non-null here and the
		// else branch does not run.
		mycookieSyncManager = CookieSyncManager.createInstance(context);
		if (mycookieSyncManager != null) {	
			mycookieSyncManager.sync();
		} else {
			mycookieSyncManager = CookieSyncManager.createInstance(context);
			mycookieSyncManager.sync();
		}

		Intent i = new Intent(context, IFrame.class);
		Bundle b = new Bundle();
		b.putString("urlValue", urlValue);
		b.putBoolean("isTablet", isTablet);
		// The country chosen through selectedCountry is passed to the login activity.
		b.putInt("CountryId", mSelectedcountryId);
		i.putExtras(b);
		context.startActivity(i);
	}

	
	/**
	 * Selects the server: 0 dev, 1 QA, 2 staging, 3 production.
	 * Other values keep the current server.
	 */
	
	public static void setSelectedEnvironment(int environment) {
		switch (environment) {
			case 0:
				ROOT_URL = "https://dev-tve.provider.example/tvewebapi/";
				DOMAIN = "dev-tve.provider.example";
				break;
			case 1:
				ROOT_URL = "https://qa-tve.provider.example/tvewebapi/";
				DOMAIN = "qa-tve.provider.example";
				break;
			case 2:
				ROOT_URL = "https://stg-tve.streaming.example/tvewebapi/";
				DOMAIN = "stg-tve.streaming.example";
				break;
			case 3:
				ROOT_URL = "https://tve.streaming.example/tvewebapi/";
				DOMAIN = "tve.streaming.example";
				break;
			default:
				break;
		}
		// Runs for every value, so for an unknown value Connector receives the unchanged DOMAIN.
		Connector.setDomain(DOMAIN);
	}

	
	/**
	 * Points the SDK at the service root of a setting; DOMAIN becomes its host.
	 */

	public static void setRootUrl(String rootUrl) {
		ROOT_URL = rootUrl;
		DOMAIN = Uri.parse(rootUrl).getHost();
		Connector.setDomain(DOMAIN);
	}

	
	/**
	 * Puts the IFrame cookies into the shared HTTP client
	 */
	
    private void setHttpConnectorCookies() {
		
		// Replaces the client's whole cookie store on each call, so cookies the client has
		// received from the server since the last call are dropped.
		String iFrameCookie = IFrame.iFrameCookie;

		if (iFrameCookie != null) {
			BasicCookieStore localCookies = getCookieStore(iFrameCookie, DOMAIN);
			httpConnector.setCookieStore(localCookies);
		}
	}

	
	/**
	 * Reads the whole content of the entity into a string.
	 */
	
	protected String getASCIIContentFromEntity(HttpEntity entity) {
		// Reads the whole body in 4096-byte chunks until read returns -1 or 0, and decodes it
		// as UTF-8 once it is whole. Any failure, including an IOException from the
		// stream, is rethrown unchanged through sneakyThrow, so a caller that catches IOException
		// still catches it.
	    InputStream input;

	    try {
	        input = entity.getContent();
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        int read = 1;
	        
	        do {
	            byte[] buffer = new byte[4096];
	            read = input.read(buffer);
	            
	            if (read > 0) {
	                out.write(buffer, 0, read);
	            }
	        } while (read > 0);

	        return out.toString("UTF-8");
	    } catch(Throwable t) {
	        throw sneakyThrow(t);
	    }
	}

	
	/**
	 * Sends the request on the shared client and runs the parser on the first element of the JSON
	 * array. It then posts the same bundle to the handler when there is one, once the reply was
	 * parsed.
	 */
	private void executeGet(String url, ParserCallback callback) throws IOException, JSONException {
	    HttpGet httpGet = new HttpGet(url);

	    // Unlike authenticate, this request is sent without localContext, so only the client's own
	    // cookie store applies.
	    HttpResponse response = httpConnector.execute(httpGet);        
		
	    Bundle bundle = new Bundle();
	    
	    setBundleValues(response, bundle,callback);
	    
	    if (connectingAPIHandler != null) {
	        Message message = connectingAPIHandler.obtainMessage();
	        message.setData(bundle);
	        connectingAPIHandler.sendMessage(message);
	    }
	}

	
	/**
	 * Only status codes below 400 reach the parser. For 400 and above the callback is not called.
	 * A JSONException from parsing, including one thrown by the callback, and one for a status of
	 * 400 or above reach the caller of executeGet, which reports the failure; other exceptions are
	 * caught and printed here.
	 */
	private void setBundleValues(HttpResponse response, Bundle bundle, ParserCallback callback) throws JSONException {

		// The body is read before the status is checked, so the connection is released even for an
		// error status.
		String responseString = getASCIIContentFromEntity(response.getEntity());
		int statusCode = -1;
		JSONObject jsonObject = null;
		JSONArray jsonArray;
		
		try {
			statusCode = response.getStatusLine().getStatusCode();
			// only responses below 400 are parsed

			if (statusCode < 400) {

					jsonArray = new JSONArray(responseString);
					jsonObject = jsonArray.getJSONObject(0);
					callback.Callback(bundle,jsonObject);
			} else {
				// An error status is turned into a JSONException; for example, 404 gives "Status
				// 404", which callers report as a format error.
				throw new JSONException("Status " + statusCode);
			}

		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Passes the values of the message to handleSuccessMessage
	 */
	
	protected void handleMessage(Message msg) {
		
		// msg.obj must be an Object[] with at least ten entries in this order and with these
		// types. A wrong type throws ClassCastException, and a null Integer throws
		// NullPointerException when unboxed.
		Object[] obj = (Object[]) msg.obj;
		 handleSuccessMessage((Integer) obj[0], (String) obj[1], (Integer) obj[2],
	                (String) obj[3], (JSONObject) obj[4] , (Integer) obj[5], (String) obj[6], (Integer) obj[7], (String) obj[8], (String) obj[9]);
		
	}

	protected void sendMessage(Message msg) {
		// Calls handleMessage directly on the calling thread instead of queueing the message on a
		// Looper.
		handleMessage(msg);
	}

	protected Message obtainMessage(Object obj) {
		// Takes a Message from the global pool and sets only obj, which is the field handleMessage
		// reads.
		Message msg = Message.obtain();
		msg.obj = obj;
		return msg;
	}

	// The following methods are hooks for subclasses and do nothing here.
	
	public void displayProviderDialog(MVPD[] mvpds) {}
	
	/**
	 * Hook for subclasses: handleMessage passes it the ten values from the message array, but here
	 * it does nothing.
	 */
	protected void handleSuccessMessage(int authenticated, String authError, int jsonLength,
			String arrayString, JSONObject mvpdString, int apiIndex, String validation, int status,String temptoken, String requestorStatus) {}

	public void setRequestorStatus(int requestor, String description) {}
	
	public void setAuthenticationStatus(int isAuthenticated, String error) {}
	
	public void tokenValidation(String status) {}
	
	public void setToken(String token) {}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so callers need no throws clause.
		// The cast is erased at run time, and the original checked exception is thrown unchanged.
		// The RuntimeException return type lets callers write "throw sneakyThrow(e)" so that the
		// compiler sees the path end.
		throw (T) thrown;
	}
}
