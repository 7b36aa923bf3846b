package com.mirenia.https;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;

public class HttpUtills {
	/**
	 * A new client for one exchange with the server (http, or https checked against the
	 * system's trusted certificates); the callers set its cookie store and timeouts. The https
	 * scheme takes the SSLSocketFactory in its plain SocketFactory form, the one that the
	 * platform's own copy of that class (Android's) serves too.
	 */
	public static DefaultHttpClient getNewHttpClient() {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new BasicClientConnectionManager(schemes));
	}
}
