/*
 * Shows the device management page in a full-screen WebView that carries the user's session.
 * onCreate copies every cookie from the shared HTTP client's store into the WebView cookie manager
 * under ConnectingAPI.DOMAIN. It then rejects any URL that does not begin with
 * ConnectingAPI.ROOT_URL, and otherwise configures and loads the page. A finished page cancels the
 * progress dialog that AdminActivity shared. Navigating to the finish page hides the underlay and
 * closes the activity.
 */
package com.talrano.adminsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talrano.hbosdk.ConnectingAPI;
import com.talrano.hbosdk.UnderlayManager;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class DeviceMgmt extends Activity {

	WebView getData;
	String compare;

	public static CookieManager DevicecookieManager;
	static String iFrameCookie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Relies on AdminActivity.createWebView having created the shared sync manager before this
		// activity starts.
		ConnectingAPI.mycookieSyncManager.sync();
		// Setting Cookies
		List<Cookie> cookies = ConnectingAPI.httpConnector
				.getCookieStore().getCookies();
		try {
			// Waits one second before copying cookies and one more second after each cookie, so
			// with three cookies the page starts about four seconds later.
			Thread.sleep(1000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		if (!cookies.isEmpty()) {
			DevicecookieManager = CookieManager.getInstance();
			DevicecookieManager.setAcceptCookie(true);
			for (Cookie cookie : cookies) {
				// Each cookie becomes a bare name=value string with no domain or path attributes.
				// All of them are set against ConnectingAPI.DOMAIN, whatever domain the cookie
				// itself has.
				String cookieString = cookie.getName() + Constants.EQUALS
						+ cookie.getValue();
				DevicecookieManager.setCookie(ConnectingAPI.DOMAIN,
						cookieString.trim());
				ConnectingAPI.mycookieSyncManager.sync();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
		}

		final Bundle extras = getIntent().getExtras();
		final String urlVal = extras.getString("urlValue");
		// Only URLs starting with the root URL are loaded; a null or foreign URL ends the activity
		// before any view is built.
		if (urlVal == null
				|| !urlVal.startsWith(String.valueOf(ConnectingAPI.ROOT_URL))) {
			finish();
			return;
		}
		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relLay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relLay);
		getData = new WebView(this);
		RelativeLayout.LayoutParams webLay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		getData.setLayoutParams(webLay);
		relativeLayout.addView(getData);
		setContentView(relativeLayout);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebSettings settings = getData.getSettings();
				settings.setAllowFileAccess(true);
				settings.setJavaScriptEnabled(true);
				settings.setDatabaseEnabled(true);
				settings.setDomStorageEnabled(true);
				settings.setPluginState(WebSettings.PluginState.ON);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				getData.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// Cancels the dialog that AdminActivity.createWebView showed; this
						// activity never creates a dialog of its own.
						AdminActivity.DMProgDialog.cancel();
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// Checked when a page starts loading, so the activity closes before the
						// finish page is drawn, hiding the underlay AdminActivity showed.
						if (url.contains(Constants.FINISH_URL)) {
							UnderlayManager.hideUnderlay();
							finish();
						}
					}
				});
				getData.setWebChromeClient(new WebChromeClient() {

					@Override
					public boolean onJsConfirm(WebView view, String url,
							String message, JsResult result) {
						return super.onJsConfirm(view, url, message, result);
					}

				});
				getData.loadUrl(urlVal);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
}
