/*
 * Hosts the parental control page and reads back an authentication status from it. onCreate loads
 * ROOT_URL plus the hbosdk PARANTALCTRL path, with JavaScript on and a bridge named checkStatus.
 * Every page start copies the shared client's cookies into the WebView. Every page finish injects
 * script that hands the page's text to the bridge. When that text contains the success marker, the
 * bridge sets ConnectingAPI's authentication fields and closes the activity; any URL containing
 * the finish page name also closes it.
 */
package com.talrano.adminsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrano.hbosdk.ConnectingAPI;
import com.talrano.hbosdk.Connector;
import com.talrano.hbosdk.UnderlayManager;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class ParentControlMgmt extends Activity {

	WebView getData;
	static CookieManager cookieManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wv_dev);
		getActionBar().setDisplayShowTitleEnabled(false);
		getData = (WebView) findViewById(R.id.webView2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Third-party cookie acceptance and mixed-content blocking exist only from Lollipop,
			// so older devices skip both settings.
			CookieManager.getInstance().setAcceptThirdPartyCookies(getData, true);
		}
		WebSettings settings = getData.getSettings();

		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		getData.addJavascriptInterface(new MyJavaScriptInterface(),
				"checkStatus");
		getData.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding, then dismisses the
				// underlay and the shared progress dialog and hides the window.
				UnderlayManager.hideUnderlay();
				final StringBuilder message = new StringBuilder(" Error : ");
				message.append(error.toString());
				AdminActivity.DMProgDialog.cancel();
				setVisible(false);
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page, so the bridge sees each page's full text; only a page
				// containing the success marker has any effect.
				getData.loadUrl("javascript:window.checkStatus.authenticationStatusSet(document.documentElement.textContent);");
			}

			@SuppressWarnings("null")
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Cookies are copied again on every navigation, so any cookie the client holds at
				// that moment reaches the WebView.
				List<Cookie> cookies = Connector.getClient()
						.getCookieStore().getCookies();
				// Setting Cookies
				if (!cookies.isEmpty()) {
					CookieSyncManager
							.createInstance(ParentControlMgmt.this);
					cookieManager = CookieManager.getInstance();
					for (Cookie cookie : cookies) {
						// Unlike DeviceMgmt, each string carries a domain attribute: a cookie
						// sid=abc from example.com becomes sid=abc; domain=example.com. It is
						// still set against ConnectingAPI.DOMAIN.
						StringBuilder cookieStringbuilder = new StringBuilder(
								String.valueOf(cookie.getName())).append(Constants.EQUALS)
								.append(cookie.getValue()).append(Constants.DOMAIN)
								.append(cookie.getDomain());

						String cookieString = cookieStringbuilder.toString();
						cookieManager.setCookie(ConnectingAPI.DOMAIN,
								cookieString);
						CookieSyncManager.getInstance().sync();
					}
				}

				if (url.contains(Constants.FINISH))
					finish();
			}

	});
		getData.loadUrl(ConnectingAPI.ROOT_URL + com.talrano.hbosdk.Constants.PARANTALCTRL);

	}

	/**
	 * Exposed to page script as window.checkStatus; WebView calls its annotated method on a
	 * background thread, not the UI thread.
	 */
	class MyJavaScriptInterface {

		// To check the authentication status using java script injection
		@JavascriptInterface
		public void authenticationStatusSet(String data) {
			// The status and error code are cut from the literal marker, not from the page text.
			// The start and end indexes are read as strings from the hbosdk constants. An index
			// that is not numeric, or a status slice that is not digits, throws
			// NumberFormatException.
			if (data.contains("1Success Auth")) {

				ConnectingAPI.isAuthenticated = Integer
						.parseInt("1Success Auth"
								.substring(
										Integer.parseInt(com.talrano.hbosdk.Constants.IS_AUTH_START),
										Integer.parseInt(com.talrano.hbosdk.Constants.IS_AUTH_END)));
				ConnectingAPI.authenticationErrorCode = "1Success Auth"
						.substring(
								Integer.parseInt(com.talrano.hbosdk.Constants.AUTH_ERR_CODE_START),
								Integer.parseInt(com.talrano.hbosdk.Constants.AUTH_ERR_CODE_END));

				// Runs only once the success marker is seen; otherwise the activity stays open
				// until a URL containing the finish page name loads.
				ParentControlMgmt.this.finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
}
