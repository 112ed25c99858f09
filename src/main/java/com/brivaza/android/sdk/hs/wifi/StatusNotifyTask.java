/*
 * Runnable that shows a status dialog with the given title and message, skipped when the control
 * is busy at the moment it runs.
 */
package com.brivaza.android.sdk.hs.wifi;

final class StatusNotifyTask implements Runnable {
	private final String title;
	private final String message;
	final HS5WiFiControl control;

	StatusNotifyTask(HS5WiFiControl parent, String titleText, String messageText) {
		this.control = parent;
		this.title = titleText;
		this.message = messageText;
	}

	@Override
	public void run() {
		if (!this.control.busy) {
			HS5WiFiControl.showStatusDialog(this.control, this.title, this.message);
		}
	}
}
