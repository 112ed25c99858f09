package com.brivaza.android.sdk.bg.audio;

/**
 * Converts between bytes, 4-bit symbols and tone frequencies in both directions.
 */
public final class NibbleCodec {
    private static boolean debug;

    static {
        debug = false;
    }

    private static String toHexString(byte[] bytes, int count) {
        String hexString;
        String result = "";
        int index = 0;
        while (index < count) {
            hexString = Integer.toHexString(bytes[index] & 255);
            if (hexString.length() == 1) {
                hexString = new StringBuilder(String.valueOf('0')).append(hexString).toString();
            }
            index++;
            result = new StringBuilder(String.valueOf(result)).append(hexString.toUpperCase()).toString();
        }
        return result;
    }

    // Splits bytes into nibbles framed by 17 and 18; a nibble equal to its predecessor becomes 16
    public static int[] encodeNibbles(byte[] bytes) {
        int[] nibbles = new int[((bytes.length * 2) + 2)];
        nibbles[0] = 17;
        int index = 0;
        int previous = -1;
        while (index < bytes.length) {
            nibbles[(index * 2) + 1] = (bytes[index] & 240) >>> 4;
            if (previous != 16 && previous == nibbles[(index * 2) + 1]) {
                nibbles[index * 2 + 1] = 16;
            }
            int high = nibbles[(index * 2) + 1];
            nibbles[(index * 2) + 2] = bytes[index] & 15;
            if (high != 16 && high == nibbles[index * 2 + 2]) {
                nibbles[(index * 2) + 2] = 16;
            }
            previous = nibbles[(index * 2) + 2];
            index++;
        }
        nibbles[bytes.length * 2 + 1] = 18;
        return nibbles;
    }

    /**
     * Transmit table for indexes 0 to 19; any other index yields 0. The receive bands in
     * frequencyToIndex are different values.
     */
    public static int[] indexToFrequency(int[] indices) {
        int i;
        int[] frequencies = new int[indices.length];
        for (i = 0; i < indices.length; i++) {
            if (indices[i] == 0) {
                frequencies[i] = 16600;
            }
            if (indices[i] == 1) {
                frequencies[i] = 13100;
            }
            if (indices[i] == 2) {
                frequencies[i] = 10900;
            }
            if (indices[i] == 3) {
                frequencies[i] = 9250;
            }
            if (indices[i] == 4) {
                frequencies[i] = 8050;
            }
            if (indices[i] == 5) {
                frequencies[i] = 7150;
            }
            if (indices[i] == 6) {
                frequencies[i] = 6400;
            }
            if (indices[i] == 7) {
                frequencies[i] = 5810;
            }
            if (indices[i] == 8) {
                frequencies[i] = 5310;
            }
            if (indices[i] == 9) {
                frequencies[i] = 4900;
            }
            if (indices[i] == 10) {
                frequencies[i] = 4550;
            }
            if (indices[i] == 11) {
                frequencies[i] = 4240;
            }
            if (indices[i] == 12) {
                frequencies[i] = 3970;
            }
            if (indices[i] == 13) {
                frequencies[i] = 3730;
            }
            if (indices[i] == 14) {
                frequencies[i] = 3520;
            }
            if (indices[i] == 15) {
                frequencies[i] = 3330;
            }
            if (indices[i] == 16) {
                frequencies[i] = 3165;
            }
            if (indices[i] == 17) {
                frequencies[i] = 3015;
            }
            if (indices[i] == 18) {
                frequencies[i] = 2875;
            }
            if (indices[i] == 19) {
                frequencies[i] = 1000;
            }
        }
        return frequencies;
    }

    /**
     * Only exact band values map. Anything else, including unused zero slots, gives index 0.
     */
    public static int[] frequencyToIndex(int[] frequencies) {
        int[] indices = new int[frequencies.length];
        for (int i = 0; i < frequencies.length; i++) {
            if (frequencies[i] == 8929) {
                indices[i] = 0;
            }
            if (frequencies[i] == 7813) {
                indices[i] = 1;
            }
            if (frequencies[i] == 6944) {
                indices[i] = 2;
            }
            if (frequencies[i] == 6250) {
                indices[i] = 3;
            }
            if (frequencies[i] == 5682) {
                indices[i] = 4;
            }
            if (frequencies[i] == 5208) {
                indices[i] = 5;
            }
            if (frequencies[i] == 4808) {
                indices[i] = 6;
            }
            if (frequencies[i] == 4464) {
                indices[i] = 7;
            }
            if (frequencies[i] == 4167) {
                indices[i] = 8;
            }
            if (frequencies[i] == 3676) {
                indices[i] = 9;
            }
            if (frequencies[i] == 3289) {
                indices[i] = 10;
            }
            if (frequencies[i] == 2841) {
                indices[i] = 11;
            }
            if (frequencies[i] == 2500) {
                indices[i] = 12;
            }
            if (frequencies[i] == 2155) {
                indices[i] = 13;
            }
            if (frequencies[i] == 1838) {
                indices[i] = 14;
            }
            if (frequencies[i] == 1524) {
                indices[i] = 15;
            }
            if (frequencies[i] == 1202) {
                indices[i] = 16;
            }
            if (frequencies[i] == 906) {
                indices[i] = 17;
            }
            if (frequencies[i] == 601) {
                indices[i] = 18;
            }
        }
        return indices;
    }

    // Rebuilds bytes from nibbles; 16 repeats the previous nibble
    public static byte[] decodeNibbles(int[] indices) {
        if (debug) {
            new StringBuilder("data length ").append(PitchCollector.count - 1);
        }
        int[] nibbles = new int[(PitchCollector.count + 1)];
        for (int i = 0; i < nibbles.length; i++) {
            nibbles[i] = indices[i];
        }
        int previous = -1;
        // Even count means whole bytes. Example: 17, 3, 16, 18 gives one byte, 0x33.
        if (nibbles.length % 2 == 0) {
            byte[] bytes = new byte[((nibbles.length - 2) / 2)];
            for (int position = 1; position < nibbles.length - 1; position += 2) {
                int high;
                if (nibbles[position] == 16) {
                    high = previous;
                } else {
                    high = nibbles[position];
                    previous = nibbles[position];
                }
                int next;
                if (nibbles[position + 1] == 16) {
                    next = previous;
                } else {
                    previous = nibbles[position + 1];
                    next = nibbles[position + 1];
                }
                // At this point previous holds the low nibble, and next carries it forward as the
                // predecessor of a following 16.
                bytes[(position - 1) / 2] = (byte) ((high * 16) + previous);
                previous = next;
            }
            return bytes;
        }
        // Odd count adds one byte for the unpaired nibble. Example: 17, 3, 18 gives 0x30.
        byte[] bytes = new byte[(((nibbles.length - 2) / 2) + 1)];
        for (int position = 1; position < nibbles.length - 1; position += 2) {
            int high;
            if (nibbles[position] == 16) {
                high = previous;
            } else {
                high = nibbles[position];
                previous = nibbles[position];
            }
            int next;
            if (position == nibbles.length - 2) {
                // Odd count: the last byte gets a zero low nibble
                next = previous;
                previous = 0;
            } else if (nibbles[position + 1] == 16) {
                next = previous;
            } else {
                previous = nibbles[position + 1];
                next = nibbles[position + 1];
            }
            bytes[(position - 1) / 2] = (byte) ((high * 16) + previous);
            previous = next;
        }
        if (debug) {
            toHexString(bytes, bytes.length);
        }
        return bytes;
    }
}
