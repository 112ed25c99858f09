/*
 * Encrypts a copy of a byte array with XXTEA, reading both data and key as big-endian 32-bit
 * words.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaCipher {
	
	public XxteaCipher() {
		
	}
	
	public static byte[] encrypt(byte data[], byte key[]) {
		ByteBuffer bytebuffer = ByteBuffer.wrap(data);
		ByteBuffer keyBuffer = ByteBuffer.wrap(key);
		// Only the remaining bytes are copied, so the caller's array is read but not changed.
		byte copy[] = new byte[bytebuffer.limit() - bytebuffer.position()];
		bytebuffer.get(copy);
		ByteBuffer dataBuffer = ByteBuffer.wrap(copy);
		IntBuffer intbuffer = dataBuffer.asIntBuffer();
		IntBuffer keyInts = keyBuffer.asIntBuffer();
		// The key must give exactly four ints, which means 16 to 19 bytes.
		if (keyInts.limit() != 4)
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		// With fewer than 8 bytes the copy is returned unencrypted; bytes past the last whole word
		// are left unchanged.
		if (intbuffer.limit() >= 2) {
			int n = intbuffer.limit();
			// For example, 2 words give 32 rounds and 4 words give 19.
			int rounds = 52 / intbuffer.limit() + 6;
			int last = n - 1;
			int z = intbuffer.get(last);
			int sum = 0;
			do {
				// adds the XXTEA delta 0x9e3779b9
				sum -= 1640531527;
				int e = sum >>> 2 & 3;
				int p;
				for (p = 0; p < last; p++) {
					int y = intbuffer.get(p + 1);
					int v = intbuffer.get(p);
					z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
							^ (y ^ sum) + (z ^ keyInts.get(p & 3 ^ e))) + v;
					intbuffer.put(p, z);
				}

				int y = intbuffer.get(0);
				int v = intbuffer.get(last);
				z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
						^ (y ^ sum) + (keyInts.get(e ^ p & 3) ^ z)) + v;
				intbuffer.put(p, z);
			} while (--rounds > 0);
		}
		return dataBuffer.array();
	}
	
}
