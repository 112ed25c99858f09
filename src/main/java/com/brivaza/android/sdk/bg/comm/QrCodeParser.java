package com.brivaza.android.sdk.bg.comm;

/**
 * Reads the bottle's QR code: two uppercase hex digits per byte. Any other text gives null.
 */
public final class QrCodeParser {

	public static byte[] parse(String qrCode) {
		if (qrCode == null || qrCode.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[qrCode.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = "0123456789ABCDEF".indexOf(qrCode.charAt(2 * i));
			int low = "0123456789ABCDEF".indexOf(qrCode.charAt(2 * i + 1));
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) (high << 4 | low);
		}
		return bytes;
	}
}
