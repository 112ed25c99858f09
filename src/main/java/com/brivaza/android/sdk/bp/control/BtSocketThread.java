/*
 * Runs a reader over a Bluetooth socket and gives a write path to the same socket. The constructor
 * takes the socket's streams. run reads each chunk of up to 258 bytes into a new buffer, publishes
 * it through readBuffer and readCount for pollers such as DeviceProtocol, and tells listener. A
 * read failure stops the loop and reports the device through notifyErr.
 */
package com.brivaza.android.sdk.bp.control;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BtSocketThread extends Thread {

	//socket的输入输出流
	private InputStream input;
	private OutputStream output;
	
	public BluetoothSocket socket;	//使用的socket
	public BluetoothDevice device;	//连接的设备
	public com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3_Raw listener;	//监听到readByte的回调
	
	public volatile byte[] readBuffer;	//存入读取到数据的buffer
	public volatile int readCount;		//读取到的数据byte数
	public boolean running;

	/**
	 * Getting either stream may throw IOException, which reaches the caller before listener and
	 * readBuffer are set.
	 */
	public BtSocketThread(BluetoothDevice device, BluetoothSocket socket) throws IOException
	{
		this.device = device;
		this.socket = socket;
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
		this.listener = new com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3_Raw();
		this.readBuffer = new byte[258];
		this.running = true;
	}
	
	//关闭输入输出流与socket
	public final void closeStreams()
	{
		// Each close has its own try, so a failing stream does not stop the socket from being
		// closed.
		try {
			input.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//通过输出流写入数据
	public final void write(byte[] buffer) {
		try 
		{
			// The whole array is written and flushed; an IOException is reported to listener for
			// this device instead of being thrown.
			output.write(buffer, 0, buffer.length);
			output.flush();
			
			String msg = "";
			for (int i = 0; i < buffer.length; i++)
			{
				String temp = Integer.toHexString(buffer[i] & 255);
				if (temp.length() == 1)
				{
					temp = '0' + temp;
				}
				msg += temp.toUpperCase();
			}
			
		} 
		catch (IOException e) 
		{
			listener.notifyErr(device);
			e.printStackTrace();
		}
	}
	//线程主体，通过输入流不停读取数据，回调给监听者
	@Override
	public final void run()
	{
		while (this.running) 
		{
			try 
			{
				// readCount is set before the listener is notified, so a poller that sees a
				// non-zero count finds those bytes in readBuffer. Each read fills a new buffer,
				// which is published before readCount.
				byte[] buffer = new byte[258];
				// At end of stream read returns -1, which is stored as the count; parseFrame
				// rejects it because it is below 5.
				int count = input.read(buffer);
				this.readBuffer = buffer;
				this.readCount = count;
				this.listener.notifyByte(buffer);
			} 
			catch (IOException e) 
			{
				// Clearing running makes the continue below recheck the loop condition, which ends
				// the thread.
				this.running = false;
				if(UsbAuthenticator.deviceName=="BP5")
				{
					UsbAuthenticator.devicesById.remove(this.device);
				}
				if(UsbAuthenticator.deviceName=="BP7")
				{
					UsbAuthenticator.devicesById.remove(this.device);
				}
				new StringBuilder("thread finished.error:").append(e.getMessage());
				listener.notifyErr(this.device);
				continue;
			}
		}
	}
}
