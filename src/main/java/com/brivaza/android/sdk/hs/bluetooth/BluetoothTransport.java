package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.hs.listener.ByteNotifier;
import com.brivaza.android.sdk.hs.listener.ErrorNotifier;
import com.brivaza.android.sdk.hs.listener.InitiativeNotifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The socket link of an HS3 or HS5 scale (Hs3Protocol and Hs5Protocol also name it
 * BluetoothConnector). It reads whole frames [A0, L, L bytes, sum] on its own thread: the scale's
 * acknowledgements go to receiver, where the protocol waits for its reply, and everything the
 * scale sends on its own goes to msgDispatcher, where the control listens. When the link breaks,
 * errorNotifier tells its listeners.
 */
public class BluetoothTransport extends Thread {

	public BluetoothDevice device;
	private BluetoothSocket socket;
	private InputStream input;
	private OutputStream output;
	public ByteNotifier receiver = new ByteNotifier();
	public InitiativeNotifier msgDispatcher = new InitiativeNotifier();
	public ErrorNotifier errorNotifier = new ErrorNotifier();

	public BluetoothTransport(BluetoothDevice device, BluetoothSocket socket) throws IOException {
		this.device = device;
		this.socket = socket;
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
	}

	/**
	 * An acknowledgement is a 6-byte frame: HS3 [A0, 03, A6, FF, seq, sum], HS5 [A0, 03, A0, seq,
	 * A9, sum]. HS3 also pushes 6-byte frames (0x32, 0x33), told apart by byte 3.
	 */
	static boolean isReply(byte[] frame) {
		if (frame[2] == (byte) 0xA6) {
			return frame[3] == (byte) 0xFF;
		}
		return frame.length == 6;
	}

	@Override
	public void run() {
		byte[] pending = new byte[0];
		byte[] buffer = new byte[256];
		try {
			while (true) {
				int count = input.read(buffer);
				if (count < 0) {
					throw new IOException("Bluetooth input stream closed");
				}
				pending = ByteUtils.concat(pending, Arrays.copyOf(buffer, count));
				while (true) {
					// Bytes before a frame header are dropped; a frame split across reads waits.
					while (pending.length > 0 && pending[0] != (byte) 0xA0) {
						pending = Arrays.copyOfRange(pending, 1, pending.length);
					}
					if (pending.length < 2 || pending.length < (pending[1] & 0xFF) + 3) {
						break;
					}
					byte[] frame = Arrays.copyOf(pending, (pending[1] & 0xFF) + 3);
					pending = Arrays.copyOfRange(pending, frame.length, pending.length);
					if (frame.length < 6) {
						continue;
					}
					if (isReply(frame)) {
						receiver.notifyBytes(frame);
					} else {
						msgDispatcher.notifyInitiative(frame);
					}
				}
			}
		} catch (IOException e) {
			disconnect();
			errorNotifier.notifyMsgErr(device);
		}
	}

	/**
	 * Write failures are left to the reader, which sees the broken link.
	 */
	public void send(byte[] data) {
		try {
			output.write(data);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
