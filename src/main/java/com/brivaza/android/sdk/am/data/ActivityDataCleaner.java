package com.brivaza.android.sdk.am.data;

import android.content.Context;

/**
 * Keeps one TB_AM_ActivitySummary row per stage of a device for the account: a stage report that
 * the device sends again adds no second copy of the same stage.
 */
public final class ActivityDataCleaner {
	private final Context context;
	private final String account;

	public ActivityDataCleaner(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	public void clean() {
		DatabaseHelper helper = new DatabaseHelper(context);
		helper.db.execSQL("DELETE FROM TB_AM_ActivitySummary WHERE iHealthID = ? AND rowid NOT IN"
				+ " (SELECT MIN(rowid) FROM TB_AM_ActivitySummary WHERE iHealthID = ?"
				+ " GROUP BY PhoneCreateTime, MechineDeviceID, SpendMinutes)", new Object[] { account, account });
		helper.close();
	}
}
