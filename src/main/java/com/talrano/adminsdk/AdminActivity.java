/*
 * Opens full-screen web pages for device management or control-panel settings. Callers set the
 * tablet flag, then call one of the two create methods. Each create method appends a page path to
 * ConnectingAPI.ROOT_URL and shows the underlay and a progress dialog that cannot be cancelled. It
 * then syncs cookies and starts the target activity, passing the URL and the tablet flag as
 * extras. The launched activities cancel the shared static dialog once their page finishes or
 * fails.
 */
package com.talrano.adminsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.talrano.hbosdk.ConnectingAPI;
import com.talrano.hbosdk.UnderlayManager;

public class AdminActivity {

	ConnectingAPI client;
	/**
	 * Sent as the isTablet extra; SettingsActivity reads it to choose landscape or portrait sizing
	 * for its WebView.
	 */
	private boolean isTablet = false;

	public void setIsTablet(boolean b) {
		isTablet = b;
	}

	public void setConnectingAPI(ConnectingAPI conn) {
		client = conn;
	}

	private void createWebView(Context context, Class<?> cls,
			String url) {
		UnderlayManager.showUnderlay();
		AdminActivity.DMProgDialog = new ProgressDialog(context);
		AdminActivity.DMProgDialog.setMessage("Por favor esperar...");
		AdminActivity.DMProgDialog.setCancelable(false);
		AdminActivity.DMProgDialog.show();

		// The sync manager is created lazily here and shared through ConnectingAPI, because
		// DeviceMgmt and SettingsActivity call sync on it without checking for null.
		if (ConnectingAPI.mycookieSyncManager != null) {
			ConnectingAPI.mycookieSyncManager.sync();
		} else {
			ConnectingAPI.mycookieSyncManager = CookieSyncManager
					.createInstance(context);
			ConnectingAPI.mycookieSyncManager.sync();
		}
		Intent cpanel = new Intent(context, cls);
		Bundle extras = new Bundle();
		// These key names must match what DeviceMgmt and SettingsActivity read; a missing urlValue
		// makes them finish at once.
		extras.putString("urlValue", url);
		extras.putBoolean("isTablet", isTablet);
		cpanel.putExtras(extras);
		new HBOActivity().setIntent(cpanel);
		context.startActivity(cpanel);
	}

	public void createDevWebView(Context context) {
		StringBuilder builder = new StringBuilder(String.valueOf(ConnectingAPI.ROOT_URL));
		builder.append(Constants.DEV_MGMT);
		createWebView(context, DeviceMgmt.class, builder.toString());
	}

	public void createSettingsWebView(Context context) {
		StringBuilder builder = new StringBuilder(String.valueOf(ConnectingAPI.ROOT_URL));
		builder.append(Constants.CPANEL);
		createWebView(context, SettingsActivity.class, builder.toString());
	}

	/**
	 * Static so the launched activities can cancel it from their page callbacks; each
	 * createWebView call replaces it with a new dialog.
	 */
	public static ProgressDialog DMProgDialog;

	protected class HBOActivity extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			UnderlayManager.hideUnderlay();
		}
	}
}
