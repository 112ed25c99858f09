package com.brivaza.android.sdk.bg.data;

import android.content.Context;
import android.database.Cursor;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.bg.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the user's results kept in TB_BGResult to the cloud, and deletes those that the cloud has
 * stored (result "100").
 */
public class BGResultSync {
	private final Context context;
	private final String userId;

	public BGResultSync(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public void sync() {
		DatabaseHelper helper = new DatabaseHelper(context);
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		Cursor cursor = helper.database.rawQuery("SELECT * FROM TB_BGResult WHERE iHealthID = ?",
				new String[] { userId });
		while (cursor.moveToNext()) {
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				record.put(cursor.getColumnName(i), cursor.getString(i));
			}
			records.add(record);
		}
		cursor.close();
		try {
			ApiClient client = new ApiClient(context);
			if (!records.isEmpty() && "100".equals(client.upload("OpenApiBG", userId, client.getToken(), records,
					null).getResultCode())) {
				for (Map<String, String> record : records) {
					helper.database.delete("TB_BGResult", "PhoneDataID = ?",
							new String[] { record.get("PhoneDataID") });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
	}
}
