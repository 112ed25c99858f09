/*
 * Turns status codes posted to it into BG5Control state. It sets the connected flag and passes the
 * code to the control's subject observers. For codes 1, 2 and 3 it also records in the
 * "noNetWorkTime" preferences that the named API was identified. Code 33 opens the authorization
 * dialog instead, and codes without a case only reach Handler's default handling.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.common.UserDataSync;

final class BG5Handler extends Handler
{
	BG5Handler(BG5Control bg5Control)
	{
		control = bg5Control;
	}

	final BG5Control control;
	
	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
		// Expects message.obj to be a Context and the bundle to carry clientID and clientSecret.
		case 33:
			Bundle authData = message.getData();
			String clientId = authData.getString("clientID");
			String clientSecret = authData.getString("clientSecret");
			BG5Control.startAuthDialog(control,(Context) message.obj, clientId, clientSecret);
			break;
		case 1:
			Bundle data1 = message.getData();
			// Mode 0 is private mode. The key is "IsIdentifed" followed by the bundle's apiName,
			// so a missing apiName yields the key "IsIdentifednull".
			SharedPreferences.Editor editor1 = this.control.context
					.getSharedPreferences("noNetWorkTime", 0).edit();
			editor1.putBoolean(
					"IsIdentifed" + data1.getString("apiName"), true);
			editor1.commit();
			this.control.connected = true;
			this.control.bg5subject.notifyObserverUserStatus(1);
			break;
		case 4:
			this.control.connected = true;
			this.control.bg5subject.notifyObserverUserStatus(4);
			break;
		case 5:
			this.control.connected = false;
			this.control.bg5subject.notifyObserverUserStatus(5);
			break;
		// Code 8 is what both authorization threads post when their request throws.
		case 8:
			this.control.connected = false;
			this.control.bg5subject.notifyObserverUserStatus(8);
			break;
		case 3:
			Bundle data3 = message.getData();
			SharedPreferences.Editor editor3 = this.control.context
					.getSharedPreferences("noNetWorkTime", 0).edit();
			editor3.putBoolean(
					"IsIdentifed" + data3.getString("apiName"), true);
			editor3.commit();
			this.control.connected = true;
			this.control.bg5subject.notifyObserverUserStatus(3);
			break;
		case 2:
			Bundle data2 = message.getData();
			SharedPreferences.Editor editor2 = this.control.context
					.getSharedPreferences("noNetWorkTime", 0).edit();
			editor2.putBoolean(
					"IsIdentifed" + data2.getString("apiName"), true);
			editor2.commit();
			// Only code 2 also starts a user data sync for the control's client id.
			new UserDataSync(this.control.context, this.control.clientId).sync();
			this.control.connected = true;
			this.control.bg5subject.notifyObserverUserStatus(2);
			break;
		case 6:
			this.control.connected = false;
			this.control.bg5subject.notifyObserverUserStatus(6);
			break;
		case 7:
			this.control.connected = false;
			this.control.bg5subject.notifyObserverUserStatus(7);
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
