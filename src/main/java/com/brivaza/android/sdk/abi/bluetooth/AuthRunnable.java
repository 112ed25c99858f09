/*
 * Starts an OpenAPI authorization request for the given client credentials through the owning
 * device. It does nothing while the device's busy flag is set.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;

final class AuthRunnable implements Runnable {
	final BloodPressureDevice owner;

	private final Context context;
	private final String clientId;
	private final String clientSecret;

	AuthRunnable(BloodPressureDevice bloodPressureDevice, Context context1,
			String s, String s1) {
		owner = bloodPressureDevice;
		context = context1;
		clientId = s;
		clientSecret = s1;
	}

	@Override
	public final void run() {
		if (!owner.busy) {
			owner.requestOpenApiAuth(context, clientId,
					clientSecret);
		} else {
			return;
		}
	}
}
