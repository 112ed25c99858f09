/*
 * Hashes a string with SHA-1 over its ISO-8859-1 bytes and returns the 20-byte digest as 40
 * lowercase hex characters; SHA1 does the hashing and convertToHex formats the bytes.
 */
package com.o12s.musiccare.Helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConnectionHelper {
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The high nibble is written first, then the low one on the second pass; two_halfs
            // ends the loop after two digits, so byte 0x3f yields "3f".
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if (0 <= halfbyte && halfbyte <= 9)
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        md.update(text.getBytes("iso-8859-1"));
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
}
