/*
 * Encrypts a byte array with the XXTEA scheme named in the key check, treating data and key as
 * big-endian 32-bit words. The data is copied first and the encrypted copy is returned.
 */
package com.brivaza.android.sdk.bp.control;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class XxteaCipher
{
  public static byte[] encrypt(byte[] data, byte[] keyBytes)
  {
    ByteBuffer byteBuffer_data = ByteBuffer.wrap(data);
    ByteBuffer byteBuffer_key = ByteBuffer.wrap(keyBytes);
    // The bytes from the current position to the limit are copied, so the caller's array is left
    // unchanged; a tail of 1 to 3 bytes past the last whole word is copied but not encrypted.
    byte[] array_data = new byte[byteBuffer_data.limit() - byteBuffer_data.position()];
    byteBuffer_data.get(array_data);
    byteBuffer_data = ByteBuffer.wrap(array_data);
    IntBuffer intBuffer_data = byteBuffer_data.asIntBuffer();
    IntBuffer intBuffer_key = byteBuffer_key.asIntBuffer();
    //key值
    IntBuffer key = intBuffer_key;
    // The key must give exactly four ints, so it must be 16 to 19 bytes long; any extra 1 to 3
    // bytes are ignored.
    if (key.limit() != 4) 
    {
    	throw new IllegalArgumentException("XXTEA needs a 128-bits key");
    }
    // With fewer than two words (under 8 bytes) the copy is returned unencrypted.
    if (intBuffer_data.limit() >= 2)
    {
    	int y;
        int z;
        int sum;
        // Integer division: 4 words give 6 + 52 / 4 = 19 rounds, and 3 words give 6 + 17 = 23.
        int rounds = 6 + 52 / intBuffer_data.limit();
        sum = 0;
        z = intBuffer_data.get(intBuffer_data.limit() - 1);
        do
        {
        	int delta = 0x9e3779b9;
      	
        	sum += delta;
        	int e = sum >>> 2 & 3;
        	int p;
        	// Each word is changed using the next word y, the previous result z, sum and the key
        	// word chosen by (p & 3) ^ e; the last word wraps around to word 0.
        	for (p = 0; p < (intBuffer_data.limit() - 1); p++)
        	{
        		y = intBuffer_data.get(p + 1);
        		z = intBuffer_data.get(p) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key.get(p & 3 ^ e) ^ z));
        		intBuffer_data.put(p, z);
        	}
        	y = intBuffer_data.get(0); 
        	z = intBuffer_data.get(intBuffer_data.limit() - 1) + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (key.get(p & 3 ^ e) ^ z));
        	intBuffer_data.put(intBuffer_data.limit() - 1, z);
            rounds--;
        }while (rounds > 0);
    }
    //data值
    return byteBuffer_data.array();
  }
}
