/*
 * Frames payloads, sends them on a BluetoothTransport and polls onBytes data for a reply, for a
 * second device model. Frames are 0xB0, a length byte, 0, the sequence, the payload and a sum over
 * bytes 2 onward. Replies must start with 0xA0 and match on length and sum. The static sequence is
 * shared by all instances and reset to 1 by each constructor. Each of the four send methods
 * advances it by 2.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.hs.listener.ByteListener;

public final class Hs5Protocol
  implements ByteListener
{
  private static int sequence;
  public BluetoothTransport connection;
  private boolean debug=true;
  private String logTag = "CommBluetoothForHS5";
  
  volatile byte[] receivedData = null;

  
  public Hs5Protocol(BluetoothTransport connector){
    this.connection = connector;
    this.connection.receiver.addListener(this);
    sequence=1;
  }
  
  public static String bytesToHex(byte[] data, int length) {
    String hex = "";
    for (int i = 0; ; i++) {
      if (i >= length)
        return hex;
      String digits = Integer.toHexString(0xFF & data[i]);
      if (digits.length() == 1)
        digits = '0' + digits;
      hex = hex + digits.toUpperCase();
    }
  }
  
  private static byte[] buildFrame(byte[] data)
  {
    // The frame is the payload plus five bytes, and frame[1] is payload length + 2. A 3-byte
    // payload gives an 8-byte frame with length byte 5. data must not be null.
    byte[] frame = new byte[5 + data.length];
    frame[0] = -80;
    frame[1] = (byte)(2 + data.length);
    frame[2] = 0;
    frame[3] = (byte)sequence;
    // The sum starts from bytes 2 and 3 and adds each payload byte as signed; its low 8 bits
    // become the last byte. Example: sequence 1 with payload {0x10} gives 0+1+16 = 17, stored as
    // 0x11.
    int i = frame[2] + frame[3];
    for (int j = 0; ; j++)
    {
      if (j >= data.length)
      {
        frame[(4 + data.length)] = (byte)i;
        return frame;
      }
      frame[(j + 4)] = data[j];
      i += frame[(j + 4)];
    }
  }
  
  private byte[] parseFrame(byte[] frame)
  {
    int i = frame.length;
    bytesToHex(frame, i);
    if (frame[0] != -96){
      return null;
    }
    // The length byte is read signed, so this only matches when frame[1] is between 0 and 127.
    if (i != 3 + frame[1]){
      return null;
    }
    int payloadLen=i-5;
    byte[] payload = new byte[payloadLen];
    // Received payload bytes are added as unsigned 0 to 255 values. Only the low 8 bits are
    // compared, so this equals a signed sum.
    byte checksum = (byte)(frame[2] + frame[3]);
    for (int j=0; ; j++){
	  if (j >= payloadLen) {
	      break;
	  }
      payload[j] = frame[(j + 4)];
      checksum += (0xFF & payload[j]);
    }
    if (checksum != frame[(i - 1)])
      return null;
    return payload;
  }
  
  /**
   * Builds a fixed six-byte acknowledgement: the fourth byte is number + 1 and the last byte is
   * the sum of bytes 2 to 4. Example: number 0 gives -96+1-87 = -182, stored as 0x4A. It is sent
   * once, with no wait.
   */
  public final void sendAck(int number)
  {
    byte[] ack = new byte[6];
    ack[0] = -80;
    ack[1] = 3;
    ack[2] = -96;
    ack[3] = (byte)(1 + number);
    ack[4] = -87;
    ack[5] = (byte)(ack[2] + ack[3] + ack[4]);
    if (debug){
        String hex = bytesToHex(ack, ack.length);
        String tag = this.logTag;
        new StringBuilder("send ack ").append(hex);
      }
    this.connection.send(ack);
    sequence = 2 + sequence;
  }
  
  @Override
  public final void onBytes(byte[] data){
    if (debug){
        String hex = bytesToHex(data, data.length);
        String tag = this.logTag;
        new StringBuilder("接收到：").append(hex);
    }
    this.receivedData=data;
  }
  
  /**
   * Runs the same loop as the other protocol class: up to three sends, each followed by about 500
   * one-millisecond polls. Returns the first payload parseFrame accepts, or null. The sequence
   * moves on by 2 only at exit, so every try carries the same sequence.
   */
  public final byte[] sendWithRetry(byte[] data)
  {
    byte[] frame = buildFrame(data);
    this.receivedData = null;
    byte[] response = null;
    int retries = 3;
    while(true){
      if (retries == 0)
      {
        sequence = sequence + 2;
        return response;
      }
      retries--;

      if (debug){
        String hex = bytesToHex(frame, frame.length);
        String tag = this.logTag;
        new StringBuilder("send ").append(hex);
      }

      // The sequence is unchanged between tries, so this rebuilt frame has the same bytes as frame
      // above.
      this.connection.send(buildFrame(data));
      int waitTime = 500;

      do
      {
          if (waitTime <= 0){
            break;
          }
          waitTime--;

          if (this.receivedData != null){
	          response = parseFrame(this.receivedData);
	          if (response != null){
	            retries = 0;
	            break;
	          }
          }

          SystemClock.sleep(1L);
      }while(true);

    }
    
  }
  
  /**
   * Sends data exactly as given, with no header or checksum, and still advances the sequence by 2.
   */
  public final void sendRaw(byte[] data)
  {
    if (debug){
        String hex = bytesToHex(data, data.length);
        String tag = this.logTag;
        new StringBuilder("send ").append(hex);
      }
    this.connection.send(data);
    sequence = 2 + sequence;
  }
  
  /**
   * Sends one framed payload without waiting for any reply.
   */
  public final void sendFramed(byte[] data)
  {
    byte[] frame = buildFrame(data);
    if (this.debug){
        String hex = bytesToHex(frame, frame.length);
        String tag = this.logTag;
        new StringBuilder("send ").append(hex);
      }
    this.connection.send(frame);
    sequence = 2 + sequence;
  }
}
