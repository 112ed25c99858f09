/*
 * Encrypts and decrypts a byte array with the XXTEA block cipher, working on a copy of the input.
 * Data and key are read as big-endian 32-bit ints through IntBuffer views over ByteBuffers.
 * encrypt and decrypt share the same setup, key check and round count. decrypt undoes encrypt by
 * running the rounds in reverse order while counting the running sum down. Both return the new
 * copied array, never the caller's array.
 */
package com.brivaza.android.sdk.hs.wifi;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class Xxtea {
	public static byte[] encrypt(final byte[] values, final byte[] keys){
		final ByteBuffer in = ByteBuffer.wrap(values);
		final ByteBuffer key = ByteBuffer.wrap(keys);
		// The copy keeps the caller's array untouched; trailing bytes past the last whole int are
		// copied but never enciphered, because asIntBuffer only sees length / 4 ints.
		final byte[] aValues = new byte[in.limit() - in.position()];
		in.get(aValues);
		final ByteBuffer out = ByteBuffer.wrap(aValues);
		final IntBuffer lValues = out.asIntBuffer();
		final IntBuffer lKeys = key.asIntBuffer();
		// The key must yield exactly four ints, and data shorter than two ints (fewer than 8
		// bytes) comes back as an unchanged copy.
		if (lKeys.limit() != 4)
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		if (lValues.limit() < 2)
			return out.array();
		final int n = lValues.limit();
		// Short data gets more rounds: n = 2 gives 6 + 26 = 32 rounds, while n = 13 gives 6 + 4 =
		// 10.
		int rounds = 6 + (52 / lValues.limit());
		int sum = 0;
		int z = lValues.get(n - 1);
		int y;
		final int delta = 0x9e3779b9;
		int e;
		
		do {
			sum = sum + delta;
			// e chooses which key word pairs with each index through (i & 3) ^ e; overflow in sum
			// and in the mixing wraps modulo 2^32.
			e = (sum >>> 2) & 3;
			
			int i = 0;
            while (i < (n - 1)){
                y = lValues.get(i + 1);
                int n0 = lValues.get(i);
                n0 += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (lKeys.get((i & 3) ^ e) ^ z));
				lValues.put(i, n0);
                z = n0;
                i++;
            }
			
            // The last int wraps around and uses the first int as its right neighbour, with i now
            // equal to n - 1.
            y = lValues.get(0);
			int n0 = lValues.get(n - 1);
			n0 += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (lKeys.get((i & 3) ^ e) ^ z));
			lValues.put(i, n0);
			z = n0;
		} while (--rounds > 0);
		
		return out.array();
	}
	
	public static byte[] decrypt(final byte[] values, final byte[] keys){
		final ByteBuffer in = ByteBuffer.wrap(values);
		final ByteBuffer key = ByteBuffer.wrap(keys);
		final byte[] aValues = new byte[in.limit() - in.position()];
		in.get(aValues);
		final ByteBuffer out = ByteBuffer.wrap(aValues);
		final IntBuffer lValues = out.asIntBuffer();
		final IntBuffer lKeys = key.asIntBuffer();
		if (lKeys.limit() != 4)
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		if (lValues.limit() < 2)
			return out.array();
		final int n = lValues.limit();
		int rounds = 6 + (52 / lValues.limit());
		final int delta = 0x9e3779b9;
		// Starts from the sum that encrypt reached after its final round, so subtracting delta
		// once per round reaches zero after exactly rounds rounds and ends the loop.
		int sum = rounds * delta;
		int z = lValues.get(0);
		int y;
		int e;
		do {
			e = (sum >>> 2) & 3;
			
			int i = n - 1;
            // Walks from the last int down to index 1, the reverse of encrypt's order; z holds the
            // just-decrypted right neighbour and y the left one.
            while (i > 0){
                y = lValues.get(i - 1);
                int n0 = lValues.get(i);
				n0 -= (((z ^ sum) + (y ^ lKeys.get((i & 3) ^ e))) ^ ((y >>> 5) ^ (z << 2)) + ((z >>> 3) ^ (y << 4)));
				lValues.put(i, n0);
				z = n0;
                i--;
			}
			    
            // With i now 0, the first int is recovered using the last int as its left neighbour.
            y = lValues.get(n - 1);
			int n0 = lValues.get(0);
			n0 -= (((z ^ sum) + (lKeys.get((i & 3) ^ e) ^ y)) ^ ((y >>> 5) ^ (z << 2)) + ((z >>> 3) ^ (y << 4)));
			lValues.put(i, n0);
			z = n0;

			sum = sum - delta;
		} while (sum != 0);
		
		return out.array();
	}
}
