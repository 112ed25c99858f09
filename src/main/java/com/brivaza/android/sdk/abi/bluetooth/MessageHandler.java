/*
 * Turns status codes posted by the authorization threads into observer callbacks on the owning
 * device. When powerFlag is set, codes 1–8 go to measureObserver, and codes 1–3 also record the
 * API name from the message data as identified in shared preferences. Otherwise codes 1–8 go to
 * dataObserver without touching preferences. In both branches codes 1–4 then send the same
 * measurement parameter bytes. Code 33 starts the credential thread with the context and
 * credentials carried in the message.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	final BloodPressureDevice owner;

	MessageHandler(BloodPressureDevice bloodPressureDevice) {
		owner = bloodPressureDevice;
	}

	@Override
	public final void handleMessage(Message message) {
		if (owner.powerFlag) {
			switch (message.what) {
			default:
				break;

			case 2: // '\002'
				Bundle bundle1 = message.getData();
				// The flag key is "IsIdentifed" followed by the bundle's apiName, so apiName "X"
				// gives "IsIdentifedX" and a missing apiName gives "IsIdentifednull". commit
				// writes the flag synchronously before the observer is told.
				android.content.SharedPreferences.Editor editor1 = owner.context
						.getSharedPreferences("noNetWorkTime", 0).edit();
				editor1.putBoolean((new StringBuilder("IsIdentifed"))
						.append(bundle1.getString("apiName")).toString(), true);
				editor1.commit();
				owner.measureObserver.notifyObserverUserStatus(2);
				// Only code 2 starts the user's token renewal with the device id, and it does so
				// before the command bytes are sent.
				owner.startResultThread(owner.deviceId);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			case 1: // '\001'
				Bundle bundle = message.getData();
				android.content.SharedPreferences.Editor editor = owner.context
						.getSharedPreferences("noNetWorkTime", 0).edit();
				editor.putBoolean((new StringBuilder("IsIdentifed"))
						.append(bundle.getString("apiName")).toString(), true);
				editor.commit();
				owner.measureObserver.notifyObserverUserStatus(1);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			case 3: // '\003'
				Bundle bundle2 = message.getData();
				android.content.SharedPreferences.Editor editor2 = owner.context
						.getSharedPreferences("noNetWorkTime", 0).edit();
				editor2.putBoolean((new StringBuilder("IsIdentifed"))
						.append(bundle2.getString("apiName")).toString(), true);
				editor2.commit();
				owner.measureObserver.notifyObserverUserStatus(3);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			// Code 4 reports the status and sends the parameters, but unlike codes 1–3 it writes
			// no identified flag.
			case 4: // '\004'
				owner.measureObserver.notifyObserverUserStatus(4);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			// Codes 5–8 only notify and send no parameters; 8 is also the code the authorization
			// threads post on an exception.
			case 5: // '\005'
				owner.measureObserver.notifyObserverUserStatus(5);
				break;

			case 6: // '\006'
				owner.measureObserver.notifyObserverUserStatus(6);
				break;

			case 7: // '\007'
				owner.measureObserver.notifyObserverUserStatus(7);
				break;

			case 8: // '\b'
				owner.measureObserver.notifyObserverUserStatus(8);
				break;
			}
		} else {
			switch (message.what) {
			default:
				break;

			// Without powerFlag the same codes reach dataObserver instead, with no preference
			// writes; code 2 still starts the result thread before the parameters are sent.
			case 2: // '\002'
				owner.dataObserver.onUserStatus(2);
				owner.startResultThread(owner.deviceId);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			case 1: // '\001'
				owner.dataObserver.onUserStatus(1);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			case 3: // '\003'
				owner.dataObserver.onUserStatus(3);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			case 4: // '\004'
				owner.dataObserver.onUserStatus(4);
				owner.sendMeasureParameters((byte) 0, false,
						(byte) 75, (byte) 2, (byte) 9, (byte) 1, (byte) 11,
						(byte) 79);
				break;

			case 5: // '\005'
				owner.dataObserver.onUserStatus(5);
				break;

			case 6: // '\006'
				owner.dataObserver.onUserStatus(6);
				break;

			case 7: // '\007'
				owner.dataObserver.onUserStatus(7);
				break;

			case 8: // '\b'
				owner.dataObserver.onUserStatus(8);
				break;
			}
		}
		// Code 33 is checked outside both switches, so it is handled whatever powerFlag is.
		// message.obj is cast to Context, so any other object type throws ClassCastException.
		if (message.what == 33) {
			String s;
			String s1;
			Bundle bundle3 = message.getData();
			s = bundle3.getString("clientID");
			s1 = bundle3.getString("clientSecret");
			owner.startCredentialThread((Context) message.obj, s, s1);
		}

		super.handleMessage(message);
	}
}
