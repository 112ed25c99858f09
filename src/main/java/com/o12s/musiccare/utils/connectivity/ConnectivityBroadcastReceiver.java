package com.o12s.musiccare.utils.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

	private static ArrayList<ConnectivityChangeObserver> observers = new ArrayList<ConnectivityChangeObserver>();
	/**
	 * Add an observer (or listener) to connectivity changes
	 * @param observer                  observer to add
     */
	public static void addObserver(ConnectivityChangeObserver observer) {
		observers.add(observer);
	}
	/**
	 * Delete an observer (or listener) to connectivity changes
	 * @param observer                  observer to remove
     */
	public static void removeObserver(ConnectivityChangeObserver observer) {
		observers.remove(observer);
	}
	/**
	 * Notify all observers that the connectivity status is changed
	 * @param hasConnectivity			True if there is a connection, false otherwise
     */
	private static void notify(boolean hasConnectivity) {
		for (ConnectivityChangeObserver observer : observers) {
			observer.connectivityHasChange(hasConnectivity);
		}
	}

	/**
	 * Reads the connectivity change broadcast and notifies the observers
	 * @param context					Application context
	 * @param intent					Connectivity change broadcast
     */
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		boolean hasConnectivity = !noConnectivity;
		notify(hasConnectivity);
	}
	/**
	 * Check if the device is connected to the network
	 * @param context					Application context
	 * @return							True if the device is connected (wifi and/or mobile data), false otherwise
     */
	public static boolean isConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		} else {
			Log.e(ConnectivityBroadcastReceiver.class.getName(), "Null context received...");
		}
		return true;
	}
}
