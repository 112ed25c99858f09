/*
 * Encrypts data with XXTEA under a 16-byte key. It works on a copy of the input, reading the bytes
 * as big-endian 32-bit words, and returns that copy.
 */
package com.brivaza.android.sdk.ble.manager;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaCipher
{

    public XxteaCipher()
    {
    }

    // XXTEA block rounds on a copy of the data with a 128-bit key
    public static byte[] xxteaEncrypt(byte data[], byte key[])
    {
        ByteBuffer dataBuffer = ByteBuffer.wrap(data);
        ByteBuffer keyBuffer = ByteBuffer.wrap(key);
        // The copy spans position to limit of a freshly wrapped buffer, which is the whole input.
        // Bytes after the last whole 4-byte word stay unchanged.
        byte copy[] = new byte[dataBuffer.limit() - dataBuffer.position()];
        dataBuffer.get(copy);
        ByteBuffer resultBuffer = ByteBuffer.wrap(copy);
        IntBuffer values = resultBuffer.asIntBuffer();
        IntBuffer keys = keyBuffer.asIntBuffer();
        // The key is checked by word count, so keys of 16 to 19 bytes pass and only the first 16
        // bytes are used.
        if (keys.limit() != 4)
            throw new IllegalArgumentException("XXTEA needs a 128-bits key");
        // Data shorter than 8 bytes is returned as an unchanged copy.
        if (values.limit() >= 2)
        {
            int n = values.limit();
            // More words mean fewer rounds: 4 words give 52/4 + 6 = 19 rounds.
            int rounds = 52 / values.limit() + 6;
            int last = n - 1;
            int z = values.get(last);
            int sum = 0;
            do
            {
                // sum changes once per round and, through e, chooses which key word each position
                // mixes in.
                sum -= 1640531527;
                int e = sum >>> 2 & 3;
                int p;
                for (p = 0; p < last; p++)
                {
                    int y = values.get(p + 1);
                    int current = values.get(p);
                    z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (z ^ keys.get(p & 3 ^ e))) + current;
                    values.put(p, z);
                }
                int y = values.get(0);
                int current = values.get(last);
                z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (keys.get(e ^ p & 3) ^ z)) + current;
                // After the loop, p equals last, so the final word is mixed using the first word
                // as its neighbour.
                values.put(p, z);
                rounds--;
            } while (rounds > 0);
        }
        return resultBuffer.array();
    }
}
