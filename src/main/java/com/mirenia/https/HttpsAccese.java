/*
 * Builds an Apache HTTP client whose HTTPS connections trust only certificates in a keystore
 * bundled as a raw resource. The constructor fixes the HTTPS port. DefaultHttpClient then calls
 * createClientConnectionManager when the connection manager is first needed, which registers plain
 * HTTP on 80 and HTTPS on that port.
 */
package com.mirenia.https;

import android.content.Context;

import com.mirenia.payat.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class HttpsAccese extends DefaultHttpClient {
	/**
	 * The 443 default is always replaced, because the constructor assigns portNum on both
	 * branches.
	 */
	private int portNum = 443;


	final Context context;

	/**
	 * A Port of 0 means take the port from ConnectAddr.getkkokjeePort. Any other value, negative
	 * included, is used as given.
	 */
	public HttpsAccese(Context context, int Port) {
		this.context = context;
		if (Port != 0)
			portNum = Port;
		else
			portNum = Integer.parseInt(ConnectAddr.getkkokjeePort(context));
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), portNum));
		// SingleClientConnManager holds one connection, so this client serves one request at a
		// time.
		return new SingleClientConnManager(getParams(), registry);
	}

	/**
	 * Loads the bundled BKS store as the trust set and requires certificate host names to match
	 * strictly. Any load failure is rethrown as AssertionError.
	 */
	private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance("BKS");
			InputStream in = context.getResources().openRawResource(
					R.raw.kkokjeekeystore);
			try {
				trusted.load(in, "kkokjee".toCharArray());
			} finally {
				in.close();
			}
			SSLSocketFactory factory = new SSLSocketFactory(trusted);
			factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			return factory;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
