/*
 * Receives UDP datagrams on WiFiCommManager's shared socket and routes each frame to one or more
 * notifiers by its type bytes. The static running flag works in reverse: the loop continues while
 * it is false, the constructor sets it false, and a null or closed socket sets it true to stop.
 * Each frame is trimmed to its declared length before dispatch.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.util.Log;

import com.brivaza.android.sdk.hs.dispatch.DataNotifier;
import com.brivaza.android.sdk.hs.dispatch.IdpsNotifier;
import com.brivaza.android.sdk.hs.dispatch.PacketNotifier;

import java.io.IOException;
import java.net.DatagramPacket;

public final class ReceiveThread extends Thread {
	public static boolean running = true;
	private boolean logEnabled = true;
	private String logTag = "ReceiveThread";

	byte[] buffer = new byte[256];
	byte[] lastPacket;
	public IdpsNotifier dataHandler = new IdpsNotifier();
	public PacketNotifier commandHandler = new PacketNotifier();
	public DataNotifier eventHandler = new DataNotifier();

	public ReceiveThread() {
		running = false;
	}

	private byte[] extractFrame(byte[] fullPacket) {
		// The frame size is byte 1 read unsigned plus 3, capped at the received array length, so
		// byte 1 = 0x10 gives a 19-byte frame.
		int optLen = (fullPacket[1] & 0xFF) + 3;
		if (optLen > fullPacket.length) {
			optLen = fullPacket.length;
		}
		byte[] result = new byte[optLen];
		if (logEnabled) {
			Log.i(logTag, "length:" + optLen);
		}
		for (int i = 0; i < optLen; i++)
			result[i] = fullPacket[i];
		return result;
	}

	@Override
	public void run() {
		if (logEnabled) {
			Log.i(logTag, "RecieveThread start");
		}
		while (!running) {
			DatagramPacket packageHolder = new DatagramPacket(buffer, buffer.length);
			try {
				// receive blocks until a datagram arrives. An IOException on a socket that is
				// still open just starts the next receive.
				WiFiCommManager.udpSocket.receive(packageHolder);
			} catch (IOException e) {
				e.printStackTrace();
				if (WiFiCommManager.udpSocket == null || WiFiCommManager.udpSocket.isClosed()) {
					running = true;
				}
				continue;
			} catch (NullPointerException e1) {
				// A null socket sets the stop flag but still falls through to the parse step,
				// whose socket check then skips dispatch.
				running = true;
			}
			try {
				lastPacket = new byte[256];
				lastPacket = packageHolder.getData();
				if (lastPacket != null) {
					if (WiFiCommManager.udpSocket != null) {
						byte[] frame = extractFrame(lastPacket);

						if (logEnabled) {
							Log.i(logTag, "receive thread" + HexUtil.bytesToHex(frame, frame.length));
						}

						// -124 is 0x84 in byte 1, and those frames go to dataHandler. Byte 5
						// values 53 to 57 go only to eventHandler, 66 goes to both eventHandler
						// and commandHandler, and the rest go to commandHandler, where UdpSender
						// listens.
						if (frame[1] == -124) {
							dataHandler.notifyIdps(frame);
						} else if ((frame.length > 5)
								&& ((frame[5] == 53) || (frame[5] == 54) || (frame[5] == 55) || (frame[5] == 56) || (frame[5] == 57))) {
							eventHandler.notifyData(frame);
						} else if ((frame.length > 5) && (frame[5] == 66)) {
							eventHandler.notifyData(frame);
							commandHandler.notifyPacket(frame);
						} else {
							commandHandler.notifyPacket(frame);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
