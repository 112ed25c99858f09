/*
 * Builds the short byte commands and framed packets sent to a BLE device, along with byte helpers
 * for joining, trimming, hex text and big-endian integers. Every command starts with frameHeader
 * and then one command byte; buildPacket adds a little-endian 16-bit index and two item bytes
 * before a data chunk. Subclasses implement onReceive and inherit the 16-byte key, nonce and
 * buffer arrays declared here. generateRandomKey fills randomKey and returns a new array with each
 * 4-byte word reversed.
 */
package com.brivaza.android.sdk.ble.manager;

import java.security.SecureRandom;
import java.util.List;

public abstract class CommandFrame
{
    private static String commandTag = "lpcbtCommand";
    private static boolean initialized = false;
    protected byte randomKey[] = new byte[16];
    protected byte sharedKey[] = new byte[16];
    protected byte sendNonce[] = new byte[16];
    protected byte recvNonce[] = new byte[16];
    protected byte authKey[] = new byte[16];
    protected byte authBuffer[] = new byte[16];
    protected byte seedBuffer[] = new byte[16];
    public byte frameHeader = -16;

    public CommandFrame()
    {
    }

    /**
     * Returns second itself, without copying, when first is null; otherwise second must be
     * non-null. Example: {1,2} and {3} give {1,2,3}.
     */
    public static byte[] concat(byte first[], byte second[])
    {
        if (first == null)
            return second;
        byte result[] = new byte[first.length + second.length];
        for (int i = 0; i < first.length; i++)
            result[i] = first[i];

        for (int j = 0; j < second.length; j++)
            result[j + first.length] = second[j];

        return result;
    }

    // Reverses the byte order inside each 4-byte word
    protected static byte[] reverseBlocks(byte data[])
    {
        // Reads only the first 16 bytes, so data needs at least 16. For example, bytes
        // 0,1,2,3,4,5,6,7,... become 3,2,1,0,7,6,5,4,...
        byte result[] = new byte[16];
        for (int i = 0; i < 4; i++)
        {
            result[i] = data[3 - i];
            result[i + 4] = data[7 - i];
            result[i + 8] = data[11 - i];
            result[i + 12] = data[15 - i];
        }

        return result;
    }

    public static byte[] dropFirstTwo(byte data[])
    {
        // Input shorter than 2 bytes throws NegativeArraySizeException; exactly 2 bytes gives an
        // empty array.
        byte result[] = new byte[-2 + data.length];
        for (int i = 0; i < result.length; i++)
            result[i] = data[i + 2];

        return result;
    }

    protected static byte[] dropFirstByte(byte data[])
    {
        // An empty input throws NegativeArraySizeException; one byte gives an empty array.
        byte result[] = new byte[-1 + data.length];
        int i = 0;
        while (i < result.length) 
        {
            result[i] = data[i + 1];
            i++;
        }
        return result;
    }

    public static String toHexString(byte data[])
    {
        String hex = "";
        for (int i = 0; i < data.length; i++)
        {
            // Masking with 255 turns a signed byte into 0..255, so -1 gives ff. Single digits are
            // padded, so 10 gives 0A.
            String digits = Integer.toHexString(255 & data[i]);
            if (digits.length() == 1)
                digits = (new StringBuilder(String.valueOf('0'))).append(digits).toString();
            hex = (new StringBuilder(String.valueOf(hex))).append(digits.toUpperCase()).toString();
        }

        return hex;
    }

    public static byte[] intToBytes4(int i)
    {
        byte result[] = new byte[4];
        for (int j = 0; j < 4; j++)
            result[j] = (byte)(i >> 24 - 8 * j);

        return result;
    }

    public static byte[] intToBytes2(int i)
    {
        byte result[] = new byte[2];
        // Keeps only the low 16 bits, big-endian: 0x12345 gives 0x23, 0x45.
        for (int j = 0; j < 2; j++)
            result[j] = (byte)(i >> 8 - 8 * j);

        return result;
    }

    public byte[] buildPacket(FirmwareData firmwareData, List list, int i)
    {
        // list and firmwareData.getItems() must both have an entry at i, and that item needs at
        // least two bytes.
        byte data[] = (byte[])list.get(i);
        byte item[] = (byte[])firmwareData.getItems().get(i);
        byte packet[] = new byte[6 + data.length];
        packet[0] = frameHeader;
        packet[1] = -45;
        // The index goes low byte first: i = 258 gives packet[2] = 2 and packet[3] = 1. Indexes
        // above 65535 lose their high bits.
        packet[3] = (byte)(0xff & i >> 8);
        packet[2] = (byte)(i & 0xff);
        packet[4] = item[0];
        packet[5] = item[1];
        for (int j = 0; j < data.length; j++)
            packet[j + 6] = data[j];

        return packet;
    }

    public byte[] buildPingCommand()
    {
        byte command[] = new byte[2];
        command[0] = frameHeader;
        command[1] = -48;
        return command;
    }

    public byte[] buildQueryCommand()
    {
        byte command[] = new byte[2];
        command[0] = frameHeader;
        command[1] = -47;
        return command;
    }

    public byte[] buildResetCommand()
    {
        byte command[] = new byte[2];
        command[0] = frameHeader;
        command[1] = -43;
        return command;
    }

    public byte[] buildSyncCommand()
    {
        // Bytes 2 to 5 stay zero.
        byte command[] = new byte[6];
        command[0] = frameHeader;
        command[1] = -42;
        return command;
    }

    public final byte[] generateRandomKey()
    {
        (new SecureRandom()).nextBytes(randomKey);
        // Negative bytes are negated, so key bytes end up in 0..127. The exception is -128, which
        // negates to 128 and casts back to -128. randomKey is overwritten on every call.
        for (int i = 0; i < 16; i++)
            if (randomKey[i] < 0)
                randomKey[i] = (byte)(0 - randomKey[i]);

        return reverseBlocks(randomKey);
    }

    public abstract void onReceive(byte data[]);

    public byte[] wrapFrame(byte data[])
    {
        byte frame[] = new byte[2 + data.length];
        frame[0] = frameHeader;
        frame[1] = -46;
        for (int i = 0; i < data.length; i++)
            frame[i + 2] = data[i];

        return frame;
    }
}
