/*
 * Computes a 16-bit checksum over int values treated as bytes. Starting from 0xFFFF, each value is
 * XORed into the low byte. Then eight right shifts apply 0x1021 whenever the dropped bit is 1. The
 * working state lives in instance fields that compute resets, so one instance must not be computed
 * from two threads at once.
 */
package com.brivaza.android.sdk.bg.comm;

public final class ChecksumCalculator {
	private int[] data;
	int crc;
	int[] crcBytes = new int[2];

	public ChecksumCalculator(int[] data) {
		this.data = data;
	}

	int bitIndex;

	int byteIndex;

	public final int compute() {
		this.crc = 65535;
		this.crcBytes[0] = (0xFF & this.crc);
		this.crcBytes[1] = (0xFF & this.crc);
		byteIndex = 0;

		while (true) {
			// Empty input returns the starting value 65535.
			if (byteIndex >= this.data.length) {
				return this.crc;
			}
			this.crcBytes[0] = this.crcBytes[0] ^ this.data[byteIndex];
			this.crc = this.crcBytes[0] + (this.crcBytes[1] << 8);
			bitIndex = 0;
			while (bitIndex < 8) {
				if ((crc & 0x1) == 1) {
					crc = (crc >> 1) ^ 0x1021;
				} else {
					crc = crc >> 1;
				}
				bitIndex++;
			}
			this.crcBytes[0] = (0xFF & this.crc);
			this.crcBytes[1] = (0xFF00 & this.crc) >> 8;
			byteIndex++;
		}
	}
}
