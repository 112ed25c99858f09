/*
 * Encrypts a copy of a byte array with the XXTEA block transform, reading the data and the 16-byte
 * key as big-endian 32-bit words. Bytes past the last full word are copied through unchanged.
 * Input with fewer than two words comes back as an unchanged copy.
 */
package com.brivaza.android.sdk.bg.comm;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/** XXTEA 变换，密钥须为 128 位 */
public final class XxteaCipher {

	public static byte[] encrypt(byte[] data, byte[] key) {
		ByteBuffer dataBuffer = ByteBuffer.wrap(data);
		ByteBuffer keyBuffer = ByteBuffer.wrap(key);
		int position = dataBuffer.position();
		int limit = dataBuffer.limit();
		byte[] dst = new byte[limit - position];
		dataBuffer.get(dst);
		dataBuffer = ByteBuffer.wrap(dst);
		IntBuffer words = dataBuffer.asIntBuffer();
		IntBuffer keyWords = keyBuffer.asIntBuffer();
		if (keyWords.limit() != 4)
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		if (words.limit() >= 2) {
			int last = words.limit() - 1;
			// For example, 8 words give 6 + 52 / 8 = 12 rounds, while 2 words give 6 + 26 = 32
			// rounds.
			int rounds = 6 + 52 / words.limit();
			int z = words.get(last);
			int sum = 0;
			do {
				// sum += 0x9E3779B9
				sum -= 1640531527;
				// Bits 2 and 3 of sum select the key word offset for this round.
				int e = sum >>> 2 & 0x3;
				int p;
				for (p = 0; p < last; p++) {
					int y = words.get(p + 1);
					z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum)
							+ (z ^ keyWords.get(p & 0x3 ^ e)))
							+ words.get(p);
					words.put(p, z);
				}
				// After the loop p equals last, so this step mixes the last word with the first,
				// closing the ring.
				int y = words.get(0);
				z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum)
						+ (keyWords.get(e ^ p & 0x3) ^ z))
						+ words.get(last);
				words.put(p, z);
			} while (--rounds > 0);
		}
		// Returns the internal copy; the caller's array is not modified.
		return dataBuffer.array();
	}
}
