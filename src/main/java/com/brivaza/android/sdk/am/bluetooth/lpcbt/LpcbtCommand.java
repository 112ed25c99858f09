/*
 * Builds and sends the device's private commands through a CommandSender, and turns incoming
 * responses into AM3Control callbacks. Each command is a byte array that starts with HEADER and an
 * opcode byte. The inherited build and wrap methods are overridden so that building a frame also
 * transmits it. onReceive parses each response and reads byte 0 as a type or segment number and
 * byte 1 as an opcode. It then walks an ordered chain of checks gated by the receivingKeys,
 * syncingActivity, syncingSleep and receivingInfo flags, acking each packet and collecting
 * multi-packet data in activityBuffer, sleepBuffer or payloadBuffer for callbacks or helper
 * threads.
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

/**
 * AM3 蓝牙私有协议命令的发送, 以及回包按帧类型分发到 AM3Control 回调.
 *
 * 私有命令以 {@link #HEADER} 0xAA 开头.
 */
public final class LpcbtCommand extends CommandFrame {

	private static String TAG = "LPCBTCommandAM";


	//////////////////////////////////////////////////////////////////
	// 常量区
	//////////////////////////////////////////////////////////////////

	/** 私有命令帧头. */
	private static byte HEADER = (byte) 0xAA;

	private static boolean	initialized2;
	/**
	 * Static 16-byte key that every instance uses for the first XXTEA step when it rebuilds the
	 * session key in onReceive.
	 */
	private static byte[]	KEY = new byte[16];


	//////////////////////////////////////////////////////////////////
	// 同步模式 开关
	//////////////////////////////////////////////////////////////////

	/** 标识是否正在接收蓝牙密钥.  */
	private boolean				receivingKeys = false;

	/** 标识是否正在接收锻炼数据.  */
	private boolean				syncingActivity = false;

	/** 标识是否正在接收睡眠数据.  */
	private boolean				syncingSleep = false;

	/** 标识是否正在接收查询信息.  */
	private boolean				receivingInfo = false;


	/** 当前期待的分包序号. */
	private int					sequence;

	/** 重构蓝牙会话密钥用.  */
	private List				receivedTypes = new ArrayList();

	// 大数据包 缓冲区

	/** 锻炼数据缓冲. */
	private byte[]				activityBuffer;

	/** 睡眠数据缓冲. */
	private byte[]				sleepBuffer;


	//////////////////////////////////////////////////////////////////
	// 辅助 和 关联对象
	//////////////////////////////////////////////////////////////////

	/** 私有命令发送器. */
	private CommandSender transport;

	/**
	 * Package-private, so the helper threads can reach it through their owner. The no-argument
	 * constructor leaves it null.
	 */
	AM3Control		callback;


	//////////////////////////////////////////////////////////////////
	// 构造器
	//////////////////////////////////////////////////////////////////

	public LpcbtCommand(){
		// Leaves transport and callback null, and every send method and onReceive dereferences
		// transport, so such an instance can only use inherited behaviour.
		super();
	}

	public LpcbtCommand(LPCBTService bleService, BluetoothDevice dev, AM3Control callback){
		super();
		this.transport = new CommandSender(bleService, dev, this);
		this.callback = callback;
	}

	/**
	 * ackHeader is 0xA0 for single responses, or 0xA0 plus the segment's low nibble for
	 * multi-packet ones; for example, segment 0x33 is acked with 0xA3.
	 */
	private void sendAck(byte ackHeader){
		this.transport.sendAck(ackHeader, HEADER);
	}

	/**
	 * The command argument is not read; the result is whatever dropFirstTwo returns for response,
	 * which DataQueryThread passes on as the query data.
	 */
	static byte[] responsePayload(LpcbtCommand command, byte[] response){
		return dropFirstTwo(response);
	}


	//////////////////////////////////////////////////////////////////
	// 数据缓冲的方法
	//////////////////////////////////////////////////////////////////

	/**
	 *  清空正在使用的缓冲区.
	 */
	private void clearBuffer(int bufferNumber){
		// bufferNumber is not read, and both callers pass 0. Resetting payloadBuffer to an empty
		// array is what lets appendPayload run, because the field starts out null.
		receivedTypes.clear();
		payloadBuffer = new byte[0];
	}

	/** 多包回包的拼接缓冲. */
	byte[] payloadBuffer;

	/**
	 * Returns a new array holding payloadBuffer followed by segment and leaves the field
	 * unchanged, so callers must assign the result back. payloadBuffer must be non-null, so
	 * clearBuffer has to run first, as the 0x33 key branch and the 0xD0 info branch do. Example:
	 * 13 buffered bytes plus a 14-byte segment give 27 bytes.
	 */
	private byte[] appendPayload(byte[] segment){
		byte[] newBuf = new byte[payloadBuffer.length + segment.length];
		for(int i=0; i<payloadBuffer.length; i++){
			newBuf[i] = payloadBuffer[i];
		}
		for(int i=0; i<segment.length; i++){
			newBuf[payloadBuffer.length + i] = segment[i];
		}
		return newBuf;
	}

	/** 去掉末尾 4 字节. */
	private static byte[] stripTrailer(byte[] resp){
		// Keeps all but the last four bytes. Math.max turns inputs shorter than four bytes into an
		// empty array instead of a negative array size; for example, 10 bytes in gives 6 out and 3
		// bytes in gives 0.
		byte[] bufferTemp = new byte[Math.max(resp.length-4, 0)];
		for(int i=0; i<bufferTemp.length; i++){
			bufferTemp[i] = resp[i];
		}
		return bufferTemp;
	}

	/**
	 * onReceive stores the result back into activityBuffer, so each accepted activity segment
	 * extends the data begun by the 0xAB start packet; cipherSleep does the same for sleepBuffer.
	 */
	private byte[] cipherActivity(byte[] data){
		return concat(activityBuffer, data);
	}

	private byte[] cipherSleep(byte[] data){
		return concat(sleepBuffer, data);
	}


	//////////////////////////////////////////////////////////////////
	// 重写 CommandFrame 的方法
	//////////////////////////////////////////////////////////////////


	@Override
	public final byte[] buildQueryCommand() {
		// Each override here builds the frame in the superclass and also transmits it, so sending
		// the returned array again would put it on the link twice.
		byte[] packet = super.buildQueryCommand();
		this.transport.sendMultiPacket(packet);
		return packet;
	}

	@Override
	public final byte[] buildSyncCommand() {
		byte[] packet = super.buildSyncCommand();
		this.transport.sendMultiPacket(packet);
		return packet;
	}

	@Override
	public final byte[] buildResetCommand() {
		byte[] packet = super.buildResetCommand();
		this.transport.sendMultiPacket(packet);
		return packet;
	}

	@Override
	public final byte[] buildPingCommand() {
		byte[] packet = super.buildPingCommand();
		this.transport.sendMultiPacket(packet);
		return packet;
	}

	@Override
	public final byte[] wrapFrame(byte[] payload) {
		byte[] packet = super.wrapFrame(payload);
		this.transport.sendMultiPacket(packet);
		return packet;
	}

	@Override
	public final byte[]
	buildPacket(FirmwareData fw, List schedule, int deviceOffset) {
		// Unlike the other overrides, the firmware packet goes out through sendWindowed rather
		// than sendMultiPacket.
		byte[] payload = super.buildPacket(fw, schedule, deviceOffset);

		this.transport.sendWindowed(payload);
		return payload;
	}


	//////////////////////////////////////////////////////////////////
	// 私有命令的 发送
	//////////////////////////////////////////////////////////////////

	public final void sendIdentify(){
		// The frame is HEADER, 0xFA, then the key bytes, so n key bytes give an n+2 byte frame.
		byte[] identify = super.generateRandomKey();
		byte[] data = new byte[identify.length + 2];
		data[0] = HEADER;
		data[1] = (byte)0xFA;
		for(int i=2; i<data.length; i++){
			data[i] = identify[i-2];
		}

		this.transport.sendMultiPacket(data);
	}

	public final void sendIdentifyResponse(byte[] response){
		// Same layout as sendIdentify, with opcode 0xFC and the caller's bytes copied in order
		// after the two-byte prefix.
		byte[] data = new byte[response.length + 2];
		data[0] = HEADER;
		data[1] = (byte)0xFC;
		for(int i=2; i<data.length; i++){
			data[i] = response[i-2];
		}

		this.transport.sendMultiPacket(data);
	}

	/**
	 * Set by every onReceive call. DataQueryThread reads it when it runs, so it sees whichever
	 * response is current at that moment.
	 */
	byte[] lastResponse;

	public final void sendFactoryReset(int userId){
		// The loop only takes its count from id, so the frame is always HEADER, 0xA1 and four 0xFF
		// bytes. The six-byte array leaves room for at most four id bytes.
		byte[] id= intToBytes4(userId);
		byte[] data = new byte[6];
		data[0] = HEADER;
		data[1] = (byte)0xA1;
		// 每个 id 字节位置都填 0xFF
		for(int i=0; i<id.length; i++){
			data[i+2] = (byte)0xFF;
		}

		this.transport.sendMultiPacket(data);
	}

	public final void sendUserIdSet(int userId){
		// Copies the intToBytes4 bytes in the order they are returned; more than four would
		// overrun the six-byte array.
		byte[] id= intToBytes4(userId);
		byte[] data = new byte[6];
		data[0] = HEADER;
		data[1] = (byte)0xA3;
		for(int i=0; i<id.length; i++){
			data[i+2] = id[i];
		}

		this.transport.sendMultiPacket(data);
	}

	public final void sendGetUserId(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xA2, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendUserProfile(int userId, int age, float height, int gender,
			float weight, int unit, int targetStep, int targetSleep, int targetCalorie){
		// 体重拆成整数部分和一位小数
		int weightInt = (int)Float.parseFloat(new StringBuilder(String.valueOf(weight)).toString());
		// Tenths digit only: weight 65.5 gives (int)(65.5 * 10) = 655 and 655 % 10 = 5, while 65
		// comes from the line above. Hundredths are dropped, not rounded.
		int weightDecimal = (int)(Float.parseFloat(new StringBuilder(String.valueOf(weight)).toString()) * 10.0F) % 10;
		// The integer part is cast to a byte below, so 172.8 becomes 172 and is sent as 0xAC;
		// heights over 255 wrap.
		int heightInt = (int)Float.parseFloat(new StringBuilder(String.valueOf(height)).toString());
		byte[] step = intToBytes2(targetStep);
		byte[] sleep = intToBytes2(targetSleep);
		byte[] calorie = intToBytes2(targetCalorie);

		// Fifteen bytes: header, 0xA5, one byte each for user id, age, height, gender, whole
		// weight, weight tenths and unit, then two bytes each for the step, sleep and calorie
		// targets in intToBytes2 order.
		byte[] data = new byte[]{
			HEADER, (byte)0xA5, (byte)(userId&0xFF),
			(byte)(age&0xFF), (byte)heightInt, (byte)(gender&0xFF),
			(byte)weightInt, (byte)weightDecimal, (byte)(unit&0xFF),
			step[0], step[1], sleep[0], sleep[1], calorie[0], calorie[1]
		};

		this.transport.sendMultiPacket(data);
	}

	public final void sendUserSetting(int userId, int gender, int age,
			int height, int weight, int targetStep, int daysFromBirth){
		// Every field keeps only its low byte, so targetStep 10000 (0x2710) goes out as 0x10. The
		// 13-byte frame ends with the four zero bytes of resv.
		byte tempUserId = (byte)(userId&0xFF);
		byte tempGender = (byte)(gender&0xFF);
		byte tempAge = (byte)(age&0xFF);
		byte tempHeight = (byte)(height&0xFF);
		byte tempWeight = (byte)(weight&0xFF);
		byte tempTargetStep = (byte)(targetStep&0xFF);
		byte tempDaysFromBirth = (byte)(daysFromBirth&0xFF);
		byte[] resv = new byte[4];

		byte[] data = new byte[13];
		data[0] = HEADER;
		data[1] = (byte)0xA4;
		data[2] = tempUserId;
		data[3] = tempGender;
		data[4] = tempAge;
		data[5] = tempHeight;
		data[6] = tempWeight;
		data[7] = tempTargetStep;
		data[8] = tempDaysFromBirth;
		for (int i = 0; i < resv.length; i++) {
			data[9 + i] = resv[i];
		}

		this.transport.sendMultiPacket(data);
	}

	public final void sendGetUserInfo(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xB6, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendAlarmQuery(int alarmId) {
		byte[] data = new byte[] { HEADER, (byte) 0xA7, (byte)(0xFF & alarmId)};

		this.transport.sendMultiPacket(data);
	}

	public final void sendGetAlarmNumber(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xA6, };

		this.transport.sendMultiPacket(data);
	}

	/**
	 * Builds an eight-byte 0xA8 frame holding id, hour, minute, on flag, weekday mask and once
	 * flag. It returns without sending when weekValues does not have exactly seven entries.
	 */
	public final void sendAlarm(int alarmId, int hour, int minute,
			boolean open, int[] weekValues, boolean once) {
		byte tempNumber = (byte)(alarmId&0xFF);
		byte tempHour = (byte)(hour&0xFF);
		byte tempMinute = (byte)(minute&0xFF);
		byte onFlag = (byte)0x01;
		byte tempOpen, tempDayOfWeek, tempOnce;
		if (open) {
			tempOpen = onFlag;
		} else {
			tempOpen = (byte)0x00;
		}
		byte[] data;
		if (weekValues.length != 7) {
			return;
		}

		// Entry 0 maps to bit 7 and entry 6 to bit 1, and bit 0 stays clear. Example:
		// {1,0,0,0,0,0,1} gives 128 + 2 = 130, sent as 0x82. Entries other than 0 or 1 carry into
		// other bits.
		tempDayOfWeek = (byte)(weekValues[0] * 128 + weekValues[1] * 64 + weekValues[2] * 32
				+ weekValues[3] * 16 + weekValues[4] * 8 + weekValues[5] * 4 + weekValues[6] * 2);

		if (once) {
			tempOnce = onFlag;
		} else {
			tempOnce = (byte)0x00;
		}
		data = new byte[]{
			HEADER, (byte)0xA8, tempNumber,
			tempHour, tempMinute, tempOpen,
			tempDayOfWeek, tempOnce
		};

		this.transport.sendMultiPacket(data);
	}

	public final void sendDeleteAlarm(int alarmId){
		byte[] data = new byte[] { HEADER, (byte) 0xA9, (byte)(0xFF & alarmId)};

		this.transport.sendMultiPacket(data);
	}

	public final void sendGetRemind(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xB3, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendFlyMode(int open){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xB5, (byte)(open&0xFF), };

		this.transport.sendMultiPacket(data);
	}


	public final void sendSwitch(int weather, int call, boolean msg) {
		byte[] data = new byte[5];
		data[0] = HEADER;
		// The opcode here equals HEADER, so the frame starts 0xAA 0xAA. weather and call are cast
		// without a mask, which keeps the same low eight bits.
		data[1] = (byte)0xAA;
		data[2] = (byte)weather;
		data[3] = (byte)call;
		if (msg) {
			data[4] = (byte)0x01;
		} else {
			data[4] = (byte)0x00;
		}
		this.transport.sendMultiPacket(data);
	}


	public final void sendUserInfoSet(int watchId) {
		// The two bytes go out in the order intToBytes2 returns them, after opcode 0xB7.
		byte[] temp = intToBytes2(watchId);
		byte bit7 = temp[0];
		byte bit8 = temp[1];

		byte[] data;
		data = new byte[]{ HEADER, (byte)0xB7, bit7, bit8, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendStartSync(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xAC, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendActivityRequest(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xAB, };

		this.transport.sendMultiPacket(data);
	}

	/**
	 * Sends the same 0xAB frame as sendActivityRequest; sendSleepRetry likewise repeats the 0xAF
	 * sleep request.
	 */
	public final void sendActivityRetry(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xAB, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendActivityEnd(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xAE, };

		this.transport.sendMultiPacket(data);
	}


	public final void sendFactoryTest(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xB0, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendSleepRequest(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xAF, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendSleepRetry(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xAF, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendSleepEnd(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xB2, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendRestart(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xB4, };

		this.transport.sendMultiPacket(data);
	}

	public final void sendRealTimeStart(){
		byte[] data;
		data = new byte[]{ HEADER, (byte)0xBF, };

		this.transport.sendMultiPacket(data);
	}


	//////////////////////////////////////////////////////////////////
	// 数据处理的方法
	//////////////////////////////////////////////////////////////////

	/** AM3 私有协议 总分发. 保存最近响应, 按 OPCode 路由. */
	@Override
	public final void onReceive(byte[] responsePackage){
		// Checks run in a fixed order and most of them return, so the first matching branch
		// handles a response. Reordering them changes which branch wins when a response fits
		// several, for example an 0xAB start packet while a batch is running.
		byte type, index;

		lastResponse = null;
		lastResponse = this.transport.parseResponse(responsePackage);
		// A null or empty parse result is dropped without an ack.
		if(lastResponse==null||lastResponse.length==0){
			return;
		}

		// When the response is a single byte, index becomes 0, which none of the opcode tests
		// below match; only type-based segment checks can still apply.
		type = lastResponse[0];
		if(lastResponse.length != 1){
			index = lastResponse[1];
		}else{
			index = 0;
		}

		// 工厂模式 返回
		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA1&lastResponse.length==3){
			sendAck((byte)0xA0);
			// Byte 2 carries the result: 1 reports success, and any other value reports failure.
			if(lastResponse[2]==1){
				callback.factoryOK(true);
				return;
			}
			callback.factoryOK(false);
			return;
		}

		// 用户 设置 和 返回
		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA2&lastResponse.length==6){
			sendAck((byte)0xA0);
			callback.getUserId(lastResponse);
			return;
		}

		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xB6){
			sendAck((byte)0xA0);
			callback.getUserInfo(lastResponse);
			return;
		}

		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA3&lastResponse.length==2){
			sendAck((byte)0xA0);
			callback.setUserIdOK();
			return;
		}

		// 0xA4 and 0xA5 replies are only acked and raise no callback.
		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA4&lastResponse.length==8){
			sendAck((byte)0xA0);
			return;
		}

		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA5&lastResponse.length==2){
			sendAck((byte)0xA0);
			return;
		}

		// 闹钟 设置 和 返回
		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA6){
			sendAck((byte)0xA0);
			callback.getAlarmNumber(lastResponse);
			return;
		}

		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA7){
			sendAck((byte)0xA0);
			callback.getAlarmInfo(lastResponse);
			return;
		}

		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA8){
			sendAck((byte)0xA0);
			callback.setAlarmOK();
			return;
		}

		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xA9){
			sendAck((byte)0xA0);
			callback.deleteAlarmOK();
			return;
		}

		// 提醒功能 的设置 和 返回
		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xB3){
			sendAck((byte)0xA0);
			callback.getRemindInfo(lastResponse);
			return;
		}

		if(!syncingActivity&!syncingSleep&!receivingKeys&index==(byte)0xAA){
			sendAck((byte)0xA0);
			callback.setRemindOK();
			return;
		}

		// 锻炼数据的第一包 开启数据同步
		if (!syncingSleep &index==(byte)0xAB&type==0x00) {
			sendAck((byte)0xA0);
			syncingActivity = true;
			new ActivityDataThread(this).start();

			if(activityBuffer!=null&&activityBuffer.length!=0){
				callback.getActivityDatas(activityBuffer);
				activityBuffer = null;
			}
			activityBuffer = stripTrailer(dropFirstTwo(lastResponse));

			callback.isSyncActivityDatas = true;
			return;
		}

		// 锻炼数据 同步结束
		if(index==(byte)0xAE & type==0x00){
			sendAck((byte)0xA0);
			// 传递并清空缓存
			if(activityBuffer!=null&&activityBuffer.length!=0){
				callback.getActivityDatas(activityBuffer);
				activityBuffer = null;
			}
			new EndActivityThread(this).start();
			syncingActivity = false;
			sequence = 0;
			return;
		}

		// 锻炼数据 分批的首包, 高低半字节相同时才作为首包处理
		if(syncingActivity&!syncingSleep&&index==(byte)0xAD){
			int seqNum1 = type&0x0F;
			// type is a signed byte, so for 0x80 and above type>>4 is negative and never equals
			// the low nibble; only 0x00, 0x11 up to 0x77 can start a batch.
			int seqNum2 = type>>4;
			if(seqNum1==seqNum2&&seqNum2==seqNum1){
				// Example: type 0x33 sets sequence to 0x33, acks with 0xA3, appends the payload
				// and then decrements sequence, so 0x32 is the next segment expected.
				sequence = type;
				sendAck((byte)(0xA0+(sequence&0x0F)));
				activityBuffer = cipherActivity(dropFirstTwo(lastResponse));

				// Type 0x00 is a one-packet batch, so the last-packet thread starts at once.
				if (type==0x00) {
					new LastActivityThread(this).start();
				}
				sequence--;
				return;
			}
		}
		// Follow-on segments drop only their first byte. Example: after 0x33, the segments 0x32,
		// 0x31 and 0x30 match in turn; at 0x30 the low nibble is 0, the alternate last-packet
		// thread starts, and sequence becomes 0x2F.
		if(syncingActivity&&type==sequence){
			int seqNum = sequence&0x0F;
			sendAck((byte)(0xA0+seqNum));
			activityBuffer = cipherActivity(dropFirstByte(lastResponse));

			if(seqNum==0){
				new LastActivityAltThread(this).start();
			}
			sequence--;
			return;
		}

		// 已接收过的分包 忽略
		if(syncingActivity&&type>sequence){
			return;
		}

		// 睡眠数据的第一包 开启数据同步
		if (!syncingActivity && index==(byte)0xAF && type==0x00) {
			sendAck((byte)0xA0);
			syncingSleep = true;
			new StartSleepThread(this).start();

			if(sleepBuffer!=null&&sleepBuffer.length!=0){
				callback.getSleepDatas(sleepBuffer);
				sleepBuffer = null;
			}
			sleepBuffer = stripTrailer(dropFirstTwo(lastResponse));
			return;
		}

		// 睡眠数据 同步结束
		if(syncingSleep && index==(byte)0xB2 &&type==0x00){
			sendAck((byte)0xA0);
			// 传递并清空缓存
			if(sleepBuffer!=null&&sleepBuffer.length!=0){
				callback.getSleepDatas(sleepBuffer);
				sleepBuffer = null;
			}
			new EndSleepThread(this).start();
			syncingSleep = false;
			sequence = 0;
			return;
		}

		// 依次接收数据的过程
		if(syncingSleep&!syncingActivity&index==(byte)0xB1){
			sequence = type;
			sendAck((byte)(0xA0+(sequence&0x0F)));
			sleepBuffer = cipherSleep(dropFirstTwo(lastResponse));
			if (type==0x00) {
				new LastSleepThread(this).start();
			}
			sequence--;
			return;
		}
		if(syncingSleep&&type==sequence){
			int seqNum = sequence&0x0F;
			sendAck((byte)(0xA0+seqNum));
			sleepBuffer = cipherSleep(dropFirstByte(lastResponse));
			if(seqNum==0){
				new LastSleepAltThread(this).start();
			}
			sequence--;
			return;
		}

		// 已接收过的分包 忽略
		if(syncingSleep&&type>sequence){
			return;
		}


		// From here down the branches do not return, so after one of them matches, the key, info
		// and update checks below are still evaluated for the same response. These branches also
		// do not test receivingKeys.
		if(!syncingActivity&!syncingSleep&index==(byte)0xB4&lastResponse.length==4){
			sendAck((byte)0xA0);
			new StateInfoThread(this).start();
		}

		if(!syncingActivity&!syncingSleep&index==(byte)0xB5&lastResponse.length==2){
			sendAck((byte)0xA0);
			callback.setFlyModeOK();
		}

		if(!syncingActivity&!syncingSleep&index==(byte)0xBE&lastResponse.length==5){
			sendAck((byte)0xA0);
		}

		// 实时数据
		if(!syncingActivity&!syncingSleep&index==(byte)0xBF&lastResponse.length==6){
			sendAck((byte)0xA0);
			callback.getRealTimeDatas(dropFirstTwo(lastResponse));
		}

		if(!syncingActivity&!syncingSleep&index==(byte)0xBC&lastResponse.length==7){
			sendAck((byte)0xA0);
		}

		if(!syncingActivity&!syncingSleep&index==(byte)0xDF&lastResponse.length==7){
			sendAck((byte)0xA0);
		}

		if(!syncingActivity&!syncingSleep&index==(byte)0xB7&lastResponse.length==2){
			sendAck((byte)0xA0);
			callback.setUserInfoOK();
		}


		// 认证时 密钥的接收与重构
		if(index==(byte)0xFB){
			receivingKeys = true;
		}
		// Key segments arrive as 0x33, 0x32, 0x31 and 0x30, each acked with 0xA0 plus its low
		// nibble. 0x33 empties payloadBuffer and receivedTypes so that a repeated exchange starts
		// from nothing.
		if(receivingKeys&&type==0x33){
			sendAck((byte)0xA3);
			clearBuffer(0);
			receivedTypes.add(type);
			payloadBuffer = appendPayload(dropFirstTwo(lastResponse));

			return;
		}
		if(receivingKeys&&type==0x32){
			sendAck((byte)0xA2);
			receivedTypes.add(type);
			payloadBuffer = appendPayload(dropFirstByte(lastResponse));
			return;
		}
		if(receivingKeys&&type==0x31){
			sendAck((byte)0xA1);
			receivedTypes.add(type);
			payloadBuffer = appendPayload(dropFirstByte(lastResponse));
			sendAck((byte)0xA1);
			return;
		}

		if(receivingKeys&&type==0x30){
			sendAck((byte)0xA0);
			receivedTypes.add(type);
			payloadBuffer = appendPayload(dropFirstByte(lastResponse));

			// Only a 48-byte buffer, three 16-byte blocks, is split: bytes 0 to 15 go to
			// authBuffer, 16 to 31 to sharedKey and 32 to 47 to recvNonce.
			if (payloadBuffer.length == 0x30) {
				for(int i=0; i<16; i++){
					authBuffer[i] = payloadBuffer[i];
					sharedKey[i] = payloadBuffer[i + 16];
					recvNonce[i] = payloadBuffer[i + 32];
				}
			}
			// The first block is encrypted with KEY, and that result is the key for the next two,
			// so seedBuffer must be set before the two lines after it. reverseBlocks is applied to
			// each input and to the final result.
			seedBuffer = XxteaCipher.xxteaEncrypt(reverseBlocks(authBuffer),	KEY);
			sendNonce = XxteaCipher.xxteaEncrypt(reverseBlocks(sharedKey),		seedBuffer);
			authKey = XxteaCipher.xxteaEncrypt(reverseBlocks(recvNonce),		seedBuffer);

			byte[] data = reverseBlocks(authKey);

			// 开启新线程 交给上级处理
			new DecipheringThread(this, data).start();

			return;
		}

		// 0xFD reports identification success and ends key reception. 0xFE also ends it, but with
		// no callback and no return.
		if(index==(byte)0xFD&lastResponse.length==2){
			sendAck((byte)0xA0);
			callback.idenOk();
			receivingKeys = false;
			return;
		}
		if(index==(byte)0xFE&lastResponse.length==2){
			sendAck((byte)0xA0);
			receivingKeys = false;
		}

		// 查询信息的多包回包 处理
		if(index==(byte)0xD0&&lastResponse.length==15&&type==0x22){
			sendAck((byte)0xA2);
			receivingInfo = true;
			clearBuffer(0);
			payloadBuffer = appendPayload(dropFirstTwo(lastResponse));
			return;
		}

		if(receivingInfo&&lastResponse.length==15&&type==0x21){
			sendAck((byte)0xA1);
			payloadBuffer = appendPayload(dropFirstByte(lastResponse));
			return;
		}

		if(receivingInfo&&type==0x20){
			sendAck((byte)0xA0);
			receivingInfo = false;
			payloadBuffer = appendPayload(dropFirstByte(lastResponse));
			// 使用Callback 传给上级处理 查询到信息
			new InformationQueryThread(this).start();

			return;
		}

		// 0xD1 is only acked, while 0xD2, 0xD3 and 0xD5 ack and then start a handler thread.
		if(index==(byte)0xD1&&lastResponse.length==3){
			sendAck((byte)0xA0);
			return;
		}

		if(index==(byte)0xD2&&lastResponse.length==2){
			sendAck((byte)0xA0);
			new ReadyUpdateThread(this).start();

			return;
		}

		if(index==(byte)0xD3&&lastResponse.length==4){
			sendAck((byte)0xA0);
			// The thread reads lastResponse when it runs, not now, so a response parsed in between
			// replaces the one that started it.
			new DataQueryThread(this).start();

			return;
		}

		// 0xD5 has no length check and, being the final test, needs no return.
		if(index==(byte)0xD5){
			sendAck((byte)0xA0);
			new UpReturnThread(this).start();
		}
	}


}
