package com.brivaza.android.sdk.po.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns PO3 readings into the JSON that the observer hands on: {"Data":[{"bloodOxygen", "pulseRate",
 * "pulseStrength"}]}, the shape of the app's PO3Data and PO3Values.
 */
public final class DataFormatter {

	private DataFormatter() {
	}

	/**
	 * A real-time or result reading: [0] SpO2, [1] pulse rate, [2] pulse strength, each 0 to 255.
	 * A null reading gives null.
	 */
	public static String format(byte[] value) {
		if (value == null) {
			return null;
		}
		try {
			return new JSONObject().put("Data", new JSONArray().put(values(value, 0))).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * One offline record: the measure time as the clock command sets it (year - 2000, month 1 to 12,
	 * day, hour, minute, second), then one reading of three bytes (SpO2, pulse rate, pulse strength)
	 * after another. Gives {"measureTime":"yyyy-MM-dd HH:mm:ss","Data":[...]}.
	 */
	public static String formatHistoryData(Context context, String mac, String protocolString, byte[] record) {
		try {
			JSONArray data = new JSONArray();
			for (int i = 6; i + 3 <= record.length; i += 3) {
				data.put(values(record, i));
			}
			String time = String.format("%04d-%02d-%02d %02d:%02d:%02d", 2000 + (record[0] & 0xff), record[1] & 0xff,
					record[2] & 0xff, record[3] & 0xff, record[4] & 0xff, record[5] & 0xff);
			return new JSONObject().put("measureTime", time).put("Data", data).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The device's first sync: uploads the readings it left in TB_PO, account by account. True once
	 * none of them is left.
	 */
	public static boolean syncDeviceData(Context context, String mac) {
		String[] device = { mac };
		PoDatabaseHelper helper = new PoDatabaseHelper(context);
		Cursor accounts = helper.database.rawQuery("SELECT DISTINCT iHealthID FROM TB_PO WHERE MechineDeviceID = ?", device);
		while (accounts.moveToNext()) {
			new UploadTask(new UploadService(context, accounts.getString(0))).run();
		}
		accounts.close();
		long left = DatabaseUtils.queryNumEntries(helper.database, "TB_PO", "MechineDeviceID = ?", device);
		helper.close();
		return left == 0;
	}

	private static JSONObject values(byte[] value, int offset) throws JSONException {
		return new JSONObject().put("bloodOxygen", value[offset] & 0xff).put("pulseRate", value[offset + 1] & 0xff)
				.put("pulseStrength", value[offset + 2] & 0xff);
	}
}
