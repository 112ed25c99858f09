/*
 * Acts on codes posted to the control's handler. Code 33 starts authorization with the bundle's
 * clientID and clientSecret and the Context in msg.obj. Codes 1 to 4 report the user status to
 * controlSubject and send the same command to the device. Codes 1 to 3 first store true under
 * "IsIdentifed" plus the bundle's apiName in the "noNetWorkTime" preferences. Codes 5 to 8 only
 * report the status, and other codes do nothing here.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.common.UserDataSync;

final class BPMessageHandler extends Handler {

	BPMessageHandler(BPControl bpControl) {
		this.control = bpControl;
	}

	final BPControl control;

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 33:
			Bundle bundle = msg.getData();
			String str1 = bundle.getString("clientID");
			String str2 = bundle.getString("clientSecret");
			BPControl.startAuthorization(control, (Context) msg.obj, str1,
					str2);
			break;

		case 1:
			Bundle bundle1 = msg.getData();
			// For example, apiName "OpenApiBP" gives the key "IsIdentifedOpenApiBP"; mode 0 is
			// MODE_PRIVATE.
			SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean((new StringBuilder("IsIdentifed"))
					.append(bundle1.getString("apiName")).toString(), true);
			// commit writes synchronously, so the flag is stored before the status is reported.
			editor.commit();
			control.controlSubject.notifyObserverUserStatus(1);
			// Cases 1 to 4 all send this command with the same byte arguments.
			BPControl.sendCommand(control, (byte) 0, false, (byte) 75,
					(byte) 2, (byte) 9, (byte) 1,
					(byte) 11, (byte) 79);
			break;

		case 2:
			Bundle bundle2 = msg.getData();
			SharedPreferences.Editor editor1 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor1.putBoolean((new StringBuilder("IsIdentifed"))
					.append(bundle2.getString("apiName")).toString(), true);
			editor1.commit();
			// Only case 2 also renews the token of the current userId.
			new UserDataSync(control.context,control.userId).sync();
			control.controlSubject.notifyObserverUserStatus(2);
			BPControl.sendCommand(control, (byte) 0, false, (byte) 75,
					(byte) 2, (byte) 9, (byte) 1,
					(byte) 11, (byte) 79);
			break;

		case 3:
			Bundle bundle3 = msg.getData();
			SharedPreferences.Editor editor2 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor2.putBoolean((new StringBuilder("IsIdentifed"))
					.append(bundle3.getString("apiName")).toString(), true);
			editor2.commit();
			control.controlSubject.notifyObserverUserStatus(3);
			BPControl.sendCommand(control, (byte) 0, false, (byte) 75,
					(byte) 2, (byte) 9, (byte) 1,
					(byte) 11, (byte) 79);
			break;

		// Code 4 reports the status and sends the command but stores no flag.
		case 4:
			control.controlSubject.notifyObserverUserStatus(4);
			BPControl.sendCommand(control, (byte) 0, false, (byte) 75,
					(byte) 2, (byte) 9, (byte) 1,
					(byte) 11, (byte) 79);
			break;
		case 5:
			control.controlSubject.notifyObserverUserStatus(5);
			break;
		case 6:
			control.controlSubject.notifyObserverUserStatus(6);
			break;
		case 7:
			control.controlSubject.notifyObserverUserStatus(7);
			break;
		case 8:
			control.controlSubject.notifyObserverUserStatus(8);
			break;
		}

		// This runs for every code, including unknown ones.
		super.handleMessage(msg);
	}
}
