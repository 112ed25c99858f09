/*
 * Describes a device type through string getters for its protocol, its identity fields, and the
 * identifiers used for communication. The array getters can return several identifiers where a
 * single device uses more than one.
 */
package com.brivaza.lpcbt;

public interface LPCBTDevice {
	
	// DEVICE
	public String get_PROTOCOL_STRING();
	
	// DEVICE INFO
	public String get_FIRMWARE_VERSION();
	public String get_HARDWARE_VERSION();
	public String get_ACCESSORY_SERIAL();
	public String get_ACCESSORY_NAME();
	public String get_ACCESSORY_MANUFA();
	public String get_ACCESSORY_MODEL();
	
	public String get_BLE_IDPS();
	
	// COMM
	public String[] get_COMM_TRANSMIT();
	public String[] get_COMM_RECEIVE();
	public String get_CLIENT_CHARACTERISTIC_CONFIG();
	public String[] get_COMM_SERVICE();
}
