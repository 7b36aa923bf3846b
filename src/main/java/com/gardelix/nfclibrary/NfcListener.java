package com.gardelix.nfclibrary;

/**
 * Receives Nfclib's events: what is one of its EVT_ codes and obj the data that goes with it.
 */
public interface NfcListener {
	public void processEvent(Object obj, int what);
}
