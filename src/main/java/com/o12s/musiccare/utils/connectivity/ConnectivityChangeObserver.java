package com.o12s.musiccare.utils.connectivity;

/**
 * Used as an observer who is capable of checking if we have connectivity
 */
public interface ConnectivityChangeObserver {
	void connectivityHasChange(boolean connected);
}
