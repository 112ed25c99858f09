/*
 * Static helpers for copying bytes, comparing and reordering 16-byte blocks, and producing
 * uppercase hex text.
 */
package com.brivaza.android.sdk.hs.wifi;

public final class HexUtil {
	static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F' };

	/**
	 * Copies source[0..5] into dest[2..7] and returns 8 whatever srcIndex, length and destIndex
	 * hold, so dest needs at least 8 bytes.
	 */
	public static int copyMacAddress(byte[] source, int srcIndex, int length, byte[] dest, int destIndex) {
		int i;
		for (i = 0; i < 6; i++) {
			dest[(i + 2)] = source[i];
		}
		return i + 2;
	}

	/**
	 * Always returns 8 uppercase digits. Nibbles are written from the right, and the unsigned
	 * shift ends the loop even for negatives: 255 gives 000000FF and -1 gives FFFFFFFF.
	 */
	public static String intToHex(int num) {
		String result = "";
		char[] hex = { '0', '0', '0', '0', '0', '0', '0', '0' };

		int index = 8;
		int i = num;
		do {
			hex[(--index)] = HEX_DIGITS[(i & 0xF)];
		} while ((i >>>= 4) != 0);
		for (int j = 0; j < hex.length; j++) {
			result = result + hex[j];
		}
		return result;
	}

	/**
	 * Converts the first offset bytes to two uppercase digits each, padding single digits, so
	 * {0x0A, (byte) 0xFF} with offset 2 gives 0AFF.
	 */
	public static String bytesToHex(byte[] segment, int offset) {
		String buffer = "";
		for (int i = 0; i < offset; i++) {
			String text = Integer.toHexString(segment[i] & 0xFF);
			if (text.length() == 1) {
				text = '0' + text;
			}
			buffer = buffer + text.toUpperCase();
		}
		return buffer;
	}

	/**
	 * Copies num bytes starting at index offset and formats them with bytesToHex.
	 */
	public static String bytesToHexRange(byte[] segment, int offset, int num) {
		byte[] middle = new byte[num];
		for (int i = offset; i < num + offset; i++) {
			middle[(i - offset)] = segment[i];
		}
		return bytesToHex(middle, num);
	}

	/**
	 * Compares only the first 16 bytes of both arrays, and offset is not read.
	 */
	public static boolean equals16(byte[] b1, byte[] b2, int offset) {
		for (int j = 0; j < 16; j++) {
			if (b1[j] != b2[j]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reverses byte order within each 4-byte group of the first 16 bytes, so 0,1,2,3 becomes
	 * 3,2,1,0.
	 */
	public static byte[] transposeBlocks16(byte[] b) {
		byte[] result = new byte[16];
		for (int i = 0; i < 4; i++) {
			result[i] = b[(3 - i)];
			result[(i + 4)] = b[(7 - i)];
			result[(i + 8)] = b[(11 - i)];
			result[(i + 12)] = b[(15 - i)];
		}
		return result;
	}
}
