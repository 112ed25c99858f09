/*
 * Encodes commands for an activity monitor as frames that begin with the 0xAA header and an
 * opcode, and hands them to a CommandSender. onReceive decodes the device's replies and dispatches
 * them by command id and sequence byte. Short replies are acknowledged and forwarded to the
 * AM3SControl. Activity, sleep, stage, identification and settings data arrive as runs of frames
 * whose payloads are joined into shared buffers. Boolean flags record which transfer is running
 * and decide which branches may fire, a single frameIndex counts the expected sequence numbers
 * down, and helper threads run the start and end callbacks.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.CommandSender;
import com.brivaza.android.sdk.ble.manager.FirmwareData;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.util.ArrayList;
import java.util.List;

public final class AM3SProtocol extends CommandFrame {
	/**
	 * 针对AM3S的蓝牙协议
	 */
	private static boolean enabled = false;
	private static String TAG = "LPCBTCommandAM3S";
	/**
	 * Prefix byte written first in every outgoing frame and passed with every acknowledgement.
	 */
	private static byte HEADER = (byte) 0xAA;
	/**
	 * Receives each decoded result; the helper threads reach it through this package-visible
	 * field.
	 */
	AM3SControl control;
	/**
	 * Collects the sequence bytes of identification frames; resetBuffers empties it when a new
	 * identification run starts.
	 */
	private List receivedBytes = new ArrayList();
	private CommandSender transport;
	/**
	 * Set by an 0xFB reply and cleared by 0xFD or 0xFE; while it is set, many single-frame replies
	 * are ignored.
	 */
	private boolean identifying = false;
	/**
	 * Set by the 0xAB start reply and cleared by 0xAE; while it is set, frames whose sequence
	 * equals frameIndex are taken as activity payload.
	 */
	private boolean syncingActivity = false;
	/**
	 * Set by the 0xAF start reply and cleared by 0xB2, mirroring syncingActivity for sleep data.
	 */
	private boolean syncingSleep = false;
	private byte[] activityData;
	private byte[] sleepData;
	private byte[] stageData;
	/**
	 * Countdown of the next expected sequence number, shared by the activity, sleep and stage
	 * transfers; it starts at the first frame's sequence byte and drops by one for each accepted
	 * frame.
	 */
	private int frameIndex;
	/**
	 * Package-visible because Command12Thread and Command12RetryThread clear it after they send
	 * opcode 12.
	 */
	boolean syncingStage = false;
	/**
	 * True from the sequence 34 frame of an 0xD0 reply until its sequence 32 frame arrives.
	 */
	private boolean receivingSettings = false;
	/**
	 * pending gathers the payload of a multi-frame identification or settings reply; received
	 * holds the last decoded frame, which QueryDataThread reads later.
	 */
	byte[] pending, received;

	/**
	 * Leaves transport and control null, so an instance made this way cannot send or handle
	 * replies.
	 */
	public AM3SProtocol() {
	}

	/**
	 * Creates the sender for the given service and device and passes this protocol object to it.
	 */
	public AM3SProtocol(LPCBTService service, BluetoothDevice device,
			AM3SControl ctrl) {
		transport = new CommandSender(service, device, this);
		control = ctrl;
	}

	private void sendAck(byte b) {
		transport.sendAck(b, HEADER);
	}

	/**
	 * Returns a new array holding pending followed by bytes, so pending must already be non-null;
	 * resetBuffers ensures this at the first frame of each run. Example: pending {1,2} and bytes
	 * {3} give {1,2,3}.
	 */
	private byte[] appendPending(byte[] bytes) {
		byte[] merged = new byte[pending.length + bytes.length];
		for (int i = 0; i < pending.length; i++) {
			merged[i] = pending[i];
		}
		for (int i = 0; i < bytes.length; i++) {
			merged[pending.length + i] = bytes[i];
		}
		return merged;
	}

	/**
	 * Keeps everything except the last four bytes: ten bytes in give six out, and input shorter
	 * than four gives an empty array instead of a negative size.
	 */
	private static byte[] stripChecksum(byte[] bytes) {
		byte[] result = new byte[Math.max(bytes.length - 4, 0)];
		for (int i = 0; i < result.length; i++) {
			result[i] = bytes[i];
		}
		return result;
	}

	/**
	 * Starts a fresh multi-frame run by emptying receivedBytes and giving pending an empty array.
	 */
	private void resetBuffers(int unused) {
		receivedBytes.clear();
		pending = new byte[0];
	}

	/**
	 * Joins a frame payload onto the activity bytes gathered so far; transformStage and
	 * transformSleep do the same for their own buffers.
	 */
	private byte[] transformActivity(byte[] bytes) {
		return concat(activityData, bytes);
	}

	private byte[] transformStage(byte[] bytes) {
		return concat(stageData, bytes);
	}

	private byte[] transformSleep(byte[] bytes) {
		return concat(sleepData, bytes);
	}

	// Lets the worker threads strip the two header bytes of a response
	static byte[] payloadOf(byte[] bytes) {
		return dropFirstTwo(bytes);
	}

	// Device key (placeholder value)
	private static byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };

	/**
	 * Sends 0xFA followed by the bytes from generateRandomKey, so the frame is two bytes longer
	 * than that key.
	 */
	public final void sendSyncRequest() {
		byte[] temp = super.generateRandomKey();
		byte[] buffer = new byte[2 + temp.length];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xFA;
		for (int i = 2; i < buffer.length; i++) {
			buffer[i] = temp[i - 2];
		}
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Sends a bare two-byte frame; the helper threads use it to answer replies with opcodes 11, 12
	 * and 13.
	 */
	public final void sendOpcode(byte op) {
		byte[] buffer = new byte[2];
		buffer[0] = HEADER;
		buffer[1] = op;
		transport.sendMultiPacket(buffer);
	}

	public final void sendFactoryReset(int code) {
		byte[] data = intToBytes4(code);
		byte[] buffer = new byte[6];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xA1;
		for (int i = 0; i < data.length; i++) {
			buffer[i + 2] = (byte) 255;
		}
		transport.sendMultiPacket(buffer);
	}

	/**
	 * AM3s命令0xA5设置特殊参数
	 * 
	 * @param gender
	 *            性别（男--->1 ：女--->0）
	 * @param age
	 *            年龄
	 * @param height
	 *            身高 厘米
	 * @param heightType
	 *            身高类型 厘米为0 英寸为1
	 * @param weight
	 *            体重 公斤
	 * @param stepLen
	 *            行走步长
	 * @param stepTarget
	 *            目标步数
	 * @param calorieTarget
	 *            目标能耗
	 * @param sleepTarget
	 *            睡眠目标
	 */
	public final void sendAlarmSettings(int gender, int age, float height,
			int heightType, float weight, int stepLen, int stepTarget,
			int calorieTarget, int sleepTarget) {
		// Casting to byte keeps only the low 8 bits, so values above 255 wrap; the same holds for
		// every field below.
		byte genderValue = (byte) gender;
		byte ageValue = (byte) age;
		// Height is truncated, not rounded: 172.9 becomes 172.
		byte heightValue = (byte) (int) Float.parseFloat(height + "");
		byte heightTypeValue = (byte) heightType;
		// Weight is split into a tenths digit and an integer part: 70.5 gives 705 % 10 = 5 here
		// and 70 on the next line.
		byte weightDecimal = (byte) ((int) (Float.parseFloat(weight + "") * 10) % 10);
		byte weightInt = (byte) (int) Float.parseFloat(weight + "");
		byte stepLenValue = (byte) stepLen;
		byte[] stepLenBytes = intToBytes2(stepTarget);
		byte[] calorieBytes = intToBytes2(calorieTarget);
		byte[] sleepBytes = intToBytes2(sleepTarget);

		// The frame is 15 bytes: header, 0xA5, seven single-byte fields, then three two-byte
		// values from intToBytes2.
		byte[] buffer = new byte[] { HEADER, (byte) 0xA5, genderValue,
				ageValue, heightValue, heightTypeValue, weightDecimal,
				weightInt, stepLenValue, stepLenBytes[0], stepLenBytes[1],
				calorieBytes[0], calorieBytes[1], sleepBytes[0], sleepBytes[1] };
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Builds a 13-byte frame: header, 0xA4, seven fields masked to their low 8 bits, then four
	 * padding bytes.
	 */
	public final void sendAlarmClock(int id, int hour, int minute,
			int enabled, int weekMask, int mode, int maxLight) {
		byte idValue = (byte) (id & 255);
		byte hourValue = (byte) (hour & 255);
		byte minuteValue = (byte) (minute & 255);
		byte enabledValue = (byte) (enabled & 255);
		byte weekMaskValue = (byte) (weekMask & 255);
		byte modeValue = (byte) (mode & 255);
		byte maxLightValue = (byte) (maxLight & 255);
		// A new byte array is zero-filled, so the four trailing bytes are always zero.
		byte[] padding = new byte[4];
		byte[] buffer = new byte[9 + padding.length];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xA4;
		buffer[2] = idValue;
		buffer[3] = hourValue;
		buffer[4] = minuteValue;
		buffer[5] = enabledValue;
		buffer[6] = weekMaskValue;
		buffer[7] = modeValue;
		buffer[8] = maxLightValue;
		for (int i = 0; i < padding.length; i++) {
			buffer[i + 9] = padding[i];
		}
		transport.sendMultiPacket(buffer);
	}

	/**
	 * AM3S命令0xA8 模式设置
	 * 
	 * @param moder
	 *            （从1开始 默认为0）
	 * @param hours
	 *            （小时 ）
	 * @param min
	 *            （分钟）
	 * @param switchOpen
	 *            （默认为关闭）
	 * @param count
	 *            （长度为7 默认为0）排列从周日=>周六 周日=>count[0] 周六=>count[6])
	 */
	public final void sendModeSettings(int moder, int hours, int min,
			boolean switchOpen, int[] count, boolean repeatMode) {
		byte moderValue = (byte) (moder & 255);
		byte hourValue = (byte) (hours & 255);
		byte minValue = (byte) (min & 255);
		byte modeBit = (byte) 1;
		byte switchValue;

		if (switchOpen) {
			switchValue = modeBit;
		} else {
			switchValue = 0;
		}
		// With any other length nothing is sent and the caller is not told.
		if (count.length == 7) {
			// Packs the seven day flags into bits 7 down to 1 and leaves bit 0 clear; each entry
			// should be 0 or 1. Example: {1,0,0,0,0,0,1} gives 128 + 2 = 130, which is byte 0x82.
			byte countValue = (byte) (count[0] * 128 + count[1] * 64
					+ count[2] * 32 + count[3] * 16 + count[4] * 8 + count[5]
					* 4 + count[6] * 2);
			byte repeatValue;

			if (repeatMode) {
				repeatValue = modeBit;
			} else {
				repeatValue = (byte) 0;
			}
			byte[] buffer = new byte[8];
			buffer[0] = HEADER;
			buffer[1] = (byte) 0xA8;
			buffer[2] = moderValue;
			buffer[3] = hourValue;
			buffer[4] = minValue;
			buffer[5] = switchValue;
			buffer[6] = countValue;
			buffer[7] = repeatValue;
			transport.sendMultiPacket(buffer);
		}
	}

	/**
	 * AM3S设置提醒
	 * 
	 * @param hourTime
	 *            小时
	 * @param minuteTime
	 *            分钟
	 * @param state
	 *            是否开启
	 */
	public final void sendRemind(int hourTime, int minuteTime, boolean state) {
		// Five-byte frame with opcode 0xAA carrying the hour, the minute, then 1 or 0 for the on
		// state; the reply with id 0xAA calls setRemindOK.
		byte[] buffer = new byte[5];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xAA;
		buffer[2] = (byte) hourTime;
		buffer[3] = (byte) minuteTime;
		if (state) {
			buffer[4] = (byte) 1;
		} else {
			buffer[4] = (byte) 0;
		}
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Copies every input byte after the 0xFC opcode, so the frame length is the input length plus
	 * two.
	 */
	public final void sendRawData(byte[] bytes) {
		byte[] buffer = new byte[2 + bytes.length];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xFC;

		for (int j = 2; j < buffer.length; j++) {
			buffer[j] = bytes[j - 2];
		}
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Uses only the first six entries, each cut to its low 8 bits, so the array needs at least
	 * six; a reply with id 9 calls sendRandomOK.
	 */
	public final void sendRandom(int[] bytes) {
		byte[] buffer = new byte[8];
		buffer[0] = HEADER;
		buffer[1] = (byte) 9;

		for (int i = 0; i < 6; i++) {
			buffer[i + 2] = (byte) bytes[i];
		}
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Builds the packet through the superclass, then sends it with sendWindowed rather than
	 * sendMultiPacket and returns the same bytes.
	 */
	@Override
	public final byte[] buildPacket(FirmwareData data, List list,
			int index) {
		byte[] result = super.buildPacket(data, list, index);
		transport.sendWindowed(result);
		return result;
	}

	/**
	 * Opcode 162 is 0xA2; the six-byte 0xA2 reply is decoded into the user id.
	 */
	public final void sendGetUserId() {
		byte[] buffer = new byte[2];
		buffer[0] = HEADER;
		buffer[1] = (byte) 162;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Sends the four bytes from intToBytes4 after opcode 0xA3; a two-byte 0xA3 reply calls
	 * setUserOK.
	 */
	public final void sendSetUserId(int i) {
		byte[] data = intToBytes4(i);
		byte[] buffer = new byte[6];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xA3;
		for (int j = 0; j < data.length; j++) {
			buffer[j + 2] = data[j];
		}
		transport.sendMultiPacket(buffer);
	}

	@Override
	public final void onReceive(byte[] rawData) {
		// received is replaced on every call and is read by QueryDataThread when that thread runs;
		// a null or empty parse ends handling without any acknowledgement.
		received = null;
		received = transport.parseResponse(rawData);
		if (received == null || received.length == 0) {
			return;
		}

		// Byte 0 is the sequence number and byte 1, when present, is the command id; a one-byte
		// frame gets id 0, which matches none of the id checks below.
		byte seq = received[0];

		byte id;
		if (received.length != 1)
			id = received[1];
		else
			id = 0;

		// Command 1
		if (!syncingActivity & !syncingSleep & !identifying & id == 1
				& received.length > 2) {
			// Single-frame replies like this one run only when no activity, sleep or
			// identification transfer is active, and each is acknowledged with 0xA0 before its
			// callback.
			sendAck((byte) 0xA0);
			// Masking with 0xFF passes the byte as 0 to 255 rather than as a negative number.
			control.gethour(received[2] & 0xFF);
		}

		// Command 2
		if (!syncingActivity & !syncingSleep & !identifying & id == 2) {
			sendAck((byte) 0xA0);
			control.setHourOK();
		}

		// Command 9
		if (!syncingActivity & !syncingSleep & !identifying & id == 9) {
			sendAck((byte) 0xA0);
			control.sendRandomOK();
		}

		// Command A1
		if (!syncingActivity & !syncingSleep & !identifying
				& id == (byte) 0xA1 & received.length == 3) {
			// The id is compared with (byte) 0xA1 because id is a signed byte: 0xA1 as an int is
			// 161 and would never equal a byte value.
			sendAck((byte) 0xA0);
			if (received[2] == 1)
				control.factoryOK(true);
			else
				control.factoryOK(false);
			return;
		}
		// Command A2
		if (!syncingActivity & !syncingSleep & !identifying
				& id == (byte) 0xA2 & received.length == 6) {
			sendAck((byte) 0xA0);
			// The four bytes are read big-endian: 00 00 01 02 gives 256 + 2 = 258, and masking
			// stops a byte such as 0x80 from counting as -128.
			int userId = 0
					+ ((received[2] & 0xFF) * 256 * 256 * 256 + (received[3] & 0xFF) * 256
							* 256 + (received[4] & 0xFF) * 256 + (received[5] & 0xFF));
			control.getUserId_AM3S(userId);
			return;
		}
		// Command A3
		if (!syncingActivity & !syncingSleep & !identifying
				& id == (byte) 0xA3 & received.length == 2) {
			sendAck((byte) 0xA0);
			control.setUserOK();
			return;
		}
		// Command A4
		if (!syncingActivity & !syncingSleep & !identifying
				& id == (byte) 0xA4 & received.length == 8) {
			// The 0xA4 and 0xA5 replies are only acknowledged; no callback follows.
			sendAck((byte) 0xA0);
			return;
		}
		// Command A5
		if (!syncingActivity & !syncingSleep & !identifying
				& id == (byte) 0xA5 & received.length == 2) {
			sendAck((byte) 0xA0);
			return;
		}
		// Command A6
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xA6) {
			sendAck((byte) 0xA0);
			control.getAlarmNumber(received);
			return;
		}
		// Command A7
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xA7) {
			sendAck((byte) 0xA0);
			control.getAlarmInfo(received);
			return;
		}
		// Command A8
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xA8) {
			sendAck((byte) 0xA0);
			control.setAlarmOK();
			return;
		}
		// Command A9
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xA9) {
			sendAck((byte) 0xA0);
			control.deleteAlarmOK();
			return;
		}
		// Command B3
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xB3) {
			sendAck((byte) 0xA0);
			control.getRemindInfo(received);
			return;
		}
		// Command AA
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xAA) {
			sendAck((byte) 0xA0);
			control.setRemindOK();
			return;
		}

		// Command B5
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xB5) {
			sendAck((byte) 0xA0);
			control.setFlyModeOK();
			return;
		}

		// Command AB - activity sync
		if (!syncingSleep & id == (byte) 0xAB & seq == 0) {
			// Opens an activity transfer, which needs sequence 0 and no sleep transfer; any
			// activity bytes still held go to control first, then this frame, trimmed by
			// dropFirstTwo and stripChecksum, starts a new buffer.
			sendAck((byte) 0xA0);
			syncingActivity = true;
			new ActivityStartThread(this).start();
			if (activityData != null && activityData.length != 0) {
				control.getActivityDatas(activityData);
				activityData = null;
			}
			activityData = stripChecksum(dropFirstTwo(received));
			control.isSyncActivityDatas = true;
			return;
		}
		// Command AE - end of activity sync
		if (id == (byte) 0xAE & seq == 0) {
			// Closes the activity transfer: it flushes the buffer to control, clears the flag and
			// resets the countdown.
			sendAck((byte) 0xA0);
			if (activityData != null && activityData.length != 0) {
				control.getActivityDatas(activityData);
				activityData = null;
			}

			new ActivityEndThread(this).start();
			syncingActivity = false;
			frameIndex = 0;
			return;
		}
		// Command AD - first activity frame, taken only when both nibbles of
		// the sequence byte are equal
		if (syncingActivity & !syncingSleep && id == (byte) 0xAD) {
			// Worked case: sequence 0x22 has low nibble 2 and high nibble 2, so the frame is
			// taken, frameIndex becomes 34 and the ack is 2 + 160 = 0xA2; a negative sequence byte
			// shifts to a negative high nibble and never matches.
			int fluE = seq & 15;
			int fluD = seq >> 4;
			if (fluE == fluD && fluD == fluE) {
				frameIndex = seq;
				// Each acknowledgement is 0xA0 plus the low nibble of the sequence number.
				sendAck((byte) ((frameIndex & 15) + 160));
				activityData = transformActivity(dropFirstTwo(received));
				if (seq == 0) {
					new LastActivityThread(this).start();
				}
				// After this, the next frame must carry the next lower sequence, for example 34,
				// then 33, then 32.
				frameIndex--;
				return;
			}
		}
		// Following activity frames arrive with a falling sequence number
		if (syncingActivity && seq == frameIndex) {
			// Later frames are trimmed with dropFirstByte instead of dropFirstTwo; with frameIndex
			// 33 the ack is 0xA1, and when the low nibble reaches 0 the last-frame thread starts.
			int index = frameIndex & 15;
			sendAck((byte) (index + 160));
			activityData = transformActivity(dropFirstByte(received));

			if (index == 0) {
				new LastActivityThreadAlt(this).start();
			}
			frameIndex--;
			return;
		}
		// A sequence above frameIndex belongs to a frame already accepted, so a repeated frame is
		// dropped without a second acknowledgement.
		if (syncingActivity && seq > frameIndex) {
			return;
		}

		// Command AF - sleep sync
		if (!syncingActivity && id == (byte) 0xAF && seq == 0) {
			// The sleep transfer mirrors activity: 0xAF with sequence 0 starts it, 0xB2 ends it
			// and 0xB1 carries the first data frame.
			sendAck((byte) 0xA0);
			syncingSleep = true;
			new StartSleepThread(this).start();
			if (sleepData != null && sleepData.length != 0) {
				control.getSleepDatas(sleepData);
				sleepData = null;
			}
			sleepData = stripChecksum(dropFirstTwo(received));
			return;
		}
		// Command B2 - end of sleep sync
		if (syncingSleep && id == (byte) 0xB2 && seq == 0) {
			sendAck((byte) 0xA0);
			if (sleepData != null && sleepData.length != 0) {
				control.getSleepDatas(sleepData);
				sleepData = null;
			}

			new EndSleepThread(this).start();

			syncingSleep = false;
			frameIndex = 0;
			return;
		}
		// Command B1 - first sleep frame
		if (syncingSleep & !syncingActivity & id == (byte) 0xB1) {
			// Unlike 0xAD, any sequence byte here starts the countdown, with no nibble check.
			frameIndex = seq;
			sendAck((byte) ((frameIndex & 15) + 160));
			sleepData = transformSleep(dropFirstTwo(received));

			if (seq == 0) {
				new LastSleepThread(this).start();
			}
			frameIndex--;
			return;
		}
		if (syncingSleep && seq == frameIndex) {
			int index = frameIndex & 15;
			sendAck((byte) (index + 160));
			sleepData = transformSleep(dropFirstByte(received));
			if (index == 0) {
				new LastSleepThreadAlt(this).start();
			}
			frameIndex--;
			return;
		}
		if (syncingSleep && seq > frameIndex) {
			return;
		}

		// Command B4
		if (!syncingActivity & !syncingSleep & !identifying
				& id == (byte) 0xB4 & received.length == 4) {
			// Only a four-byte 0xB4 reply starts StateInfoThread.
			sendAck((byte) 0xA0);
			new StateInfoThread(this).start();
		}
		// Command B6
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xB6) {
			sendAck((byte) 0xA0);
			control.getUserInfo(received);
			return;
		}

		// Command B
		if (!syncingActivity & !syncingSleep & id == 11) {
			// Id 11 is acknowledged and then answered with opcode 11 from Command11Thread.
			sendAck((byte) 0xA0);
			new Command11Thread(this).start();
		}

		// Command C
		if (!syncingStage & id == 12) {
			// Stage data with id 12 uses the shared countdown but has its own flag; a first frame
			// is accepted only while syncingStage is false, and the helper threads clear it once
			// the sequence reaches 0.
			frameIndex = seq;
			sendAck((byte) ((frameIndex & 15) + 160));
			stageData = transformStage(dropFirstTwo(received));
			syncingStage = true;
			if (seq == 0) {
				new Command12Thread(this).start();
			}
			frameIndex--;
			return;
		}
		if (syncingStage & seq == frameIndex) {
			int index = frameIndex & 15;
			sendAck((byte) (index + 160));
			stageData = transformStage(dropFirstByte(received));
			if (index == 0) {
				new Command12RetryThread(this).start();
			}
			frameIndex--;
			return;
		}
		// Command D
		if (id == 13) {
			sendAck((byte) 0xA0);
			new Command13Thread(this).start();
			syncingStage = false;
			control.getAM3SStageReportDatas(stageData);
			stageData = null;
		}
		// Command BE
		if (!syncingActivity & !syncingSleep & id == (byte) 0xBE
				& received.length == 5) {
			sendAck((byte) 0xA0);
		}
		// Command BF realtimedata
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xBF
				& received.length == 6) {
			sendAck((byte) 0xA0);
			control.getRealTimeDatas(dropFirstTwo(received));
		}
		// Command BC
		if (!syncingActivity & !syncingSleep & id == (byte) 0xBC
				& received.length == 7) {
			sendAck((byte) 0xA0);
		}
		// Command DF
		if (!syncingActivity & !syncingSleep & id == (byte) 0xDF
				& received.length == 7) {
			sendAck((byte) 0xA0);
		}
		// Command B7
		if (!syncingActivity & !syncingSleep & !identifying & id == (byte) 0xB7
				& received.length == 2) {
			sendAck((byte) 0xA0);
			control.setUserInfoOK();
		}
		// Command FB - identification starts
		if (id == (byte) 0xFB) {
			identifying = true;
		}

		// Identification frames, sequence 0x33 down to 0x30
		if (identifying && seq == 51) {
			// The acks run 0xA3, 0xA2, 0xA1, 0xA0 for sequences 51 to 48; the first frame resets
			// the buffers so a new run never extends an old one.
			sendAck((byte) 0xA3);
			resetBuffers(0);
			receivedBytes.add(Byte.valueOf(seq));
			pending = appendPending(dropFirstTwo(received));
			return;
		}
		if (identifying && seq == 50) {
			sendAck((byte) 0xA2);
			receivedBytes.add(Byte.valueOf(seq));
			pending = appendPending(dropFirstByte(received));
			return;
		}
		if (identifying && seq == 49) {
			sendAck((byte) 0xA1);
			receivedBytes.add(Byte.valueOf(seq));
			pending = appendPending(dropFirstByte(received));
			sendAck((byte) 0xA1);
			return;
		}
		if (identifying && seq == 48) {
			sendAck((byte) 0xA0);
			receivedBytes.add(Byte.valueOf(seq));
			pending = appendPending(dropFirstByte(received));

			byte[] tf = pending;
			int count = 16;
			// Exactly 48 bytes are split into three 16-byte blocks; with any other length the
			// three buffers keep their earlier contents.
			if (tf.length == 48) {

				for (int i = 0; i < count; i++) {
					authBuffer[i] = tf[i];
					sharedKey[i] = tf[i + 16];
					recvNonce[i] = tf[i + 16 + 16];
				}

			}
			// The XXTEA steps are chained: the first result becomes the key for the next two, and
			// the reversed final block goes to control on a separate thread.
			seedBuffer = XxteaCipher.xxteaEncrypt(reverseBlocks(authBuffer), key);
			sendNonce = XxteaCipher.xxteaEncrypt(reverseBlocks(sharedKey),
					seedBuffer);
			authKey = XxteaCipher.xxteaEncrypt(reverseBlocks(recvNonce),
					seedBuffer);

			byte[] re = reverseBlocks(authKey);

			new DecipheringThread(this, re).start();
			return;
		}
		// Command FD - identification succeeded
		if (id == (byte) 0xFD & received.length == 2) {
			sendAck((byte) 0xA0);
			control.idenOk();
			identifying = false;
			return;
		}
		// Command FE - identification failed
		if (id == (byte) 0xFE & received.length == 2) {
			sendAck((byte) 0xA0);
			identifying = false;
		}

		// Command D0 - first frame of the queried information
		if (id == (byte) 0xD0 && received.length == 15 && seq == 34) {
			sendAck((byte) 0xA2);
			receivingSettings = true;
			resetBuffers(0);
			pending = appendPending(dropFirstTwo(received));
			return;
		}
		// Middle frame
		if (receivingSettings && received.length == 15 && seq == 33) {
			sendAck((byte) 0xA1);
			pending = appendPending(dropFirstByte(received));
			return;
		}
		// Last frame
		if (receivingSettings && seq == 32) {
			sendAck((byte) 0xA0);
			receivingSettings = false;
			pending = appendPending(dropFirstByte(received));
			new QueryInformationThread(this).start();
			return;
		}
		// Command D1
		if (id == (byte) 0xD1 && received.length == 3) {
			sendAck((byte) 0xA0);
			return;
		}
		// Command D2
		if (id == (byte) 0xD2 && received.length == 2) {
			sendAck((byte) 0xA0);
			new ReadyUpdateThread(this).start();
			return;
		}
		// Command D3
		if (id == (byte) 0xD3 && received.length == 4) {
			sendAck((byte) 0xA0);
			new QueryDataThread(this).start();
			return;
		}
		// Command D5
		if (id == (byte) 0xD5) {
			sendAck((byte) 0xA0);
			new IdleThread(this).start();
		}
	}

	public final void sendGetUserInfo() {
		byte[] buffer = new byte[2];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xB6;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * The index is masked to one byte; the reply with id 0xA7 goes to control.getAlarmInfo as the
	 * whole frame.
	 */
	public final void sendGetAlarmInfo(int index) {
		byte[] buffer = new byte[3];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xA7;
		buffer[2] = (byte) (index & 255);
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Builds the frame through the superclass and sends it with sendMultiPacket; the ping, query,
	 * reset and sync overrides follow the same pattern.
	 */
	@Override
	public final byte[] wrapFrame(byte[] frame) {
		byte[] result = super.wrapFrame(frame);
		transport.sendMultiPacket(result);
		return result;
	}

	/**
	 * The 0xA6 reply goes to control.getAlarmNumber as the whole frame.
	 */
	public final void sendGetAlarmNumber() {
		byte[] buffer = new byte[2];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xA6;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * The id is masked to one byte; an 0xA9 reply calls deleteAlarmOK.
	 */
	public final void sendDeleteAlarm(int id) {
		byte[] buffer = new byte[3];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xA9;
		buffer[2] = (byte) (id & 255);
		transport.sendMultiPacket(buffer);
	}

	public final void sendGetRemindInfo() {
		byte[] buffer = new byte[2];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xB3;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * 
	 * @param hours
	 *            设置小时
	 */
	public final void sendSetHour(int hours) {
		// Only the low 8 bits of hours are sent; a reply with id 2 calls setHourOK.
		byte[] buffer = new byte[3];
		buffer[0] = HEADER;
		buffer[1] = (byte) 2;
		buffer[2] = (byte) hours;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * Sends opcode 1; a reply with id 1 and at least three bytes passes its third byte, as 0 to
	 * 255, to control.gethour.
	 */
	public final void sendIdentify() {
		byte[] buffer = new byte[2];
		buffer[0] = HEADER;
		buffer[1] = (byte) 1;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * An 0xB5 reply calls setFlyModeOK.
	 */
	public final void sendSetFlyMode(int set1) {
		byte[] buffer = new byte[3];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xB5;
		buffer[2] = (byte) set1;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * AM3S获得所有模式信息
	 */
	public final void sendGetMode() {
		byte[] buffer = new byte[2];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xAC;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * 
	 * @param number
	 *            锁屏号
	 */
	public final void sendSetUserInfo(int number) {
		// Sends two bytes from intToBytes2; a two-byte 0xB7 reply calls setUserInfoOK.
		byte[] data = intToBytes2(number);
		byte[] buffer = new byte[4];
		buffer[0] = HEADER;
		buffer[1] = (byte) 0xB7;

		buffer[2] = data[0];
		buffer[3] = data[1];
		transport.sendMultiPacket(buffer);
	}

	/**
	 * am3s活动步数运动
	 */
	public final void sendActivityRequest() {
		// Opcode 0xAB, the same one sendActivityRequestRepeat uses; the matching reply opens the
		// activity transfer in onReceive.
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		buffer[1] = (byte) 0xAB;

		transport.sendMultiPacket(buffer);
	}

	/**
	 * am3s活动步数运动
	 */
	public final void sendActivityRequestRepeat() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		buffer[1] = (byte) 0xAB;

		transport.sendMultiPacket(buffer);
	}

	public final void sendGetStageReport() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		// 0xAE is the id that onReceive treats as the end of an activity transfer.
		buffer[1] = (byte) 0xAE;

		transport.sendMultiPacket(buffer);
	}

	public final void sendGetStageData() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		buffer[1] = (byte) 0xB0;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * am3s 开始睡眠数据监测
	 */
	public final void sendStartSleep() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		// Sends the same 0xAF opcode as sendSleepRequest.
		buffer[1] = (byte) 0xAF;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * am3s睡眠
	 */
	public final void sendSleepRequest() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		buffer[1] = (byte) 0xAF;
		transport.sendMultiPacket(buffer);

	}

	/**
	 * am3s停止睡眠数据监测
	 */
	public final void sendStopSleep() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		buffer[1] = (byte) 0xB2;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * am3s获得睡眠信息
	 */

	public final void sendGetSleepInfo() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		// A four-byte 0xB4 reply starts StateInfoThread.
		buffer[1] = (byte) 0xB4;
		transport.sendMultiPacket(buffer);
	}

	@Override
	public final byte[] buildPingCommand() {
		byte[] result = super.buildPingCommand();
		transport.sendMultiPacket(result);
		return result;
	}

	@Override
	public final byte[] buildQueryCommand() {
		byte[] result = super.buildQueryCommand();
		transport.sendMultiPacket(result);
		return result;
	}

	@Override
	public final byte[] buildResetCommand() {
		byte[] result = super.buildResetCommand();
		transport.sendMultiPacket(result);
		return result;
	}

	@Override
	public final byte[] buildSyncCommand() {
		byte[] result = super.buildSyncCommand();
		transport.sendMultiPacket(result);
		return result;
	}

	/**
	 * am3s 实时数据
	 */
	public final void sendGetRealData() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		// A six-byte 0xBF reply passes the frame through dropFirstTwo to control.getRealTimeDatas.
		buffer[1] = (byte) 0XBF;
		transport.sendMultiPacket(buffer);
	}

	/**
	 * am3s 复位
	 */
	public final void sendReset() {
		byte[] buffer = new byte[2];

		buffer[0] = HEADER;
		buffer[1] = (byte) 0x0A;
		transport.sendMultiPacket(buffer);
	}

}
