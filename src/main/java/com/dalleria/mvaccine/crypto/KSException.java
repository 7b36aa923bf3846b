/*
 * Checked exception whose message is empty, a given text, or an error code written in decimal.
 */
package com.dalleria.mvaccine.crypto;

public final class KSException extends Exception {

	public KSException() {
		super();
	}
	
	public KSException(String message) {
		super(message);
	}
	
	public KSException(int errorCode) {
		super(Integer.toString(errorCode));
	}
}
