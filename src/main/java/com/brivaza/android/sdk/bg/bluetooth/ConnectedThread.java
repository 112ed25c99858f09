/*
 * Owns a Bluetooth socket's streams. write sends bytes, and run reads in a loop into the public
 * readBuffer and bytesRead fields that BG5Comm polls directly, then hands a copy of each chunk to
 * the packet listeners picked by its leading bytes. When a read fails or the stream ends, every
 * disconnect listener is told the device address and the socket is closed, which ends the thread.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.bg.listener.DisconnectListener;
import com.brivaza.android.sdk.bg.listener.DisconnectListenerList;
import com.brivaza.android.sdk.bg.listener.PacketListener;
import com.brivaza.android.sdk.bg.listener.PacketListenerList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public final class ConnectedThread extends Thread
{
  private static String tag = "ConnectedThread";
  private final InputStream input;
  private final OutputStream output;
  private final boolean cancelled = false;
  /**
   * Reused for every read and read directly by BG5Comm; its 256 bytes cap the size of one read.
   */
  public byte[] readBuffer;
  /**
   * Byte count of the latest read; BG5Comm zeroes it before a write and waits for it to become
   * non-zero.
   */
  public int bytesRead;
  public DisconnectListenerList disconnectObservers;
  public PacketListenerList dataObservers;
  public final BluetoothSocket socket;

  public ConnectedThread(BluetoothSocket bluetoothSocket)
  {
    this.readBuffer = new byte[256];
    this.socket = bluetoothSocket;
    // If getting a stream throws, the error is printed and any stream not yet obtained stays null.
    OutputStream outputStream = null;
    InputStream inputStream = null;
    try
    {
      inputStream = this.socket.getInputStream();
      outputStream = this.socket.getOutputStream();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    this.input = inputStream;
    this.output = outputStream;
    this.disconnectObservers = new DisconnectListenerList();
    this.dataObservers = new PacketListenerList();
  }

  public final void close()
  {
    try
    {
      this.socket.close();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Writes and flushes the whole array; an IOException is swallowed, so the caller gets no signal
   * of a failed write.
   */
  public final void write(byte[] data)
  {
    try
    {
      int i = data.length;
      this.output.write(data, 0, i);
      this.output.flush();
      return;
    }
    catch (IOException e)
    {
    }
  }

  @Override
  public final void run()
  {
    try
    {
    	  while(true){
    		  this.bytesRead = this.input.read(this.readBuffer);
    		  // read returns -1 at end of stream; throwing here sends that case down the same
    		  // disconnect path as a read error.
    		  if (this.bytesRead < 0)
    			  throw new IOException("stream closed");
    		  byte[] buffer = this.readBuffer;
    		  int j = this.bytesRead;
    		  // Listeners get this copy, so the next read cannot change what they hold.
    		  byte[] received = new byte[j];
    		    int k = 0;
    		    while (k < j)
    		    {
    		      received[k] = buffer[k];
    		      k++;
    		    }
    		    // data starting with "AT"
    		    if ((j >= 2) && (received[0] == 65) && (received[1] == 84))
    		    {
    		      Enumeration enumerationEE = this.dataObservers.listeners();
    		      while (enumerationEE.hasMoreElements())
    		        ((PacketListener)enumerationEE.nextElement()).msgEE(received);
    		    }
    		    // Checked separately from the "AT" test. Chunks with 7 in byte 1 are routed by
    		    // byte 5, and each case value written in hex names its listener method: 44 = 0x2C
    		    // goes to msg2C and 58 = 0x3A to msg3A. Other values are ignored.
    		    if ((j >= 6) && (received[1] == 7))
    		      switch (received[5])
    		      {
    		      case 44:
    		        Enumeration enumeration2C = this.dataObservers.listeners();
    		        while (enumeration2C.hasMoreElements())
    	              ((PacketListener)enumeration2C.nextElement()).msg2C(received);
    	            break; 
    		      case 51:
    		        Enumeration enumeration33 = this.dataObservers.listeners();
    		        while (enumeration33.hasMoreElements())
    	              ((PacketListener)enumeration33.nextElement()).msg33(received);
    	            break;
    		      case 52:
    		          Enumeration enumeration34 = this.dataObservers.listeners();
    		          while (enumeration34.hasMoreElements())
    	                ((PacketListener)enumeration34.nextElement()).msg34(received);
    	              break; 
    		      case 53:
    		        Enumeration enumeration35 = this.dataObservers.listeners();
    		        while (enumeration35.hasMoreElements())
    	              ((PacketListener)enumeration35.nextElement()).msg35(received);
    	            break;
    		      case 54:
    		        Enumeration enumeration36 = this.dataObservers.listeners();
    		        while (enumeration36.hasMoreElements())
    	              ((PacketListener)enumeration36.nextElement()).msg36(received);
    	            break;
    		      case 57:
    		        Enumeration enumeration39 = this.dataObservers.listeners();
    		        while (enumeration39.hasMoreElements())
    	              ((PacketListener)enumeration39.nextElement()).msg39(received);
    	            break;
    		      case 58:
    		        Enumeration enumeration3A = this.dataObservers.listeners();
    		        while (enumeration3A.hasMoreElements())
    	              ((PacketListener)enumeration3A.nextElement()).msg3A(received);
    	            break;
    		      }
    	  }
      }
      catch (IOException e)
      {
    	  DisconnectListenerList disconnectListenerList = this.disconnectObservers;
   	   BluetoothSocket bluetoothSocket = this.socket;
   	   BluetoothDevice device = bluetoothSocket.getRemoteDevice();
   	   String address = device.getAddress();
   	   // Colons are removed, so 00:11:22:33:44:55 is reported as 001122334455, along with the type
   	   // "BG5".
   	   String plainAddress = address.replace(":", "");
   	   for (Enumeration enumeration = disconnectListenerList.listeners(); enumeration.hasMoreElements(); ((DisconnectListener)enumeration.nextElement()).msgDisconnect(plainAddress, "BG5"));
   	   close();
      }
  }
}
