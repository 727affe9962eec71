/*
 * Shows a page in a full-screen WebView activity, without IFrame's auth check. onCreate copies the
 * HTTP client's cookies into the WebView CookieManager for ConnectingAPI.DOMAIN; when that store
 * is empty, it rewrites the cookies the WebView already holds instead. It then sizes the window
 * from the 'isTablet' extra and loads the 'urlValue' extra. The inline WebViewClient finishes the
 * activity when a Finish.html or about:blank URL starts, and it dismisses
 * ConnectingAPI.parentalprogDg when a page finishes or fails.
 */
package com.talrano.hbosdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class NewIFrame extends Activity  {


	WebView getData;
	private Activity context;
	String compare;
	ConnectingAPI client;
	static String iFrameCookie;
	/**
	 * Static and reassigned on every onCreate; the WebViewClient reads it when a page starts.
	 */
	static CookieManager cookieManager;
    private static String NETWORK_ERROR;
    private static String NETWORK_ERROR_TITLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NETWORK_ERROR = StringManager.getString(StringManager.Strings.NETWORK_ERROR);
		NETWORK_ERROR_TITLE = StringManager.getString(StringManager.Strings.NETWORK_ERROR_TITLE);


		ConnectingAPI.mycookieSyncManager.sync();

		cookieManager = CookieManager.getInstance();
		final List<Cookie> cookies = ConnectingAPI.httpConnector.getCookieStore().getCookies();
		try
		{
			// One-second pause after the first sync. An interrupt is only logged.
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		String cookieString;

		if (!cookies.isEmpty()) {
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			for (Cookie eachCookie : cookies) {
				// Only the name and value are carried over, for example 'a=b'; the cookie's own
				// domain, path and expiry are not.
				cookieString = eachCookie.getName() + "=" + eachCookie.getValue();

				cookieManager.setCookie(
						ConnectingAPI.DOMAIN,
						cookieString.trim());

				ConnectingAPI.mycookieSyncManager.sync();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

			else {
				// Empty HTTP store: the cookie string the WebView already has for
				// ConnectingAPI.DOMAIN is trimmed, set back in one call and synced. If there is
				// none, nothing is set.
				String cookies1 = CookieManager.getInstance().getCookie(ConnectingAPI.DOMAIN);
				if (cookies1 != null)
				{
					cookieManager = CookieManager.getInstance();
					cookieManager.setCookie(ConnectingAPI.DOMAIN, cookies1.trim());
					ConnectingAPI.mycookieSyncManager.sync();
				}
			}


		Intent it= getIntent();
		// Throws if the Intent carries no extras. The value is read before the layout is built so
		// the Runnable can capture it as final.
		final String urlValue = it.getExtras().getString("urlValue");

		final RelativeLayout popwindow = new RelativeLayout(this);

		//setup layout parameters of the new relative layout
		LayoutParams popupparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popwindow.setLayoutParams(popupparams);
		popwindow.setBackgroundColor(Color.TRANSPARENT);

		getData = new WebView(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lollipop and later block third-party cookies in each WebView unless they are enabled
			// like this.
			cookieManager.setAcceptThirdPartyCookies(getData, true);
		}

		LayoutParams getDataparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
        boolean tab = extras.getBoolean("isTablet");
        
        // Same orientation rule as IFrame: a tablet reporting 800x1280 gets width 1280 and height
        // 800, while a phone keeps the shorter side as its width.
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
		
		context = (Activity) popwindow.getContext();
		// Called from onCreate on the UI thread, so the Runnable runs immediately.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				
				// In this activity, the underlay is hidden only in onReceivedError.
				UnderlayManager.showUnderlay();
				getData.setBackgroundColor(Color.parseColor("#00000000"));
				WebSettings webSet = getData.getSettings();
				webSet.setAllowFileAccess(true);
				webSet.setJavaScriptEnabled(true);
				webSet.setDatabaseEnabled(true);
				webSet.setDomStorageEnabled(true);
				webSet.setPluginState(PluginState.ON);
				webSet.setJavaScriptCanOpenWindowsAutomatically(true);
				webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
				
				// There is no shouldOverrideUrlLoading override, so with a client set, every link
				// and redirect loads inside this WebView and reaches onPageStarted.
				getData.setWebViewClient(new WebViewClient(){
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
											
						String cookies =  cookieManager.getCookie(ConnectingAPI.DOMAIN);

						// about:blank closes this activity, whereas IFrame only hides the underlay
						// for it.
						if(url.contains("Finish.html") || url.contains("about:blank")){
							NewIFrame.this.finish();
						}
					}
					
					@Override
					public void onPageFinished(WebView view, String url)
					{
						// Cancelled after every page, so ConnectingAPI.parentalprogDg must already
						// be set when this activity starts.
						ConnectingAPI.parentalprogDg.cancel();
					}

					@SuppressLint("NewApi")
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						ConnectingAPI.parentalprogDg.cancel();
						WebSettings webSet = view.getSettings();
						// The WebView is hidden and the error dialog is shown, but the activity
						// itself is left open.
						view.setVisibility(View.GONE);
						UnderlayManager.hideUnderlay();
						ConnectingAPI.showDialog(NETWORK_ERROR_TITLE,NETWORK_ERROR, context,NewIFrame.this);
					}

				});


				getData.loadUrl(urlValue);

			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
}
