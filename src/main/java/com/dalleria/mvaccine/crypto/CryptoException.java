/*
 * Checked exception for the crypto package, carrying a message, an integer code as text, or
 * nothing.
 */
package com.dalleria.mvaccine.crypto;

public final class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(int i) {
        super(Integer.toString(i));
    }

    public CryptoException() {
    }

}
