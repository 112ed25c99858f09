/*
 * Mutable holder for one command, subcommand and payload, tied to its control.
 */
package com.brivaza.android.sdk.hs.wifi;

final class PacketHolder {
	byte command;
	byte subCommand;
	byte[] payload;
	final HS5WiFiControl control;

	PacketHolder(HS5WiFiControl control) {
		this.control = control;
	}
}
