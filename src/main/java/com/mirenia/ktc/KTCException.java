/*
 * Checked exception for wrong input lengths, missing reader values, and wrapped encoding or cipher
 * failures.
 */
package com.mirenia.ktc;

public class KTCException extends Exception {
    public KTCException(Throwable cause) {
        super(cause);
    }

    public KTCException(String message) {
        super(message);
    }

    public KTCException(String message, Throwable cause) {
        super(message, cause);
    }
}
