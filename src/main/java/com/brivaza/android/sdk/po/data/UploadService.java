package com.brivaza.android.sdk.po.data;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Uploads the readings stored in TB_PO for one account: sync() hands UploadTask to a timer, which
 * sends dataSet() to the cloud and deletes the rows once they are taken.
 */
public final class UploadService {

	Context context;
	String healthId;
	boolean debug = false;

	public UploadService(Context context, String healthId) {
		this.context = context;
		this.healthId = healthId;
	}

	public final void sync() {
		new Timer(true).schedule(new UploadTask(this), 0);
	}

	/**
	 * This account's rows, one JSON object of its columns each.
	 */
	final ArrayList<String> dataSet() {
		ArrayList<String> list = new ArrayList<String>();
		PoDatabaseHelper helper = new PoDatabaseHelper(context);
		Cursor cursor = helper.database.query("TB_PO", null, "iHealthID = ?", new String[] { String.valueOf(healthId) },
				null, null, "MeasureTime");
		try {
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			helper.close();
		}
		return list;
	}
}
