package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.bp.control.BpDeviceController;
import com.brivaza.android.sdk.bp.control.BtSocketThread;
import com.brivaza.android.sdk.bp.control.DeviceProtocol;
import com.brivaza.android.sdk.bp.data.BpMeasureResult;
import com.brivaza.android.sdk.bp.data.BpResultDao;
import com.brivaza.android.sdk.bp.data.BpResultUploader;
import com.brivaza.android.sdk.bp.observer_bp.ByteDataObserver;
import com.brivaza.android.sdk.bp.observer_bp.RawDataObserver;

import java.io.IOException;
import java.util.TimeZone;

/**
 * A Bluetooth blood pressure monitor (BP5, BP7), as DeviceManager.getBpDevice returns it:
 * BpDeviceController's commands and parsing over the socket that BPBluetoothReaderThread reads.
 * Replies reach DeviceProtocol through a BtSocketThread that is used only as its buffer and
 * writer; measurement frames are acked on their own threads, parsed and, for a result, stored and
 * uploaded. The cloud authorization of "OpenApiBP" (BPMessageHandler) starts the measurement.
 */
public class BPControl extends BpDeviceController implements RawDataObserver, ByteDataObserver {

	Context context;
	Handler handler;
	String userId;
	boolean clientBusy = false;
	private final BPBluetoothReaderThread readerThread;
	private final DeviceProtocol events;

	public BPControl(String clientId, Context context, BPBluetoothReaderThread readerThread) {
		super(replyBuffer(readerThread));
		this.userId = clientId;
		this.context = context;
		this.readerThread = readerThread;
		this.events = new DeviceProtocol(commBlueTooth.thread);
		this.handler = new BPMessageHandler(this);
		readerThread.dataSubject.observers.add(this);
		readerThread.responseSubject.observers.add(this);
	}

	private static BtSocketThread replyBuffer(BPBluetoothReaderThread readerThread) {
		try {
			return new BtSocketThread(readerThread.device, readerThread.socket);
		} catch (IOException e) {
			return null;
		}
	}

	/** Asks the cloud to authorize "OpenApiBP" for clientId; a granted answer starts a measurement. */
	public void startOpenApi(Context context, String clientId, String clientSecret) {
		new Thread(new BPAuthorizeRunnable(this, context, clientId, clientSecret)).start();
	}

	static void authorizeDevice(BPControl control, Context context, String clientId, String clientSecret) {
		control.clientBusy = true;
		int code = ApiClient.authenticate(context, new String[] { "OpenApiBP" }, clientId, clientSecret,
				control.userId);
		Message message = new Message();
		message.what = code;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", "OpenApiBP");
		message.setData(bundle);
		control.handler.sendMessage(message);
		if (code != 33) {
			control.clientBusy = false;
		}
	}

	static void startAuthorization(BPControl control, Context context, String clientId, String clientSecret) {
		new BPAuthorizationDialogThread(control, clientId, clientSecret, context).start();
	}

	/** Starts a measurement: A1 31 followed by the given parameter bytes; true when the device acks. */
	static boolean sendCommand(BPControl control, byte mode, boolean flag, byte b1, byte b2, byte b3,
			byte b4, byte b5, byte b6) {
		control.commBlueTooth.done = false;
		control.commBlueTooth.sendCommand(new byte[] { (byte) 0xA1, 0x31, mode, (byte) (flag ? 1 : 0), b1, b2,
				b3, b4, b5, b6 });
		return control.commBlueTooth.done;
	}

	public void stop() {
		readerThread.disconnect();
	}

	/** A reply from the reader thread: left where DeviceProtocol waits for it. */
	@Override
	public void onBytes(byte[] data) {
		if (data == null)
			return;
		BtSocketThread buffer = commBlueTooth.thread;
		System.arraycopy(data, 0, buffer.readBuffer, 0, data.length);
		buffer.readCount = data.length;
	}

	/** A measurement frame from the reader thread. */
	@Override
	public void msgByte(byte[] frame) {
		if (frame == null)
			return;
		events.parseFrame(frame, frame.length);
		byte[] payload = events.response;
		if (payload == null || payload.length < 2)
			return;
		byte seq = frame[3];
		boolean wantsAck = frame[2] == 0;
		switch (payload[1]) {
		case 0x30:
			if (wantsAck)
				new BPByteResetThread(this, seq).start();
			break;
		case 0x32:
			new BPByteSyncThread(this, seq).start();
			break;
		case 0x38:
			new BPByteRequestThread(this, seq).start();
			break;
		case 0x3A:
			if (wantsAck)
				new BPByteSetupThread(this, seq).start();
			break;
		case 0x3B:
			new BPBytePollThread(this, seq).start();
			break;
		case 0x3C:
			if (wantsAck)
				new BPByteQueryThread(this, seq).start();
			break;
		case 0x3D:
			if (wantsAck)
				new BPByteCommandThread(this, seq).start();
			break;
		case 0x3E:
			if (wantsAck)
				new BPByteNotifyThread(this, seq).start();
			break;
		}
		// Analysis acks a result itself, with the sequence of the frame it answers.
		commBlueTooth.status = seq;
		Analysis(payload);
		if (payload[1] == 0x36)
			saveResult();
	}

	private void saveResult() {
		long measureTime = System.currentTimeMillis() / 1000L;
		String mac = readerThread.device.getAddress().replace(":", "");
		BpMeasureResult result = new BpMeasureResult();
		result.setDeviceType(1);
		result.setMeasureTime(measureTime);
		result.setMeasureId(mac + measureResult[2] + measureTime);
		result.setTimeZone(TimeZone.getDefault().getOffset(measureTime * 1000L) / 3.6E06F);
		result.setMeasureType(1);
		result.setHighPressure(measureResult[0] + measureResult[1]);
		result.setLowPressure(measureResult[1]);
		result.setPulse(measureResult[2]);
		result.setLastChangeTime(measureTime);
		result.setCreateTime(measureTime);
		result.setDeviceName(readerThread.device.getName());
		result.setDeviceSn(mac);
		result.setUserId(userId);
		result.setStatus(1);
		new BpResultDao(context).insert("TB_BPMeasureResult", result);
		new BpResultUploader(context, userId).upload(userId);
	}

	@Override
	public void msgErr() {
		controlSubject.notifyObserverPowerOff();
	}
}
