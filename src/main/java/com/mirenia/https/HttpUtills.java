package com.mirenia.https;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtills {
	/**
	 * A new client for one exchange with the server (http, or https checked against the
	 * system's trusted certificates); the callers set its cookie store and timeouts.
	 */
	public static DefaultHttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}
}
