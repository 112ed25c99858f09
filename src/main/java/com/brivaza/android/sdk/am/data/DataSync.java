package com.brivaza.android.sdk.am.data;

import android.content.Context;

import java.util.TimerTask;

/**
 * Uploads the stored AM rows of the signed-in cloud user (SyncManager's login) once, on the
 * manager's timer thread, and ends that thread afterwards.
 */
public final class DataSync {
	private final Context context;

	public DataSync(Context context, String account) {
		this.context = context;
	}

	public void sync() {
		final SyncManager manager = new SyncManager(context);
		manager.syncTask = new UploadTask(manager);
		manager.timer.schedule(manager.syncTask, 0);
		manager.timer.schedule(new TimerTask() {
			public void run() {
				manager.timer.cancel();
			}
		}, 1);
	}
}
