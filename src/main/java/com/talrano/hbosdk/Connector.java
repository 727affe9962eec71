/*
 * Builds one process-wide HTTP client the first time getClient is called. Plain http is registered
 * on port 80 and https on port 443, over a thread-safe connection manager, and the client then
 * gets a fresh browser-compatible cookie store. setDomain empties that store when the session host
 * changes, so cookies are never kept across hosts.
 */
package com.talrano.hbosdk;

import java.security.KeyStore;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Holds the one HTTP client that every request, task and web screen shares, with its cookie store.
 */
public class Connector {

	/**
	 * Created once under the class lock in getClient; every later call returns this same instance.
	 */
	private static DefaultHttpClient client;
	private static String domain;

	public static synchronized DefaultHttpClient getClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);
				// If building the https scheme throws, the exception is only printed and the
				// client is still built with http alone.
				registry.register(new Scheme("https", new MySSLSocketFactory(trustStore), 443));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Tasks and the caller's thread use the client at the same time
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
			// setCookieSupport calls getClient again; this works because the same thread already
			// holds the lock and client is no longer null.
			setCookieSupport();
		}
		return client;
	}

	// The host the session cookies belong to (ConnectingAPI.DOMAIN); another host's cookies are dropped
	public static void setDomain(String domain) {
		// The first call only records the host. A later call with a different host empties the
		// cookie store, and a call with the same host keeps it.
		if (Connector.domain != null && !Connector.domain.equals(domain)) getClient().getCookieStore().clear();
		Connector.domain = domain;
	}

	// Starts a fresh cookie store that takes the server's cookies as a browser does
	public static void setCookieSupport() {
		getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		client.setCookieStore(new BasicCookieStore());
	}
}
