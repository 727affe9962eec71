/*
 * Runs a web login inside a full-screen WebView activity. onCreate copies each cookie from
 * ConnectingAPI.httpConnector's store into the WebView CookieManager for ConnectingAPI.DOMAIN,
 * sizes the window from the 'isTablet' extra and loads the 'urlValue' extra. After every finished
 * page, loadJavascript makes the page call SetAuthentication through window.checkStatus. Once the
 * WebView cookies contain the auth cookie, that method stores them in iFrameCookie, sets
 * ConnectingAPI.isAuthenticated to 1 and finishes. myWebViewClient hides the underlay and
 * dismisses ConnectingAPI.loginProgressDg when a page completes or fails.
 */
package com.talrano.hbosdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class IFrame extends Activity {
	ProgressDialog IFrameProgressDialog;
	WebView getData;
	private Activity context;
	private RelativeLayout popwindow;
	String compare;
	ConnectingAPI client;
	/**
	 * Static, so the captured cookie string for ConnectingAPI.DOMAIN outlives this activity. It
	 * stays null until SetAuthentication sees the auth cookie.
	 */
	public static String iFrameCookie;
	public static CookieManager cookieManager;
	private static String NETWORK_ERROR;
	private static String NETWORK_ERROR_TITLE;


	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NETWORK_ERROR = StringManager.getString(StringManager.Strings.NETWORK_ERROR);
		NETWORK_ERROR_TITLE = StringManager.getString(StringManager.Strings.NETWORK_ERROR_TITLE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ConnectingAPI.mycookieSyncManager.sync();

		final List<Cookie> cookies = ConnectingAPI.httpConnector.getCookieStore().getCookies();
		try
		{
			// Waits one second between the two syncs. An interrupt is only logged, and the cookie
			// copy goes on.
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		ConnectingAPI.mycookieSyncManager.sync();

		String cookieString;
		cookieManager = CookieManager.getInstance();
		// With an empty store nothing is copied, and the WebView keeps the cookies it already has.
		if (!cookies.isEmpty()) {
			cookieManager.setAcceptCookie(true);
			for (Cookie eachCookie:cookies) {
				// Only the name and value are copied, so a cookie named a with value b becomes
				// 'a=b' and loses its own domain, path and expiry. setCookie then scopes it to
				// ConnectingAPI.DOMAIN.
				cookieString =  eachCookie.getName() + Constants.EQUALS + eachCookie.getValue();

				cookieManager.setCookie(
						ConnectingAPI.DOMAIN,
						cookieString.trim());

				ConnectingAPI.mycookieSyncManager.sync();

				try
				{
					// One more second per cookie, so three cookies make onCreate wait about four
					// seconds in total.
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

        
        popwindow = new RelativeLayout(this);
        
        //setup layout parameters of the new relative layout

        RelativeLayout.LayoutParams popupparams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popwindow.setLayoutParams(popupparams);

        context = (Activity) popwindow.getContext();
        getData = new WebView(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, a WebView refuses third-party cookies unless this is enabled for
			// it, so login pages on other hosts could not set their cookies.
			cookieManager.setAcceptThirdPartyCookies(getData, true);
		}

        RelativeLayout.LayoutParams getDataparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getData.setLayoutParams(getDataparams);
        popwindow.addView(getData);

        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        
        Intent in  = getIntent();
        Bundle extras = in.getExtras();
        // getExtras returns null when the Intent has no extras, which would throw here. A missing
        // 'isTablet' reads as false.
        boolean tab = extras.getBoolean("isTablet");
        
        // Tablets get a width at least as large as the height, and phones a width no larger than
        // the height. For example, a phone reporting 1920x1080 ends with width 1080 and height
        // 1920.
        if(tab){
	        if (size.y > size.x) {
				width = size.y;
				height = size.x;
	        }
        }else{
        	if (size.y < size.x) {
				width = size.y;
				height = size.x;
	        }
        }
       

        params.width = width;
        params.height = height;
        setContentView(popwindow, params);

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getData.setBackgroundColor(Color.parseColor("#00000000"));
				getData.setWebViewClient(new myWebViewClient(getData));
				WebChromeClient wcc = new WebChromeClient() {
					@Override
					public void onCloseWindow(WebView window) {
						super.onCloseWindow(window);
						UnderlayManager.hideUnderlay();
					}
				};
				getData.setWebChromeClient(wcc);
				
				WebSettings webSet = getData.getSettings();
				webSet.setAllowFileAccess(true);
				webSet.setJavaScriptEnabled(true);
				webSet.setDatabaseEnabled(true);
				webSet.setDomStorageEnabled(true);
				webSet.setPluginState(PluginState.ON);
				// Lets page script open and close windows. A close from script reaches
				// onCloseWindow, which hides the underlay.
				webSet.setJavaScriptCanOpenWindowsAutomatically(true);
				webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}

				// Exposes MyJavaScriptInterface to page script under window.checkStatus, the name
				// the injected script calls.
				getData.addJavascriptInterface(new MyJavaScriptInterface(), "checkStatus");
				
				UnderlayManager.showUnderlay();

				cookieManager.getCookie(ConnectingAPI.DOMAIN);

                Intent it= getIntent();
                String urlValue = it.getExtras().getString("urlValue");


				getData.loadUrl(urlValue);


			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * Runs the same callback script either way: evaluateJavascript from KitKat on, otherwise a
	 * javascript: URL through loadUrl. The script's return value is ignored because the answer
	 * comes back through SetAuthentication.
	 */
	private void loadJavascript()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getData.evaluateJavascript("javascript:window.checkStatus.SetAuthentication(document.documentElement.textContent);",
							new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
								}
							});
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getData.loadUrl("javascript:window.checkStatus.SetAuthentication(document.documentElement.textContent);");
				}
			});
		}
	}

	class MyJavaScriptInterface { 
		MyJavaScriptInterface() { 
		} 
		@JavascriptInterface 
		public void SetAuthentication(String pageText) { 
			CookieManager cookieManager = CookieManager.getInstance();
			String cookies = cookieManager.getCookie(ConnectingAPI.DOMAIN);
			if(cookies != null && cookies.contains(".ASPXUATH")){
			iFrameCookie = cookies;
			ConnectingAPI.mycookieSyncManager.sync();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getData.loadUrl(ConnectingAPI.ROOT_URL + Constants.AUTHENTICATE_URL);
				}
			});
			// finish is requested right after the reload is posted, so the authenticate page may
			// never finish loading in this activity.
			ConnectingAPI.isAuthenticated = 1;
			finish();
		}
		}
	} 
	
	private class myWebViewClient extends WebViewClient
	{
		private WebView wv;
		
		public myWebViewClient(WebView view)
		{
			super();
			this.wv = view;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Any of these three URLs hides the underlay, but only Finish.html also closes the
			// activity.
			if(url.contains(Constants.AUTHENTICATE_URL) || url.contains(Constants.FINISH) || url.contains("about:blank"))
			{

				UnderlayManager.hideUnderlay();
				if(url.contains(Constants.FINISH)){
					IFrame.this.finish();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			
			// Runs after every page, so ConnectingAPI.loginProgressDg must already be set when
			// this activity starts.
			ConnectingAPI.loginProgressDg.cancel();
			loadJavascript();
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			UnderlayManager.hideUnderlay();
			ConnectingAPI.loginProgressDg.cancel();
			// The window is hidden but the activity is not finished here. The activity and its
			// context go to ConnectingAPI.showDialog along with the strings loaded in onCreate.
			IFrame.this.setVisible(false);
			ConnectingAPI.showDialog(NETWORK_ERROR_TITLE,NETWORK_ERROR, context,IFrame.this);
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			UnderlayManager.hideUnderlay();
			String message = " Error : " + error.toString();

			ConnectingAPI.loginProgressDg.cancel();
			IFrame.this.setVisible(false);
			// Cancelling makes the WebView abort the load on any certificate error. No dialog is
			// shown; the underlay and progress dialog are cleared and the window is hidden.
			handler.cancel();
		}


		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false keeps every navigation and redirect inside this WebView, so each one
			// passes through onPageStarted.
			return false;
		}
	}
	
}
