package com.o12s.musiccare.utils;

/**
 * Callbacks from Crypto, called on the main thread before and after the background work.
 */
public interface CryptoListener {
    void isStarting(boolean b);
    void isTerminated(boolean aBoolean);
}
