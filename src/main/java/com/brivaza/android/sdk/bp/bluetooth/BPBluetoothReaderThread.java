/*
 * Reads bytes from a connected Bluetooth socket on its own thread, splits them into frames, and
 * hands each frame to observers. A frame's second byte gives its length minus 3, and its sixth
 * byte decides whether it goes to dataSubject, responseSubject or both. sendData writes outgoing
 * bytes to the same socket. When the stream fails or ends, several things happen: the device is
 * dropped from BPCommManager's connected map, response observers get an error, and a disconnect
 * broadcast goes out carrying the MAC without colons and the BP5 or BP7 type.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bp.observer_bp.ByteDataSubject;
import com.brivaza.android.sdk.bp.observer_bp.RawDataSubject;
import com.brivaza.android.sdk.device.DeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BPBluetoothReaderThread extends Thread {
	
	private byte command;
	private static boolean debugEnabled = true;
	private Intent disconnectIntent;
	
	public BPBluetoothReaderThread(Context context1,
			BluetoothDevice bluetoothdevice, BluetoothSocket bluetoothsocket)
			throws IOException {
		
		device = null;
		socket = null;
		inputStream = null;
		outputStream = null;
		running = true;
		bytesRead = 0;
		// Received bytes are kept here until each whole frame has arrived.
		readBuffer = new byte[258];
		device = bluetoothdevice;
		socket = bluetoothsocket;
		
		context = context1;

		// Opening the streams can throw IOException, which the constructor passes on to its
		// caller.
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		responseSubject =  new  RawDataSubject();
		dataSubject = new ByteDataSubject();
	}

	/**
	 * Formats each byte as two uppercase hex digits; for example, {0x0A, 0xFF} gives "0AFF".
	 */
	private static String bytesToHex(byte data[], int length) {
		
		String hex = "";
		for (int j = 0; j < length; j++) {
			String digits = Integer.toHexString(data[j] & 0xff);
			if (digits.length() == 1)
				digits = (new StringBuilder()).append('0').append(digits).toString();
			hex = (new StringBuilder()).append(hex).append(digits.toUpperCase())
					.toString();
		} 
		return hex;
	}

	// Copies the received bytes; a valid frame has at least 6 bytes and
	// its second byte holds the frame length minus 3.
	private static byte[] extractFrame(byte buffer[], int length) {
		
		// When called from run, the length is always an already checked frame length between 6 and
		// 258, so null is not returned there.
		if (length < 6 || length > buffer.length) {
			return null;
		}
		int j = 0;
		byte frame[] = new byte[length];
		for (j = 0; j < length; j++)
			frame[j] = buffer[j];

		if (frame.length < 6) {
			return null;
		}
		// frame[1] is read unsigned. A 10-byte frame needs frame[1] == 7, so the longest frame
		// is 258 bytes.
		if (frame.length != (frame[1] & 0xFF) + 3) {
			return null;
		} else {
			return frame;
		}
	}

	/**
	 * Closing the socket makes a blocked read in run throw IOException, which ends the loop
	 * through the disconnect path.
	 */
	public final void disconnect() {
		try {
			socket.close();
		} catch (IOException ioexception) {
		}
	}

	public final void sendData(byte data[]) {
		try {
			outputStream.write(data, 0, data.length);
			outputStream.flush();
			if (debugEnabled)
				bytesToHex(data, data.length);
		} catch (IOException ioexception) {
			// A failed write is only printed; the caller is not told.
			ioexception.printStackTrace();
		}
	}

	@Override
	public final void run() {
		boolean flag = !debugEnabled ;
		int pending = 0;

		for (; running;)
			try {

				flag = !debugEnabled ;
				// New bytes go after any pending partial frame. Pending is always below 258 here,
				// because a frame is at most 258 bytes and whole frames are removed before the
				// next read.
				bytesRead = inputStream.read(readBuffer, pending, readBuffer.length - pending);// blocks here.
				if (bytesRead < 0)
					throw new IOException("end of stream");
				if (debugEnabled)
					(new StringBuilder()).append("receive:").append(
							bytesToHex(readBuffer, bytesRead));
				
				pending += bytesRead;
				// Each whole frame, whose length is given by its second byte, is routed on its own.
				while (pending >= 2) {
				// A length under 6 cannot form a frame, so all buffered bytes are dropped.
				if ((readBuffer[1] & 0xFF) + 3 < 6) {
					pending = 0;
					break;
				}
				// The frame is incomplete, so the loop waits for more bytes.
				if ((readBuffer[1] & 0xFF) + 3 > pending)
					break;
				bytesRead = (readBuffer[1] & 0xFF) + 3;
				command = readBuffer[5];
				if (command == -5 || command == -3 || command == 33
						|| command == 32 || command == 36 || command == 64
						|| command == 65)
					dataSubject.notifyBytes((extractFrame(readBuffer, bytesRead)));
				else if (command == 48 || command == 58) {
					responseSubject.notifyBytes(extractFrame(readBuffer, bytesRead));
					dataSubject.notifyBytes(extractFrame(readBuffer, bytesRead));
				} else if (command == 50 || command == 62 || command == 60
						|| command == 61 || command == 54 || command == 56)
					responseSubject.notifyBytes((extractFrame(readBuffer, bytesRead)));
				else
					dataSubject.notifyBytes((extractFrame(readBuffer, bytesRead)));
				// For example, with pending 14 and byte 1 equal to 7, a 10-byte frame is routed,
				// the remaining 4 bytes move to the front and pending becomes 4.
				System.arraycopy(readBuffer, bytesRead, readBuffer, 0, pending - bytesRead);
				pending -= bytesRead;
				}
			} catch (IOException ioexception) {
				running = false;
				BPCommManager.mapBPDeviceConnected.remove(  device.getAddress().replace(":", "") );
				responseSubject.notifyError();
				disconnectIntent = new Intent(DeviceManager.MSG_DISCONNECT_DEVICE);
				disconnectIntent.putExtra("mac", device.getAddress().replace(":", ""));
				if (device.getName().contains("BP5")) {
					disconnectIntent.putExtra("type", "BP5");
				} else if (device.getName().contains("BP7")) {
					disconnectIntent.putExtra("type", "BP7");
				}
				context.sendBroadcast(disconnectIntent);
			}

	}
	private Context context;
	public BluetoothDevice device;
	public BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	public boolean running;

	private int bytesRead;
	private byte readBuffer[];
	public RawDataSubject responseSubject;
	public ByteDataSubject dataSubject;
}
