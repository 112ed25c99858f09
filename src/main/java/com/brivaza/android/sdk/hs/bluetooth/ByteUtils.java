/*
 * Helpers for the Bluetooth scale code: uppercase two-digit hex strings, a 16-bit big-endian
 * encoder, array concatenation, and a big-endian decoder that turns raw bytes into a weight in
 * tenths.
 */
package com.brivaza.android.sdk.hs.bluetooth;

/**
 * byte array 处理类
 *
 */
public final class ByteUtils {

    /**
     * HEX长度为1时在前面自动加0
     */
    public static String toHex(byte[] bytes) {
        String retString = "";
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xff makes negative bytes unsigned, so -1 becomes "ff" rather than a
            // sign-extended value. For example, 0x0a gives "a", which the padding below turns into
            // "0A".
            String hexString = Integer.toHexString(bytes[i] & 0x0ff);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            retString += hexString.toUpperCase();
        }
        return retString;
    }

    /**
     * Encodes only the first n bytes, and n must not exceed bytes.length.
     */
    public static String toHex(byte[] bytes, int n) {
        String retString = "";
        for (int i = 0; i < n; ++i) {
            String hexString = Integer.toHexString(bytes[i] & 0x0ff);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            retString += hexString.toUpperCase();
        }
        return retString;
    }

    /**
     * int 转 2 字节, 高位在前
     */
    public static byte[] intToBytes(int n) {
        // Keeps only the low 16 bits, high byte first. For example, 2024 (0x07E8) gives {0x07,
        // 0xE8}, and higher bits are dropped.
        byte[] bts = new byte[2];
        for (int i = 0; i < 2; ++i) {
            int off = (2 - 1 - i) * 8;
            bts[i] = (byte) (n >> off);
        }
        return bts;
    }

    /**
     * 合并byte数组
     */
    public static byte[] concat(byte[] bts1, byte[] bts2) {
        if (bts1 == null) {
            // When bts1 is null, the bts2 array itself is returned. This lets a caller grow an
            // accumulator that starts as null.
            return bts2;
        }
        byte[] retBts = new byte[bts1.length + bts2.length];
        for (int i = 0; i < bts1.length; ++i) {
            retBts[i] = bts1[i];
        }
        for (int i = 0; i < bts2.length; ++i) {
            retBts[bts1.length + i] = bts2[i];
        }
        return retBts;
    }

    /**
     * 字节数组(高位在前)转重量, 除以10
     */
    public static float bytesToWeight(byte[] bts) {
        int n = 0;
        for (int i = 0; i < bts.length; ++i) {
            // Reads the bytes as an unsigned big-endian integer. For example, {0x02, 0x9A} gives
            // 666, which is returned as 66.6. More than four bytes would overflow the int.
            n += (bts[i] & 0x0ff) << (((bts.length - i - 1)) * 8);
        }
        return  (float)(n / 10.0);
    }
}
