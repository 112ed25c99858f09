/*
 * Checks a stored login for the control's user and its device address without colons. When the
 * check passes, the first six slots of userIdArray get random digits from 0 to 9 taken from
 * SecureRandom and are sent to the device through lcbtCommand. When it fails, the observer is told
 * that setting the user id did not succeed.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

import java.security.SecureRandom;

final class VerifyLoginThread extends Thread {
	final AM3SControl control;

	VerifyLoginThread(AM3SControl paramAM3SControl) {
		this.control = paramAM3SControl;
	}

	public void run() {
		boolean flag = ActivityDataParser.verifyLogin(this.control.context,
				this.control.user,
				this.control.getDevice().getAddress().replaceAll(":", ""));
		if (flag) {
			SecureRandom random = new SecureRandom();
			for (int i = 0; i < 6; i++) {
				this.control.userIdArray[i] = random.nextInt(10);

			}
            this.control.lcbtCommand.sendRandom(this.control.userIdArray);
		} else {
			String str = this.control.TAG;
			this.control.observer.msgSetUserId_AM3s(false);
		}
	}

}
