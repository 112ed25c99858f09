package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.bg.callback.ByteMessageListener;
import com.brivaza.android.sdk.bg.comm.XxteaCipher;
import com.brivaza.android.sdk.bg.observer.Subject_BG;
import com.brivaza.android.sdk.common.UserDataSync;
import com.brivaza.android.sdk.hs.wifi.HexUtil;
import com.dorlavex.guitar.Utils.TunnerThread;

import java.security.SecureRandom;

/**
 * The BG1 meter on the headset jack. It talks in tones: TunnerThread hears the meter, newDriver plays
 * compact frames (codes and acks), driver plays full frames (identification). connect() identifies the
 * meter and begins the cloud authorization; the meter's events reach bg1Subject once that is granted.
 */
public class BG1Control implements ByteMessageListener {
	boolean debugEnabled = false;
	String logTag = "BG1Control";
	boolean reserved = false;
	boolean verifying = false;
	boolean codeRequired = false;
	String appKey;
	Context context;
	Handler handler = new StatusHandler(this);
	public Subject_BG bg1Subject = new Subject_BG();
	private final TunnerThread tunnerThread;
	TunerFrameReceiver newDriver;
	private final TunerFrameSender driver;

	public BG1Control(Context context) {
		this.context = context;
		tunnerThread = new TunnerThread(0);
		newDriver = new TunerFrameReceiver(tunnerThread);
		driver = new TunerFrameSender(tunnerThread);
		tunnerThread.resultListener.addListener(this);
	}

	/** Wakes and identifies the meter, and authorizes the user's API access. */
	public void connect(Context context, String userName, String clientId, String clientSecret) {
		this.context = context;
		this.appKey = userName;
		new SendCode89IdentifyThread(this).start();
		new Thread(new StartAuthRunnable(this, context, clientId, clientSecret)).start();
	}

	public void stop() {
		tunnerThread.stop();
	}

	/**
	 * The meter answers a challenge (A2 FA + 16 bytes, reversed in 4-byte words) with its id and two
	 * blocks in three FB frames; the second must give back the challenge, the third the reply (A2 FC),
	 * which the meter accepts with FD.
	 */
	boolean identification_new() {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		byte[] challenge = new byte[18];
		challenge[0] = (byte) 0xa2;
		challenge[1] = (byte) 0xfa;
		System.arraycopy(HexUtil.transposeBlocks16(random), 0, challenge, 2, 16);
		byte[][] blocks = new byte[3][];
		for (int i = 0; i < 3; i++) {
			byte[] payload = driver.sendFrame((byte) (0x20 + i), challenge, 41 + i);
			if (payload == null || payload.length < 17) {
				return false;
			}
			blocks[i] = new byte[16];
			System.arraycopy(payload, 1, blocks[i], 0, 16);
		}
		byte[] key = XxteaCipher.encrypt(HexUtil.transposeBlocks16(blocks[0]), new byte[16]);
		if (!HexUtil.equals16(random, XxteaCipher.encrypt(HexUtil.transposeBlocks16(blocks[1]), key), 16)) {
			return false;
		}
		byte[] answer = new byte[18];
		answer[0] = (byte) 0xa2;
		answer[1] = (byte) 0xfc;
		System.arraycopy(HexUtil.transposeBlocks16(XxteaCipher.encrypt(HexUtil.transposeBlocks16(blocks[2]), key)), 0,
				answer, 2, 16);
		byte[] result = driver.sendFrame((byte) 0, answer, 40);
		if (result == null || result[0] != (byte) 0xfd) {
			return false;
		}
		bg1Subject.notifyObserverDeviceReady();
		return true;
	}

	static void startAuthFlow(BG1Control control, Context context, String clientId, String clientSecret) {
		control.verifying = true;
		String[] apiNames = {"OpenApiBG"};
		Message message = new Message();
		int what = ApiClient.authenticate(control.context, apiNames, clientId, clientSecret, control.appKey);
		message.what = what;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", apiNames[0]);
		message.setData(bundle);
		control.handler.sendMessage(message);
		if (what != 33) {
			control.verifying = false;
		}
	}

	static void beginAuthentication(BG1Control control, Context context, String clientId, String clientSecret) {
		new AuthInfoDialogThread(control, clientId, clientSecret, context).start();
	}

	static void getAppStatus(BG1Control control, String appKey) {
		new UserDataSync(control.context, appKey).sync();
	}

	static void setCodeRequired(BG1Control control, boolean required) {
		control.codeRequired = required;
	}

	static void setVerifying(BG1Control control, boolean value) {
		control.verifying = value;
	}

	/**
	 * The meter's events come as compact frames [header, command, sequence, code, data...]: each is
	 * acknowledged with its code and, once the user is authorized, reported.
	 */
	@Override
	public void msgByte(byte[] frame) {
		if (frame.length < 4 || (frame[0] & 15) + 3 != frame.length || !reserved) {
			return;
		}
		switch (frame[3]) {
		case 0x2c:
			new SendCode44Thread(this).start();
			bg1Subject.notifyObserverErrorMsg(frame.length > 4 ? frame[4] & 0xff : 0);
			break;
		case 0x33:
			new SendCode51Thread(this).start();
			bg1Subject.notifyObserverStripIn();
			break;
		case 0x34:
			new SendCode52Thread(this).start();
			bg1Subject.notifyObserverGetBlood();
			break;
		case 0x36:
			if (frame.length < 6) {
				return;
			}
			new SendCode54Thread(this).start();
			bg1Subject.notifyObserverResult((frame[4] & 0xff) * 256 + (frame[5] & 0xff));
			break;
		default:
			break;
		}
	}
}
