package com.brivaza.android.sdk.device;

/** Connection to LPCBT422Service: its binder is a ServiceController too, so it is set up the same way. */
final class Lpcbt422ServiceConnection extends Lpcbt43ServiceConnection {

	Lpcbt422ServiceConnection(DeviceManager manager) {
		super(manager);
	}
}
