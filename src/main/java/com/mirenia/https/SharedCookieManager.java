/*
 * Collects session cookies for one domain and shares them between the HTTP client's cookie store
 * and the WebView cookie manager through a single static instance. addCookie records name-value
 * pairs from matching cookies. commit copies them into the BasicCookieStore and, when a PHPSESSID
 * is present, into the WebView. clear wipes all three.
 */
package com.mirenia.https;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SharedCookieManager {
	private static SharedCookieManager instance = new SharedCookieManager();

	public static final String COOKIE_DOMAIN = "vendor.example";

	/**
	 * Keyed by cookie name, so a later cookie with the same name replaces the earlier value.
	 */
	protected Hashtable<String, String> cookies = new Hashtable<String, String>();
	protected BasicCookieStore cookieStore = new BasicCookieStore();

	public static SharedCookieManager getInstance() {
		return instance;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public void addCookie(Cookie cookie) {
		// The match is a substring test, so a domain such as "api.vendor.example" is kept. A null
		// domain would throw here.
		if (cookie.getDomain().contains(COOKIE_DOMAIN))
			cookies.put(cookie.getName(), cookie.getValue());
	}

	public void addCookie(String cookie){
	}

	/**
	 * Re-adds every collected cookie under COOKIE_DOMAIN each time it runs, without clearing the
	 * store first.
	 */
	public void commit(Context ctx) {
		Enumeration<String> names = cookies.keys();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String value = cookies.get(name);

			BasicClientCookie cc = new BasicClientCookie(name, value);
			cc.setDomain(COOKIE_DOMAIN);

			cookieStore.addCookie(cc);
		}

		if (cookies.containsKey("PHPSESSID") && ctx != null) {
			// createInstance must come before the getInstance call below. A null ctx skips the
			// WebView transfer entirely.
			CookieSyncManager.createInstance(ctx);
			CookieManager cm = CookieManager.getInstance();

			// Transfer the session cookie to the WebView cookie manager
			String sessionID = "PHPSESSID=" + cookies.get("PHPSESSID") + "; domain="+COOKIE_DOMAIN;
			cm.removeSessionCookie();
			cm.setCookie(COOKIE_DOMAIN, sessionID);
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Calls CookieSyncManager.getInstance, which needs an earlier createInstance, such as a commit
	 * with a non-null Context.
	 */
	public void clear() {
		CookieManager cm = CookieManager.getInstance();
		cm.removeSessionCookie();
		cookies.clear();
		cookieStore.clear();
		CookieSyncManager.getInstance().sync();
	}
}
