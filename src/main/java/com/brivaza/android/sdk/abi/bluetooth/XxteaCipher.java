/*
 * Encrypts with XXTEA on a copy of the input, so the caller's array is left unchanged.
 * ByteBuffer's default big-endian order turns the data and the key into 32-bit words.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaCipher {

    public static byte[] xxteaEncrypt(byte data[], byte key[]) {
        ByteBuffer dataBuffer = ByteBuffer.wrap(data);
        ByteBuffer keyBuffer = ByteBuffer.wrap(key);
        byte copy[] = new byte[dataBuffer.limit() - dataBuffer.position()];
        dataBuffer.get(copy);
        ByteBuffer copyBuffer = ByteBuffer.wrap(copy);
        IntBuffer words = copyBuffer.asIntBuffer();
        IntBuffer keyWords = keyBuffer.asIntBuffer();
        // The key must be exactly 16 bytes, and a longer or shorter key is rejected.
        if (keyWords.limit() != 4) {
            throw new IllegalArgumentException("XXTEA needs a 128-bits key");
        }
        // With fewer than 8 bytes of data, the copy comes back unencrypted; bytes beyond the last
        // full word are never touched.
        if (words.limit() >= 2) {
            int count = words.limit();
            // For 4 words this gives 52 / 4 + 6 = 19 rounds.
            int rounds = 52 / words.limit() + 6;
            int last = count - 1;
            int z = words.get(last);
            int sum = 0;
            do {
                // sum += 0x9E3779B9
                sum -= 1640531527;
                int shift = sum >>> 2 & 3;
                int p;
                int next;
                for (p = 0; p < last; p = next) {
                    next = p + 1;
                    int y = words.get(next);
                    int current = words.get(p);
                    z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
                            ^ (y ^ sum) + (z ^ keyWords.get(p & 3 ^ shift))) + current;
                    words.put(p, z);
                }
                int y = words.get(0);
                int current = words.get(last);
                z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)
                        ^ (y ^ sum) + (keyWords.get(shift ^ p & 3) ^ z)) + current;
                words.put(p, z);
            } while (--rounds > 0);
        }
        return copyBuffer.array();
    }
}
