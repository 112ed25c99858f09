package com.brivaza.android.sdk.hs.bluetooth;

import com.brivaza.android.sdk.hs.wifi.HexUtil;
import com.brivaza.android.sdk.hs.wifi.Xxtea;

import java.security.SecureRandom;

/**
 * The device authentication of the HS4S (and of the HS5 on WiFi), as the BG5's: the host sends A6 FA and 16 random bytes, the
 * scale answers FB with its id and two 16-byte blocks, the host answers A6 FC with the second block
 * enciphered under the key made from the id, and the scale ends with FD (accepted) or FE. Blocks go
 * over the air with the bytes of each 4-byte word reversed.
 */
public abstract class AuthBase {

	/** The product key is not in the source; this is the placeholder its siblings hold. */
	private static final byte[] PRODUCT_KEY = new byte[16];

	private byte[] random = new byte[16];

	/**
	 * The product code that starts each frame's content: 0xA6 for the scales.
	 */
	protected byte getProductKey(String name) {
		return (byte) 0xA6;
	}

	/**
	 * [product, FA, 16 random bytes]; with positiveOnly each random byte is made non-negative, as
	 * the BG5 does.
	 */
	protected byte[] buildAuthRequest(boolean positiveOnly, byte product) {
		new SecureRandom().nextBytes(this.random);
		for (int i = 0; positiveOnly && i < 16; i++) {
			this.random[i] = (byte) Math.abs(this.random[i]);
		}
		return packet(product, (byte) 0xFA, HexUtil.transposeBlocks16(this.random));
	}

	/**
	 * The FB payload is id, block 2, block 3 (16 bytes each). Block 2 proves the scale knows the
	 * key: enciphered it must give back the random bytes. The answer is block 3 enciphered.
	 */
	protected byte[] buildAuthResponse(byte[] challenge, byte product) {
		byte[] id = new byte[16];
		byte[] second = new byte[16];
		byte[] third = new byte[16];
		System.arraycopy(challenge, 0, id, 0, 16);
		System.arraycopy(challenge, 16, second, 0, 16);
		System.arraycopy(challenge, 32, third, 0, 16);
		byte[] key = Xxtea.encrypt(HexUtil.transposeBlocks16(id), PRODUCT_KEY);
		boolean scaleKnowsKey = HexUtil.equals16(this.random,
				Xxtea.encrypt(HexUtil.transposeBlocks16(second), key), 0);
		byte[] answer = HexUtil.transposeBlocks16(Xxtea.encrypt(HexUtil.transposeBlocks16(third), key));
		// A scale that failed the check gets a wrong answer and refuses with FE.
		return packet(product, (byte) 0xFC, scaleKnowsKey ? answer : new byte[16]);
	}

	private static byte[] packet(byte product, byte command, byte[] block) {
		byte[] packet = new byte[18];
		packet[0] = product;
		packet[1] = command;
		System.arraycopy(block, 0, packet, 2, 16);
		return packet;
	}
}
