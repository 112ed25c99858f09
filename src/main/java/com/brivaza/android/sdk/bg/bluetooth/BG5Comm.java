/*
 * Frames and exchanges command packets with the device over the ConnectedThread taken from
 * BG5Control. sendPacket wraps a command with a length, a sequence number and a checksum, writes
 * it, and polls the thread's shared bytesRead and readBuffer for a reply. It leaves the checked
 * reply body in payload, or null. sendRequest puts a two-byte header in front of the command
 * first, and buildMeasurement assembles a 126-byte packet from a hex string and the commands
 * blocks.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.bg.comm.ChecksumCalculator;

public final class BG5Comm
{
    private String tag = "BGBluetoothComm";
    private boolean debug = false;
    public ConnectedThread connection;
    public int responseLength = 0;
    /**
     * Static, so all instances share one counter; each frame carries its low byte.
     */
    public static int sequence = 0;
    /**
     * Set by an error reply in sendPacket; nothing in this class sets it back.
     */
    public boolean commError = false;
    public byte[] payload = null;
    public byte[] packet;

    /**
     * Compares the first 16 positions only, so both arrays need at least 16 bytes.
     */
    public static boolean sameBytes16(byte[] first, byte[] second, int length)
    {
    	for(int i=0;i<16;i++){
    		if(first[i]!=second[i]){
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Returns the first 122 bytes as ints in 0..255, so byte -1 becomes 255.
     */
    private static int[] toUnsignedInts(byte[] bytes, int length)
    {
        int[] values  = new int[122];
        for (int i = 0; i < 122; i++)
        {
          values[i] = bytes[i];
          if (values[i] < 0)
            values[i] = (256 + values[i]);
        }
     return values;
    }

    private static byte hexDigitValue(char digit)
    {
    	return (byte) "0123456789ABCDEF".indexOf(digit);
    }

    /**
     * Each pair of characters forms one byte, high digit first: "1F" gives 0x1F.
     */
    private byte[] hexToBytes(String hex)
    {
    	int i=hex.length();
    	byte[] bytes = new byte[i/2];
    	char[] chars = hex.toCharArray();
    	for(int j=0;j<i/2;j++){
    		bytes[j]= (byte) (hexDigitValue(chars[j*2]) << 4 | hexDigitValue(chars[j*2+1]));
    	}
    	return bytes;
    }

    /**
     * frame[1] counts the bytes from index 2 through the last body byte, so the body runs from
     * index 4 to frame[1]+1. With frame[1]=5 the body is bytes 4..6, and the frame needs a length
     * of at least 7.
     */
    public static byte[] extractPayload(byte[] frame)
    {
        int i = 0xFF & frame[1];
        byte[] data;
        if (i < 2 || i + 2 > frame.length)
        	data = null;
        else{
        	data = new byte[i-2];
        	for (int j = 4; j < i+2; j++)
        		data[j - 4] = frame[j];
        }
    return data;
    }

    /**
     * Reverses the byte order inside each 4-byte group: 00 01 02 03 becomes 03 02 01 00.
     */
    public static byte[] reverseBlocks16(byte[] bytes)
    {
    	byte[] reversed = new byte[16];
    	for(int i=0;i<4;i++){
    		reversed[i] = bytes[3-i];
    		reversed[i+4] = bytes[7-i];
    		reversed[i+8] = bytes[11-i];
    		reversed[i+12] = bytes[15-i];
    	}
    	return reversed;
    }

    private static String toHex(byte[] bytes)
    {
    	String str = "";
    	if(bytes!=null){
    		for(int i=0;i<bytes.length;i++){
    		String digits = Integer.toHexString(bytes[i] & 0xFF);
    			if (digits.length() == 1)
    					digits = '0' + digits;
    		str = str + digits.toUpperCase();
    		}
    	}
    	return str;
    }

    public BG5Comm(BG5Control control)
    {
    	this.connection = control.getmConnectedThread();
    }

    /**
     * Hex blocks copied into buildMeasurement: entry 1 fills bytes 13..29 (17 bytes), entry 2
     * fills bytes 34..105 (72 bytes), and the first byte of entry 3 goes to byte 116.
     */
    public String[] commands = { "01", "030168003C003C01F4025814015E3200A0", "032000320046005A006E0082009600AA00B400E60104011801400168017C0190019A04C604A8048B04700456043E0428041D03E803E803E803B303A3039D039903981027383D4E6F", "03", "0001" };
    

    public final void sendSyncCommand()
    {
    	// Written raw, without the header, sequence number or checksum that sendPacket adds.
    	byte[] command = hexToBytes("0D0A2B495353435F525F4545503A3031386130360D0A");
    	this.connection.write(command);
    }
    /**
     * Puts the header bytes 0xA2 0x25 in front of the command, sends it, waits 100 ms, then
     * returns true when the connection's read buffer is non-empty.
     */
    public final boolean sendRequest(byte[] command)
    {
        int j = command.length;
        byte[] request = new byte[j + 2];
        request[0] = -94;
        request[1] = 37;
        for (int k = 2; k < j + 2; k++)
        request[k] = command[(k - 2)];
        if (this.debug)
        {
          String logTag = this.tag;
          new StringBuilder("CODE").append(toHex(request));
        }
        sendPacket(request);
        SystemClock.sleep(100L);
        byte[] response = this.connection.readBuffer;
        if ((response.length != 0) && (response != null))
        {
          if (this.debug)
          {
            String logTag = this.tag;
          }
          return true;
        }
        return false;
      }

    public final byte[] buildMeasurement(String hex)
    {
        packet=new byte[126];
        byte[] data = hexToBytes(hex);
        packet[0] = data[0];
        packet[1] = data[1];
        packet[2] = data[2];
        packet[3] = data[3];
        packet[4] = data[4];
        packet[5] = data[5];
        packet[6] = 1;
        // Each of these bytes is multiplied by 0.1*1000/20, a factor of 5, then truncated and
        // stored big-endian: 100 gives 500 = 0x01F4, so packet[7]=0x01 and packet[8]=0xF4.
        double d1 = 0xFF & data[6];
        int k = (int)(d1 * 0.1D * 1000.0D / 20.0D);
        packet[7] = ((byte)((k & 0xFF00) >> 8));
        packet[8] = ((byte)(k & 0xFF));
        double d2 = 0xFF & data[7];
        int m = (int)(d2 * 0.1D * 1000.0D / 20.0D);
        packet[9] = ((byte)((m & 0xFF00) >> 8));
        packet[10] = ((byte)(m & 0xFF));
        double d3 = 0xFF & data[8];
        int n = (int)(d3 * 0.1D * 1000.0D / 20.0D);
        packet[11] = ((byte)((n & 0xFF00) >> 8));
        packet[12] = ((byte)(n & 0xFF));
        byte[] block1 = hexToBytes(this.commands[1]);
        for (int ii = 13; ii < 30; ii++)
      	  packet[ii] = block1[(ii - 13)];
        double d4 = 0xFF & data[9];
        int i = (int)(d4 * 0.1D * 1000.0D / 20.0D);

        packet[30] = ((byte)((i & 0xFF00) >> 8));
        packet[31] = ((byte)(i & 0xFF));
        packet[32] = data[10];
        packet[33] = data[11];
        byte[] block2 = hexToBytes(this.commands[2]);
        for (int id = 34; id < 106; id++)
        {
          packet[id] = block2[(id - 34)];
        }

        packet[106] = data[12];
        packet[107] = data[13];
        packet[108] = data[14];
        packet[109] = data[15];
        packet[110] = data[16];
        packet[111] = data[17];
        packet[112] = data[18];
        packet[113] = data[19];
        packet[114] = data[20];
        packet[115] = data[21];
        packet[116] = hexToBytes(this.commands[3])[0];
        packet[117] = data[22];
        packet[118] = data[23];
        // bytes 24 and 25 hold three packed fields of 7, 4 and 5 bits
        int high = (data[24] & 0xFE) >> 1;
        int middle = (data[24] & 0x1) * 8 + ((data[25] & 0xE0) >> 5);
        int low = data[25] & 0x1F;
        packet[119] = ((byte)high);
        packet[120] = ((byte)middle);
        packet[121] = ((byte)low);

        // The checksum covers bytes 0..121 as unsigned values and fills byte 122 (high) and byte
        // 123 (low).
        ChecksumCalculator checksumCalculator=new ChecksumCalculator(toUnsignedInts(packet, 122));
        int checksum = checksumCalculator.compute();
        packet[122] = ((byte)((checksum & 0xFF00) >> 8));
        packet[123] = ((byte)(checksum & 0xFF));
        packet[124] = 0;
        packet[125] = 1;
        return packet;
      }

    /**
     * An empty command sends nothing and leaves sequence unchanged. Up to three attempts are made.
     * An attempt that gets no bytes within about 500 ms of polling is repeated, and the first
     * attempt that gets any reply ends the loop.
     */
    public final void sendPacket(byte[] command)
    {
      if (command.length != 0)
      {
        int retry = 1;
        for (int j = 3; (j != 0) && (retry != 0); j--)
        {
          byte[] frame = new byte[5 + command.length];
          frame[0] = -80;
          frame[1] = ((byte)(2 + command.length));
          frame[2] = 0;
          frame[3] = ((byte)sequence);
          // The checksum is the low byte of the sum of frame bytes 2 onward, so command {0x01} at
          // sequence 0 gives the frame B0 03 00 00 01 01.
          int k = frame[2] + frame[3];
          for (int m = 0; m < command.length; m++)
          {
            frame[(4 + m)] = command[m];
            k += frame[(4 + m)];
          }
          frame[(4 + command.length)] = ((byte)(k & 0xFF));
          if (this.debug)
          {
            String logTag = this.tag;
          }
          this.connection.bytesRead = 0;
          this.connection.write(frame);
          this.responseLength = 0;
          boolean answered = false;
          for (int n = 500; n > 0; n--)
          {
            this.responseLength = this.connection.bytesRead;
            if (this.responseLength != 0)
            {
              answered = true;
              break;
            }
            SystemClock.sleep(1L);
          }
          // no answer in time: send the frame again
          if (!answered)
          {
            this.payload = null;
            continue;
          }
          byte[] response = this.connection.readBuffer;
          // A0, A0 and A2 at positions 0, 2 and 4 mark an error reply; payload keeps whatever it
          // held before.
          if ((response[0] == -96) && (response[2] == -96) && (response[4] == -94))
          {
            this.commError = true;
            this.responseLength = 0;
          }
          else
          {
            int length = this.responseLength;
            // A valid reply starts with A0, its byte 1 plus 3 equals the number of bytes read, and
            // its last byte equals the byte sum of positions 2 through length-2. For example, A0
            // 03 00 02 05 07 yields payload {05}.
            if ((response[0] == -96) && (response[1] + 3 == length) && (length >= 5) && (length <= response.length))
            {
              int size = length - 5;
              this.payload = new byte[size];
              byte sum = (byte)(response[2] + response[3]);
              for (int i = 0; i < size; i++)
              {
                this.payload[i] = response[(i + 4)];
                sum += this.payload[i] & 0xFF;
              }
              if (sum != response[(length - 1)])
                this.payload = null;
            }
            else
              this.payload = null;
          }
          retry = 0;
        }
        // Advances by 2 after every non-empty call, whether or not a reply was accepted.
        sequence = 2 + sequence;
      }
    }
}
