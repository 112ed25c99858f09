/*
 * Builds and sends command frames to the device over LPCBTService and decodes its replies. Frames
 * built here start with the header byte and a command byte and go out through CommandSender, while
 * frames from the superclass builders are sent as they are returned. onReceive parses each reply,
 * acknowledges it, and drives three multi-packet exchanges (history download, key exchange and
 * device information) using the buffers and flags below. Results go to PO3Control directly or
 * through small threads, and the state persists between calls, so each reply is read in light of
 * those before it.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.CommandSender;
import com.brivaza.android.sdk.ble.manager.FirmwareData;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.util.List;

public final class LpcbtCommandProtocol
  extends CommandFrame
{
  /**
   * First byte of every frame built here, also passed to sendAck with each acknowledgement.
   */
  private static byte header = -84;
  private static String TAG = "LPCBTCommandPO";
  /**
   * Set only by the three-argument constructor; every send and onReceive use it, so those need an
   * instance built that way.
   */
  private CommandSender sender;
  /**
   * Accumulates key-exchange payloads and is checked for exactly 48 bytes after the sequence 48
   * packet.
   */
  private byte[] keyBuffer;
  /**
   * True while a history block is being received, which lets later packets be matched by their
   * sequence byte alone.
   */
  private boolean historyActive = false;
  private boolean infoActive = false;
  /**
   * Sequence number expected for the next history packet; counts down by one per packet.
   */
  private int frameCounter;
  /**
   * Payload of the history block being assembled; null between blocks.
   */
  private byte[] historyBuffer;
  /**
   * Set by any command -5 reply, and enables the sequence 51 to 48 key packets.
   */
  private boolean keyExchange = false;
  private boolean pending = false;
  /**
   * Device-information bytes gathered across the sequence 34, 33 and 32 packets.
   */
  private byte[] infoBuffer;
  /**
   * Last parsed reply, which QueryDataThread reads when it runs.
   */
  byte[] received;
  PO3Control control;
  // 16-byte key that decrypts the first block of the key exchange
  private static byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  
  public LpcbtCommandProtocol() {}
  
  public LpcbtCommandProtocol(LPCBTService service, BluetoothDevice device, PO3Control control)
  {
    this.sender = new CommandSender(service, device, this);
    this.control = control;
  }
  
  /**
   * Acknowledges a reply by sending the given byte together with the frame header through
   * CommandSender.
   */
  private void sendAck(byte ack)
  {
    this.sender.sendAck(ack, header);
  }

  /**
   * Returns keyBuffer followed by data, so each call appends. A 14-byte buffer and 13 new bytes
   * give 27 bytes with the old ones first, and a null buffer counts as empty.
   */
  private byte[] prependHead(byte[] data)
  {
    if (this.keyBuffer == null) {
      this.keyBuffer = new byte[0];
    }
    byte[] result = new byte[data.length + this.keyBuffer.length];
    for (int i = 0; i < this.keyBuffer.length; i++) {
      result[i] = this.keyBuffer[i];
    }
    for (int j = 0; j < data.length; j++) {
      result[(j + this.keyBuffer.length)] = data[j];
    }
    return result;
  }
  
  /**
   * Frames the payload as header, -4, then the data, so a 3-byte payload becomes a 5-byte frame.
   */
  public final void sendDataFrame(byte[] data)
  {
    byte[] frame = new byte[data.length + 2];
    frame[0] = header;
    frame[1] = -4;
    for (int i = 2; i < frame.length; i++) {
      frame[i] = data[(i - 2)];
    }
    this.sender.sendMultiPacket(frame);
  }
  
  /**
   * Sends header, -94 and six values, each cut to its low eight bits, so 300 goes out as 44 and -1
   * as 0xFF.
   */
  public final void sendSettings(int value1, int value2, int value3, int value4, int value5, int value6)
  {
    byte[] frame = new byte[8];
    frame[0] = header;
    frame[1] = -94;
    frame[2] = ((byte)(value1 & 0xFF));
    frame[3] = ((byte)(value2 & 0xFF));
    frame[4] = ((byte)(value3 & 0xFF));
    frame[5] = ((byte)(value4 & 0xFF));
    frame[6] = ((byte)(value5 & 0xFF));
    frame[7] = ((byte)(value6 & 0xFF));
    this.sender.sendMultiPacket(frame);
  }
  
  /**
   * Sends header, -6 and the bytes from the superclass's generateRandomKey.
   */
  public final void sendRawFrame()
  {
    byte[] randomKey = super.generateRandomKey();
    byte[] frame = new byte[randomKey.length + 2];
    frame[0] = header;
    frame[1] = -6;
    for (int i = 2; i < frame.length; i++) {
      frame[i] = randomKey[(i - 2)];
    }
    this.sender.sendMultiPacket(frame);
  }
  
  /**
   * The overrides below keep the superclass framing, send the built frame and also return it to
   * the caller.
   */
  @Override
  public final byte[] wrapFrame(byte[] data)
  {
    byte[] frame = super.wrapFrame(data);
    this.sender.sendMultiPacket(frame);
    return frame;
  }

  /**
   * Unlike the other overrides, this sends with sendWindowed rather than sendMultiPacket.
   */
  @Override
  public final byte[] buildPacket(FirmwareData firmware, List blocks, int index)
  {
    byte[] packet = super.buildPacket(firmware, blocks, index);
    this.sender.sendWindowed(packet);
    return packet;
  }
  
  @Override
  public final byte[] buildQueryCommand()
  {
    byte[] frame = super.buildQueryCommand();
    this.sender.sendMultiPacket(frame);
    return frame;
  }
  
  @Override
  public final byte[] buildResetCommand()
  {
    byte[] frame = super.buildResetCommand();
    this.sender.sendMultiPacket(frame);
    return frame;
  }
  
  @Override
  public final byte[] buildPingCommand()
  {
    byte[] frame = super.buildPingCommand();
    this.sender.sendMultiPacket(frame);
    return frame;
  }

  @Override
  public final byte[] buildSyncCommand()
  {
    byte[] frame = super.buildSyncCommand();
    this.sender.sendMultiPacket(frame);
    return frame;
  }

  /**
   * Each request method below sends a two-byte frame: the header, then one command byte.
   */
  public final void requestStatus()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -95;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestVersion()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -84;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestSyncInfo()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -91;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestDeviceInfo()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -91;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestBattery()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -87;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestReset()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -83;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestSleep()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -86;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestHeartbeat()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -63;
    this.sender.sendMultiPacket(frame);
  }

  public final void requestAlarm()
  {
    byte[] frame = new byte[2];
    frame[0] = header;
    frame[1] = -88;
    this.sender.sendMultiPacket(frame);
  }
  
  /**
   * Replies run through a fixed series of command, length and sequence tests. Some matching
   * branches return, while the rest fall through, so later tests still run on the same packet.
   */
  @Override
  public final void onReceive(byte[] data)
  {
    this.received = null;
    this.received = this.sender.parseResponse(data);
    // A null or empty parse result is dropped without any acknowledgement.
    if ((this.received == null) || (this.received.length == 0)) {
      return;
    }
    
    // received[0] holds the frame sequence or status, received[1] the command code
    byte sequence = this.received[0];
    byte command;
    // A one-byte reply has no command byte, so command 0 is used and only the sequence-based
    // branches can match it.
    if (this.received.length == 1) {
      command = 0;
    } else {
      command = this.received[1];
    }
    if (command == -95 & this.received.length == 4)
    {
      sendAck((byte)-96);
      return;
    }
    if (command == -94 & this.received.length == 2) {
      sendAck((byte)-96);
    }
    if (command == -91 & this.received.length == 2) {
      sendAck((byte)-96);
    }
    // Command -90 is acknowledged and then echoed back to the device as a two-byte frame.
    if (command == -90 & this.received.length == 2)
    {
      sendAck((byte)-96);
      byte[] frame = new byte[2];
      frame[0] = header;
      frame[1] = -90;
      this.sender.sendMultiPacket(frame);
    }
    // A 15-byte real-time reply goes to the control straight from this callback, without a thread.
    if (command == -89 & this.received.length == 15)
    {
      sendAck((byte)-96);
      this.control.realTimeData(dropFirstTwo(this.received));
    }
    if (command == -88 & this.received.length == 2)
    {
      sendAck((byte)-96);
      new RealTimeEndThread(this).start();
    }
    if (command == -87 & this.received.length == 3)
    {
      sendAck((byte)-96);
      // startHistoryDatas gets the whole three-byte reply, not a trimmed copy.
      this.control.startHistoryDatas(this.received);
    }
    // Command -86 with sequence 0 only sets historyActive; the block's data starts with a -85
    // frame.
    if (command == -86 & sequence == 0)
    {
      sendAck((byte)-96);
      this.historyActive = true;
      return;
    }
    // Starts a history block. The sequence byte becomes frameCounter, and only its low four bits
    // go into the ack. For example, sequence 0x12 gives ack 0xA2, then packets 0x11 (ack 0xA1) and
    // 0x10 (ack 0xA0) follow, and low nibble 0 hands the buffer to the control and starts
    // LastHistoryThread.
    if (command == -85)
    {
      this.frameCounter = sequence;
      this.historyActive = true;
      sendAck((byte)(0xA0 + (0xF & this.frameCounter)));
      // If an earlier block is still buffered, it is delivered to the control before this one
      // replaces it.
      if ((this.historyBuffer == null) || (this.historyBuffer.length == 0))
      {
        this.historyBuffer = dropFirstTwo(this.received);
      }
      else
      {
        this.control.getHistoryDatas(this.historyBuffer);
        this.historyBuffer = dropFirstTwo(this.received);
      }
      // A block whose starting sequence already has low nibble 0 is finished at once.
      if ((0xF & this.frameCounter) == 0)
      {
        this.control.getHistoryDatas(this.historyBuffer);
        new LastHistoryThread(this).start();
        this.historyBuffer = null;
        this.historyActive = false;
      }
      this.frameCounter -= 1;
      return;
    }
    // This test comes before the later command tests, so while a block is active, any packet whose
    // first byte equals frameCounter is taken as history payload, whatever its second byte.
    if (this.historyActive && sequence == this.frameCounter)
    {
      int i = 0xF & this.frameCounter;
      sendAck((byte)(i + 160));
      // Continuation payload is taken with dropFirstByte, whereas the block's first packet used
      // dropFirstTwo.
      byte[] payload = dropFirstByte(this.received);
      this.historyBuffer = concat(this.historyBuffer, payload);
      if (i == 0)
      {
        this.control.getHistoryDatas(this.historyBuffer);
        new LastHistoryThread(this).start();
        this.historyBuffer = null;
        this.historyActive = false;
      }
      this.frameCounter -= 1;
      return;
    }
    // A packet numbered above the expected one, such as a resent packet already acknowledged, is
    // dropped without an ack: after 0x12 is acked, frameCounter is 0x11, so a repeated 0x12 is
    // ignored.
    if (this.historyActive && sequence > this.frameCounter) {
      return;
    }
    // Command -83 with sequence 0 clears all history state and ends the transfer through
    // EndHistoryThread.
    if (command == -83 & sequence == 0)
    {
      sendAck((byte)-96);
      this.historyBuffer = null;
      this.historyActive = false;
      this.frameCounter = 0;
      new EndHistoryThread(this).start();
      return;
    }
    if (command == -63 & this.received.length == 3)
    {
      sendAck((byte)-96);
      this.control.getBattery(dropFirstTwo(this.received));
    }
    if (command == -37 & this.received.length == 2) {
      sendAck((byte)-96);
    }
    if (command == -82 & this.received.length == 5) {
      sendAck((byte)-96);
    }
    if (command == -81 & this.received.length == 7) {
      sendAck((byte)-96);
    }
    // The flag is set before the sequence tests below, so the -5 packet itself can be the first
    // key packet if its sequence is 51.
    if (command == -5) {
      this.keyExchange = true;
    }
    // Key packets arrive as sequences 51, 50, 49 and 48 (0x33 to 0x30) and are acked 0xA3, 0xA2,
    // 0xA1 and 0xA0, the low four bits of the sequence. Sequence 51 restarts the buffer, and the
    // others append to it.
    if (this.keyExchange && sequence == 51)
    {
      sendAck((byte)-93);
      this.keyBuffer = new byte[0];
      // The first key packet is trimmed with dropFirstTwo and the later ones with dropFirstByte,
      // the same pattern the info exchange uses.
      this.keyBuffer = prependHead(dropFirstTwo(this.received));
    }
    if (this.keyExchange && sequence == 50)
    {
      sendAck((byte)-94);
      this.keyBuffer = prependHead(dropFirstByte(this.received));
    }
    if (this.keyExchange && sequence == 49)
    {
      sendAck((byte)-95);
      this.keyBuffer = prependHead(dropFirstByte(this.received));
    }
    if (this.keyExchange && sequence == 48)
    {
      sendAck((byte)-96);
      this.keyBuffer = prependHead(dropFirstByte(this.received));
      // The 48 collected bytes are split into three 16-byte parts: bytes 0 to 15, 16 to 31 and 32
      // to 47.
      if (this.keyBuffer.length == 48)
      {
        for (int j = 0; j < 16; j++)
        {
          this.authBuffer[j] = this.keyBuffer[j];
          this.sharedKey[j] = this.keyBuffer[(j + 16)];
          this.recvNonce[j] = this.keyBuffer[(j + 32)];
        }
        // The first part, after reverseBlocks, is encrypted with the static key field, and that
        // result keys the encryption of the other two parts. The last result, put through
        // reverseBlocks again, goes to DecipherThread.
        this.seedBuffer = XxteaCipher.xxteaEncrypt(reverseBlocks(this.authBuffer), key);
        this.sendNonce = XxteaCipher.xxteaEncrypt(reverseBlocks(this.sharedKey), this.seedBuffer);
        this.authKey = XxteaCipher.xxteaEncrypt(reverseBlocks(this.recvNonce), this.seedBuffer);
        byte[] decipheredKey = reverseBlocks(this.authKey);
        new DecipherThread(this, decipheredKey).start();
      }
    }
    if (command == -3 & this.received.length == 2)
    {
      sendAck((byte)-96);
      this.control.inden();
    }
    if (command == -2 & this.received.length == 2) {
      sendAck((byte)-96);
    }
    // Device information arrives as three packets, sequences 34, 33 and 32 (0x22, 0x21, 0x20), of
    // 15, 15 and 6 bytes, acked 0xA2, 0xA1 and 0xA0. The last one sends the assembled buffer to
    // queryInformation.
    if (command == -48 && this.received.length == 15 && sequence == 34)
    {
      sendAck((byte)-94);
      this.infoActive = true;
      this.infoBuffer = dropFirstTwo(this.received);
    }
    if (this.infoActive && this.received.length == 15 && sequence == 33)
    {
      sendAck((byte)-95);
      this.infoBuffer = concat(this.infoBuffer, dropFirstByte(this.received));
    }
    if (this.infoActive && this.received.length == 6 && sequence == 32)
    {
      sendAck((byte)-96);
      this.infoActive = false;
      this.infoBuffer = concat(this.infoBuffer, dropFirstByte(this.received));
      this.control.queryInformation(this.infoBuffer);
    }
    if (command == -47 && this.received.length == 3)
    {
      sendAck((byte)-96);
      return;
    }
    if (command == -46 && this.received.length == 2)
    {
      sendAck((byte)-96);
      // ReadyUpdateThread and QueryDataThread move these control calls off the receive callback.
      new ReadyUpdateThread(this).start();
      return;
    }
    if (command == -45 && this.received.length == 4)
    {
      sendAck((byte)-96);
      // QueryDataThread reads received when it runs, not when it is created, so it sees whatever
      // reply onReceive stored last.
      new QueryDataThread(this).start();
    }
  }
}
