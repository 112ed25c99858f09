/*
 * Builds command frames and sends them as UDP datagrams to one host on port 10000 through
 * WiFiCommManager's shared socket. The constructor registers this sender with the receive thread's
 * commandHandler, and onReceive stores each incoming frame in response. sendWithRetry clears
 * response, sends, polls it for about two seconds per attempt, and validates any reply with
 * parseResponse. sendOnce and sendBroadcast send without waiting. The static sequence is shared by
 * every instance: each construction resets it to 1, and each frame built advances it by 2.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.brivaza.android.sdk.hs.dispatch.PacketListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class UdpSender implements PacketListener {
	private boolean logEnabled;
	private String logTag;
	private String host;
	/**
	 * The host is resolved again on every send. If resolution fails, the previous address stays,
	 * which is null on first use.
	 */
	InetAddress targetAddress;
	int ipAddress;
	/**
	 * Holds the bytes of the MAC address text from getMacAddress, not six raw octets. buildPacket
	 * copies its first six bytes into each frame.
	 */
	byte[] macAddress;
	public static int sequence;

	/**
	 * The last frame delivered by onReceive. The receive thread writes it and the send methods
	 * poll it.
	 */
	public byte[] response;

	public UdpSender(WifiManager wifiManager, String host) {
		this.logEnabled = true;
		this.logTag = "CommWiFi";
		this.response = null;
		sequence = 1;
		this.host = host;
		macAddress = wifiManager.getConnectionInfo().getMacAddress().getBytes();
		ipAddress = wifiManager.getConnectionInfo().getIpAddress();
		// WiFiCommManager.receiveThread must already exist, or this line throws.
		WiFiCommManager.receiveThread.commandHandler.addListener(this);
	}

	@Override
	public void onReceive(byte[] packet) {
		if (logEnabled) {
			Log.i(logTag, "收到：" + HexUtil.bytesToHex(packet, packet.length));
		}
		this.response = packet;
	}

	/**
	 * 解析设备收到的反馈 验证数据的合法性，返回数据
	 * 
	 * @param receivedPacket
	 *            收到的数据
	 * @param cmdByte
	 *            0x52 或者 0xfa 是数据包中的字节 ，依据这个来验证返回的数据
	 */
	private byte[] parseResponse(byte[] receivedPacket, byte cmdByte) {
		// A valid frame has at least 11 bytes, starts with 0xA0, and its byte 1 equals total
		// length minus 3. Byte 1 is read unsigned, as ReceiveThread reads it: a reply of offline
		// records may be longer than 130 bytes.
		int num = receivedPacket.length;
		int packageLength;
		int dataLength;
		byte[] data;
		if (num < 11) {
			if (logEnabled) {
				Log.w(logTag, " Package length error : " + num);
			}
			return null;
		}
		int packageHead = receivedPacket[0] & 0xFF;
		if (packageHead != 0xA0) {
			if (logEnabled) {
				Log.w(logTag, " Package format error");
			}
			return null;
		}
		packageLength = receivedPacket[1] & 0xFF;

		// For example, a 19-byte reply must carry 16 in byte 1.
		if (packageLength + 3 != num) {
			if (logEnabled) {
				Log.w(logTag, " Package length error : " + packageLength);
			}
			return null;
		}

		// Byte 5 must echo the expected command, except that 0xFA accepts 0xFB or 0xEF and 0xFC
		// expects 0xFD. Any other cmdByte passes without a check.
		switch (cmdByte) {
		case 0x41:
			if (receivedPacket[5] != 0x41) {
				return null;
			}
			break;
		case 0x42:
			if (receivedPacket[5] != 0x42) {
				return null;
			}
			break;
		case 0x51:
			if (receivedPacket[5] != 0x51) {
				return null;
			}
			break;
		case 0x52:
			if (receivedPacket[5] != 0x52) {
				return null;
			}
			break;
		case 0x53:
			if (receivedPacket[5] != 0x53) {
				return null;
			}
			break;
		case (byte) 0xfa:
			if (!(receivedPacket[5] == (byte) 0xfb || receivedPacket[5] == (byte) 0xef)) {
				return null;
			}
			break;
		case (byte) 0xfc:
			if (receivedPacket[5] != (byte) 0xfd) {
				return null;
			}
			break;
		case 0x31:
			if (receivedPacket[5] != 0x31) {
				return null;
			}
			break;
		case 0x32:
			if (receivedPacket[5] != 0x32) {
				return null;
			}
			break;
		case 0x33:
			if (receivedPacket[5] != 0x33) {
				return null;
			}
			break;
		case 0x59:
			if (receivedPacket[5] != 0x59) {
				return null;
			}
			break;
		case 0x5a:
			if (receivedPacket[5] != 0x5a) {
				return null;
			}
			break;
		}
		// Returns num - 11 bytes starting at index 4, so a 19-byte reply yields bytes 4 through
		// 11.
		dataLength = num - 11;
		data = new byte[dataLength];
		for (int i = 0; i < dataLength; i++) {
			data[i] = receivedPacket[i + 4];
		}
		if (logEnabled) {
			Log.i(logTag, "return msg:" + HexUtil.bytesToHex(data, data.length));
		}
		return data;
	}

	/**
	 * 构建命令帧：0xB0 + 长度 + 命令字 + 序号 + 数据区 + MAC地址 + 校验字节（命令字+序号+数据区+MAC地址累加）
	 */
	private byte[] buildPacket(byte commandByte, byte[] data) {
		byte[] commandPacket = new byte[11 + data.length];
		commandPacket[0] = (byte) 0xB0;
		// Byte 1 counts every byte after the first three. For example, 2 data bytes give 10 here
		// and a 13-byte frame, which fits the length rule in parseResponse.
		commandPacket[1] = (byte) (data.length + 8);
		commandPacket[2] = commandByte;
		commandPacket[3] = (byte) sequence;
		// The signed bytes are summed into an int and only the low 8 bits are kept, which equals
		// the unsigned byte sum modulo 256.
		int checksum = commandPacket[2] + commandPacket[3];
		for (int i = 0; i < data.length; i++) {
			commandPacket[i + 4] = data[i];
			checksum += commandPacket[i + 4];
		}
		// The six slots after the data take macAddress[0..5], and each is added to the checksum.
		for (int i = 4 + data.length; i < 10 + data.length; i++) {
			commandPacket[i] = macAddress[i - 4 - data.length];
			checksum += commandPacket[i];
		}
		commandPacket[10 + data.length] = (byte) checksum;
		// Starting from 1, a step of 2 keeps sequence odd, and the byte cast above wraps it after
		// 255.
		sequence += 2;

		return commandPacket;
	}

	/**
	 * 发送命令帧并等待设备响应，最多发送5次，每次等待约2秒
	 * 
	 * @param command
	 *            未使用
	 * @param data
	 *            传送的数据
	 * @return 解析后的数据，失败返回 null
	 */
	public byte[] sendWithRetry(byte command, byte[] data) {
		// Allows up to five attempts, each with its own wait.
		int msgSend = 5;
		DatagramPacket packet = null;
		byte[] body = null;
		// The command byte is always 0, whatever command holds.
		byte[] commandPacket = buildPacket((byte) 0, data);
		int i = commandPacket.length;
		try {
			try {
				if (WiFiCommManager.udpSocket != null) {
					WiFiCommManager.udpSocket.setBroadcast(true);
					targetAddress = InetAddress.getByName(host);
					if (logEnabled) {
						Log.i(logTag, "targetAddress----" + targetAddress);
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			// The packet is built once and the same bytes are resent on each attempt, so every
			// retry carries the same sequence number.
			packet = new DatagramPacket(commandPacket, i, targetAddress, 10000);

			while (msgSend-- > 0) {
				if (WiFiCommManager.udpSocket != null) {
					if (logEnabled) {
						Log.i(logTag, "msg sent:" + HexUtil.bytesToHex(packet.getData(), packet.getData().length));
					}
					// response is cleared before each send so that a reply left over from earlier
					// is not taken as this one.
					response = null;
					WiFiCommManager.udpSocket.send(packet);
				}
				// The loop sleeps 1 ms up to 2000 times, so one attempt waits about two seconds or
				// longer. A reply sets timeout to 0, which ends the loop early.
				int timeout = 2000;
				while (timeout-- > 0) {
					if (response != null) {
						timeout = 0;
					}
					SystemClock.sleep(1);
				}
				if (response != null) {
					if (logEnabled) {
						Log.i(logTag, "msg return:" + HexUtil.bytesToHex(response, response.length));
					}
					// 解析返回的数据
					try {
						// commandPacket[5] is data[1] when data has at least 2 bytes. With shorter
						// data, that index falls inside the MAC bytes.
						body = parseResponse(response, commandPacket[5]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A reply that fails validation uses up the attempt. A valid reply sets
					// msgSend to 0, which ends the loop.
					if (body == null) {
						continue;
					} else {
						msgSend = 0;
					}
				} else {
					continue;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null after five attempts without a valid reply, or when sending throws.
		return body;
	}

	/**
	 * Sends one frame and returns without waiting, leaving any reply in response. When there is no
	 * socket nothing is sent, but sequence has already advanced because the frame was built.
	 */
	public void sendOnce(byte command, byte[] data) {
		DatagramPacket packet = null;
		byte[] commandPacket = buildPacket((byte) 0, data);
		int i = commandPacket.length;
		try {
			try {
				if (WiFiCommManager.udpSocket != null) {
					WiFiCommManager.udpSocket.setBroadcast(true);
					targetAddress = InetAddress.getByName(host);
					if (logEnabled) {
						Log.i(logTag, "targetAddress----" + targetAddress);
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			packet = new DatagramPacket(commandPacket, i, targetAddress, 10000);

			if (WiFiCommManager.udpSocket != null) {
				if (logEnabled) {
					Log.i(logTag, "msg sent:" + HexUtil.bytesToHex(packet.getData(), packet.getData().length));
				}
				response = null;
				WiFiCommManager.udpSocket.send(packet);
			} else {
				return;
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one frame in a single pass. setBroadcast(true) lets host be a broadcast address, and
	 * no reply is awaited.
	 */
	public void sendBroadcast(byte command, byte[] data) {
		DatagramPacket packet = null;
		byte[] commandPacket = buildPacket((byte) 0, data);
		int i = commandPacket.length;
		int msgSend = 1;
		try {
			try {
				if (WiFiCommManager.udpSocket != null) {
					WiFiCommManager.udpSocket.setBroadcast(true);
					targetAddress = InetAddress.getByName(host);
					if (logEnabled) {
						Log.i(logTag, "targetAddress----" + targetAddress);
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			packet = new DatagramPacket(commandPacket, i, targetAddress, 10000);

			while (msgSend-- > 0) {
				if (WiFiCommManager.udpSocket != null) {
					if (logEnabled) {
						Log.i(logTag, "msg sent:" + HexUtil.bytesToHex(packet.getData(), packet.getData().length));
					}
					response = null;

					WiFiCommManager.udpSocket.send(packet);
				} else {
					return;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
