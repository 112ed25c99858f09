package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.CommandSender;
import com.brivaza.android.sdk.ble.manager.FirmwareData;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.util.List;

/**
 * The HS4's commands over the LPCBT link, as the PO3's LpcbtCommandProtocol: each command is
 * [A6, opcode, data], framed and split by CommandSender; each reply or event arrives in onReceive
 * as one or more packets (the frame info byte counts the packets still to come), is acknowledged,
 * and goes to HS4Control once whole.
 * Host: FA random / FC answer (authentication), 34 unit, 39 action (leave the current link: 1 for
 * the offline records, 2 to measure), 32 clock member device (measure), 33 clock (offline), 37 end
 * of the online data, 41 offline count, 42 offline records; the firmware commands of CommandFrame.
 * Scale: FB id and two blocks (48 bytes), FD accepted, 39 action, 35 live weight, 36 final weight
 * (2 bytes, tenths), 41 count, 42 records (16 bytes each), D1 resume number, D2 ready, D3 packet
 * wanted.
 */
public final class LpcbtProtocol extends CommandFrame {

	private static final byte header = (byte) 0xA6;
	/** The product key is not in the source; this is the placeholder its siblings hold. */
	private static byte[] key = new byte[16];
	private CommandSender sender;
	HS4Control control;
	private byte command;
	private byte[] buffer;

	public LpcbtProtocol(LPCBTService service, BluetoothDevice device, HS4Control control) {
		this.sender = new CommandSender(service, device, this);
		this.control = control;
	}

	private void send(int opcode, int... data) {
		byte[] frame = new byte[data.length + 2];
		frame[0] = header;
		frame[1] = (byte) opcode;
		for (int i = 0; i < data.length; i++) {
			frame[i + 2] = (byte) data[i];
		}
		this.sender.sendMultiPacket(frame);
	}

	private void send(int opcode, byte[] data) {
		this.sender.sendMultiPacket(concat(new byte[] { header, (byte) opcode }, data));
	}

	public void identification() {
		send(0xFA, generateRandomKey());
	}

	public void deciphering(byte[] answer) {
		send(0xFC, answer);
	}

	public void setUnit(int unit) {
		send(0x34, unit);
	}

	public void overCurrentLink(int action) {
		send(0x39, action);
	}

	public void createMeasureLink(int year, int month, int day, int hour, int minute, int second, int member,
			int device) {
		send(0x32, year, month, day, hour, minute, second, member, device);
	}

	public void createUploadLink(int year, int month, int day, int hour, int minute, int second) {
		send(0x33, year, month, day, hour, minute, second);
	}

	public void endOnLineData() {
		send(0x37);
	}

	public void uploadDataParam() {
		send(0x41);
	}

	public void uploadDatas() {
		send(0x42);
	}

	public void queryInformation() {
		this.sender.sendMultiPacket(buildQueryCommand());
	}

	public void startUpdate() {
		this.sender.sendMultiPacket(buildSyncCommand());
	}

	public void stopUpdate() {
		this.sender.sendMultiPacket(buildResetCommand());
	}

	public void upDateReturn() {
		this.sender.sendMultiPacket(buildPingCommand());
	}

	public void sendFirmwarePacket(FirmwareData firmware, List blocks, int index) {
		this.sender.sendWindowed(buildPacket(firmware, blocks, index));
	}

	public void sendUpdateData(byte[] data) {
		this.sender.sendMultiPacket(wrapFrame(data));
	}

	@Override
	public void onReceive(byte[] data) {
		byte[] received = this.sender.parseResponse(data);
		if (received == null || received.length < 2) {
			return;
		}
		int info = received[0] & 0xFF;
		int left = info & 0x0F;
		this.sender.sendAck(0xA0 + left, header);
		if (info >> 4 == left) {
			this.command = received[1];
			this.buffer = dropFirstTwo(received);
		} else {
			this.buffer = concat(this.buffer, dropFirstByte(received));
		}
		if (left == 0) {
			handle(this.command, this.buffer);
		}
	}

	private void handle(byte opcode, byte[] data) {
		switch (opcode) {
		case (byte) 0xFB:
			// The key from the scale's id, then the scale's third block enciphered with it.
			for (int i = 0; i < 16; i++) {
				this.authBuffer[i] = data[i];
				this.recvNonce[i] = data[i + 32];
			}
			this.seedBuffer = XxteaCipher.xxteaEncrypt(reverseBlocks(this.authBuffer), key);
			this.authKey = XxteaCipher.xxteaEncrypt(reverseBlocks(this.recvNonce), this.seedBuffer);
			this.control.deciphering(reverseBlocks(this.authKey));
			break;
		case (byte) 0xFD:
			this.control.authenticationOk();
			break;
		case 0x39:
			if (data.length > 0 && data[0] == 1) {
				this.control.createHistoryUploadLink();
			} else if (data.length > 0 && data[0] == 2) {
				this.control.createMeasureLink(1, 1);
			}
			break;
		case 0x35:
			this.control.getCurrentData(data);
			break;
		case 0x36:
			this.control.getOnLineData(data);
			break;
		case 0x41:
			if (data.length > 0 && data[0] != 0) {
				new UploadThread(this).start();
			} else {
				this.control.haveNoOfflineData();
			}
			break;
		case 0x42:
			this.control.getOffLineData(data);
			break;
		case (byte) 0xD1:
			this.control.queryInformation(data);
			break;
		case (byte) 0xD2:
			this.control.readyUpdate();
			break;
		case (byte) 0xD3:
			this.control.queryData(data);
			break;
		default:
			break;
		}
	}
}
