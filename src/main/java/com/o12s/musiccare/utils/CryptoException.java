/*
 * Checked exception raised by CryptoUtils, wrapping the underlying cause.
 */
package com.o12s.musiccare.utils;

public class CryptoException extends Exception {

    public CryptoException() {
    }

    public CryptoException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
