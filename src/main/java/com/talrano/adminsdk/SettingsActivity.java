/*
 * Shows the control-panel settings page sized for tablet or phone, and reports network failures to
 * the user. onCreate loads the localised error strings and copies the cookies held in
 * IFrame.iFrameCookie into the WebView cookie manager. It rejects URLs outside
 * ConnectingAPI.ROOT_URL, sizes the WebView from the screen, and loads the page with a bridge
 * named SETTINGS_JS. Every finished page hands its HTML to the bridge, which raises the network
 * error dialog if the WebView error image appears. A load error raises the same dialog directly,
 * and the finish page or about:blank closes the activity.
 */
package com.talrano.adminsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talrano.hbosdk.ConnectingAPI;
import com.talrano.hbosdk.IFrame;
import com.talrano.hbosdk.StringManager;
import com.talrano.hbosdk.UnderlayManager;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class SettingsActivity extends Activity {
	WebView getData;
	String compare;

	public static CookieManager DevicecookieManager;
	static String iFrameCookie;
	/**
	 * Static so the WebView callbacks and the bridge can read them; they are reloaded from
	 * StringManager on every onCreate.
	 */
	private static String NETWORK_ERROR_TITLE;
	private static String NETWORK_ERROR;

	Activity activity;
	private SettingsActivity settingsActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SettingsActivity.NETWORK_ERROR = StringManager
				.getString(StringManager.Strings.NETWORK_ERROR);
		SettingsActivity.NETWORK_ERROR_TITLE = StringManager
				.getString(StringManager.Strings.NETWORK_ERROR_TITLE);
		settingsActivity = this;
		ConnectingAPI.mycookieSyncManager.sync();
		List<Cookie> cookies = ConnectingAPI.httpConnector
				.getCookieStore().getCookies();

		// The client's cookie store only decides whether to copy; the cookies written come from
		// IFrame.iFrameCookie. That value is split on semicolons and each part trimmed, so "a=1;
		// b=2" yields a=1 and b=2 for ConnectingAPI.DOMAIN.
		if (!cookies.isEmpty()) {
			DevicecookieManager = CookieManager.getInstance();
			DevicecookieManager.setAcceptCookie(true);
			String[] allCookies = IFrame.iFrameCookie.split(";");
			for (int i = 0; i < allCookies.length; i++) {
				DevicecookieManager.setCookie(ConnectingAPI.DOMAIN,
						allCookies[i].trim());
			}
			// A single sync follows all the writes, unlike DeviceMgmt, which syncs and waits after
			// each cookie.
			ConnectingAPI.mycookieSyncManager.sync();
		}

		final Bundle extras = getIntent().getExtras();
		final String urlVal = extras.getString("urlValue");
		if (urlVal == null
				|| !urlVal.startsWith(String.valueOf(ConnectingAPI.ROOT_URL))) {
			finish();
			return;
		}
		boolean isTablet = extras.getBoolean("isTablet");

		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relLay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relLay);
		// The layout was built with this activity as its context, so activity is this same
		// instance and the resize-on-keyboard mode applies to its window.
		this.activity = (Activity) relativeLayout.getContext();
		this.activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.getData = new WebView(this);
		RelativeLayout.LayoutParams webLay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		webLay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// getSize returns the dimensions for the current orientation. The swap below makes width
		// the longer side on tablets and the shorter side on phones. A 1080 by 1920 screen becomes
		// 1920 wide by 1080 high on a tablet, and stays 1080 by 1920 on a phone.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// Tablets use landscape dimensions, phones portrait
		if (isTablet) {
			if (size.y > width) {
				int w = width;
				width = height;
				height = w;
			}
		} else {
			if (size.y < width) {
				int w = width;
				width = height;
				height = w;
			}
		}

		// The fixed pixel size goes both to the WebView and, through setContentView, to the root
		// layout.
		webLay.width = width;
		webLay.height = height;
		this.getData.setBackgroundColor(Color.TRANSPARENT);
		this.getData.setLayoutParams(webLay);
		relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		relativeLayout.addView(this.getData);
		setContentView(relativeLayout, webLay);

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SettingsActivity.this.getData.setBackgroundColor(Color.TRANSPARENT);
				WebSettings settings = SettingsActivity.this.getData.getSettings();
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

				SettingsActivity.this.getData.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView webview,
							int errorCode, String description,
							String failingUrl) {
						// A failed load hides the page and dismisses the underlay and the shared
						// progress dialog. It then shows the network error dialog, passing this
						// same activity for both context arguments.
						UnderlayManager.hideUnderlay();
						AdminActivity.DMProgDialog.cancel();
						WebSettings webSettings = webview.getSettings();
						webview.setVisibility(View.GONE);
						ConnectingAPI.showDialog(NETWORK_ERROR_TITLE, NETWORK_ERROR, SettingsActivity.this.activity,
								SettingsActivity.this);

					}

					@Override
					public void onPageFinished(WebView view, String url) {
						AdminActivity.DMProgDialog.cancel();
						// Every finished page is passed through the bridge to check for the error
						// image, not only the first one.
						loadJavascript();
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// A navigation to about:blank ends the activity the same way the finish
						// page does.
						if (url.contains(Constants.FINISH)
								|| url.contains("about:blank")) {
							UnderlayManager.hideUnderlay();
							finish();
						}
					}
				});
				SettingsActivity.this.getData.setWebChromeClient(new WebChromeClient() {

					@Override
					public boolean onJsConfirm(WebView view, String url,
							String message, JsResult result) {
						return super.onJsConfirm(view, url, message, result);
					}

				});
				// Registered before loadUrl so the bridge already exists when the first page's
				// onPageFinished script calls it.
				SettingsActivity.this.getData.addJavascriptInterface(new SettingsJavaScriptInterface(), "SETTINGS_JS");
				SettingsActivity.this.getData.loadUrl(urlVal);
			}
		});
	}

	private void loadJavascript() {
		// evaluateJavascript exists only from KitKat; older versions run the same script through a
		// javascript: URL. Either way the HTML comes back through the bridge, so the callback
		// ignores its value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					SettingsActivity.this.getData
					.evaluateJavascript(
							"javascript:window.SETTINGS_JS.processHTML(document.documentElement.innerHTML);",
							new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
								}
							});
				}
			});
		} else {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SettingsActivity.this.getData
					.loadUrl("javascript:window.SETTINGS_JS.processHTML(document.documentElement.innerHTML);");
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Exposed to page script as window.SETTINGS_JS and called with the page's inner HTML after
	 * each load.
	 */
	class SettingsJavaScriptInterface {

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void processHTML(String html) {
			// Only a result above zero counts, so the marker is detected anywhere except at the
			// very start of the HTML.
			if (html.indexOf("android-weberror.png") > 0) {
				// The bridge runs on the WebView's own thread; the dialog and the window need the UI thread.
				SettingsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConnectingAPI.showDialog(NETWORK_ERROR_TITLE, NETWORK_ERROR,
								SettingsActivity.this.activity,
								SettingsActivity.this);
						// Hides the window without finishing, so the activity stays alive behind
						// the error dialog.
						SettingsActivity.this.setVisible(false);
					}
				});
			}
		}
	}
}
