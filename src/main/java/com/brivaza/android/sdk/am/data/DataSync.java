package com.brivaza.android.sdk.am.data;

import android.content.Context;

/**
 * Uploads the stored AM rows of the signed-in cloud user (SyncManager's login) once. The upload runs on the
 * caller's thread, a record's parse thread; the manager's timer is not needed and ends at once.
 */
public final class DataSync {
	private final Context context;

	public DataSync(Context context, String account) {
		this.context = context;
	}

	public void sync() {
		SyncManager manager = new SyncManager(context);
		manager.timer.cancel();
		manager.syncTask = new UploadTask(manager);
		manager.syncTask.run();
	}
}
