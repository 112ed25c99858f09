/*
 * Runs as a TimerTask for an UploadService, reading its context, healthId, debug flag and pending
 * rows. A non-empty pending list is uploaded with the stored token. Accepted rows are then removed
 * one by one by PhoneDataID, and TB_PO is opened again to query what remains for the account.
 */
package com.brivaza.android.sdk.po.data;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Timer job that uploads the service's pending data set for its account and, when the result code
 * is "100", deletes those rows from TB_PO.
 */
final class UploadTask extends TimerTask {

	final UploadService service;
	
	UploadTask(UploadService uploadService) {
		this.service = uploadService;
	}

	public final void run() {
		// A null or empty list ends the run without any network or database work.
		ArrayList<String> list = this.service.dataSet();
		if (list == null) {
			if (service.debug) {
				return;
			} else {
				return;
			}
		}
		if ((list != null) && (list.size() > 0)) {
			boolean result = false;
			try {
				ApiClient client = new ApiClient(service.context);
				// Any exception, including one from the token lookup, leaves result false, so
				// nothing is deleted and the rows stay for a later run.
				ApiResponse uploadResult = client.upload("OpenApiSpO2", service.healthId, client.getToken(), list, null);
				result = "100".equals(uploadResult.getResultCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result) {
				PoDatabaseHelper helper = new PoDatabaseHelper(service.context);

				// Only the uploaded rows, by their PhoneDataID: a reading stored since the list was
				// read stays for the next run.
				boolean deleteResult = false;
				try {
					// Each list entry must be a JSON object string carrying PhoneDataID; a
					// JSONException ends the loop, leaving the remaining uploaded rows in place.
					for (String row : list) {
						deleteResult |= helper.database.delete("TB_PO", "PhoneDataID = ?",
								new String[] { new JSONObject(row).getString("PhoneDataID") }) > 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The raw database handle is closed and nulled before the helper itself is closed.
				if (helper.database != null && helper.database.isOpen()) {
					helper.database.close();
					helper.database = null;
				}
				helper.close();
			}
			if (service.debug) {
				SharedPreferences pref = service.context.getSharedPreferences("brivaza.sdk.author", 0);
				String email = pref.getString("email", "");
				String apiName = pref.getString("apiName", "");
				String host = pref.getString("Host", "");
				String accessToken = pref.getString("accessToken", "");
				String refreshToken = pref.getString("refreshToken", "");
				String clientId = pref.getString("client_id", "");
				String clientSecret = pref.getString("client_secret", "");
			}
			PoDatabaseHelper helper = new PoDatabaseHelper(service.context);
			// sqlEscapeString quotes the id for the SQL text; a null healthId becomes the string
			// "null".
			Cursor cursor = helper.query("TB_PO", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(service.healthId)));
			if (service.debug) {
				int count = cursor.getCount();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (helper.database != null && helper.database.isOpen()) {
				helper.database.close();
				helper.database = null;
			}
			helper.close();
		}
	}
}
