/*
 * Dispatches status message codes: each known code sets the control's reserved flag and passes the
 * same code to bg1Subject observers. Codes 1–3 also record in "noNetWorkTime" preferences that the
 * named API was identified, and code 33 starts authentication instead.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class StatusHandler extends Handler {
	
	final BG1Control control;
	
	StatusHandler(BG1Control control) {
		this.control=control;
	}
	
	@Override
	public final void handleMessage(Message message) {
		SharedPreferences settings;
		// Codes 5, 6, 7 and 8 set reserved to false and codes 1 to 4 set it to true. Code 33
		// leaves it unchanged, and unknown codes only reach the superclass.
		switch (message.what) {
		case 5:
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			control.reserved = false;
			control.bg1Subject.notifyObserverUserStatus(5);
			break;
		case 6:
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			control.reserved = false;
			control.bg1Subject.notifyObserverUserStatus(6);
			break;
		case 7:
			control.reserved = false;
			control.bg1Subject.notifyObserverUserStatus(7);
			break;
		case 33:
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			Bundle args = message.getData();
			// A missing key yields null, which is passed on unchanged.
			String clientId = args.getString("clientID");
			String clientSecret = args.getString("clientSecret");
			// message.obj must hold a Context, or the cast throws ClassCastException.
			BG1Control.beginAuthentication(control, (Context)message.obj, clientId, clientSecret);
			break;
		case 8:
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			control.reserved = false;
			control.bg1Subject.notifyObserverUserStatus(8);
			break;
		case 1:
			args = message.getData();
			settings = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			String apiName = args.getString("apiName");
			// The key joins "IsIdentifed" with apiName: apiName "X" gives "IsIdentifedX", and a
			// missing apiName gives "IsIdentifednull".
			editor.putBoolean("IsIdentifed" + apiName, true);
			editor.commit();
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			control.reserved = true;
			control.bg1Subject.notifyObserverUserStatus(1);
			break;
		case 2:
			args = message.getData();
			settings = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_2 = settings.edit();
			String apiName2 = args.getString("apiName");
			editor_2.putBoolean("IsIdentifed" + apiName2, true);
			editor_2.commit();
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			control.reserved = true;
			// Code 2 alone also requests the app status for appKey before observers are told.
			BG1Control.getAppStatus(control, control.appKey);
			control.bg1Subject.notifyObserverUserStatus(2);
			
			break;
		case 3:
			args = message.getData();
			settings = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_3 = settings.edit();
			String apiName3 = args.getString("apiName");
			editor_3.putBoolean("IsIdentifed" + apiName3, true);
			editor_3.commit();
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			control.reserved = true;
			control.bg1Subject.notifyObserverUserStatus(3);
			break;
		case 4:
			if (control.debugEnabled) {
				String tag = control.logTag;
			}
			control.reserved = true;
			control.bg1Subject.notifyObserverUserStatus(4);
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}
}
