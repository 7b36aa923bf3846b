/*
 * Downloads an image over HTTP(S) and decodes it into a Bitmap that the caller reads afterwards.
 * BmpFromURL does the blocking fetch, and getMyBitmap returns whatever the most recent successful
 * decode stored.
 */
package com.mirenia.https;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpConnecterForBitmap {
	
	private Bitmap myBitmap;

	/**
	 * Returns silently on a malformed URL or I/O error, leaving myBitmap at its previous value.
	 * Callers cannot tell a failed fetch from an earlier success.
	 */
	public void BmpFromURL(final String URL_ADDR)	{

	    URL url = null;

	    try {
	        url = new URL(URL_ADDR) ;

	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    }

	    if (url == null)
	        return;

	    HttpURLConnection conn = null;

	    try {
	        conn = (HttpURLConnection)url.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        InputStream is = conn.getInputStream();

	        try {
	            // decodeStream yields null for data it cannot decode, so myBitmap can become null
	            // even when the download succeeded.
	            myBitmap = BitmapFactory.decodeStream(is);
	        } finally {
	            is.close();
	        }

	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (conn != null)
	            conn.disconnect();
	    }

	}
	    public Bitmap getMyBitmap(){
	        return myBitmap;
	    }
}
