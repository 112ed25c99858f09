package com.brivaza.android.sdk.hs.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.brivaza.android.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads an account's stored scale results (TB_HSResult) to the cloud on its own thread
 * (UploadTask), with the signed-in user's token and host; the rows are deleted once the cloud has
 * them.
 */
public class SyncUploader {

	boolean debugEnabled = false;
	Context context;
	/** The account whose results go up. */
	String iHealthId;
	/** The access token. */
	String accessToken;
	/** The cloud host, "" for the account's or the default one. */
	String host;

	public SyncUploader(Context context, String account) {
		this.context = context;
		this.iHealthId = account;
		SharedPreferences author = context.getSharedPreferences(ApiClient.AUTHOR, 0);
		this.accessToken = author.getString("accessToken", "");
		this.host = author.getString("Host", "");
	}

	public void upload() {
		new Thread(new UploadTask(this)).start();
	}

	/**
	 * The account's rows, each a map of column to value; null without an account.
	 */
	static ArrayList getUploadList(SyncUploader uploader) {
		if (uploader.iHealthId == null) {
			return null;
		}
		HsResultDao dao = new HsResultDao(uploader.context);
		Cursor cursor = dao.query("TB_HSResult", null, "iHealthID = ?", new String[] { uploader.iHealthId });
		ArrayList list = new ArrayList();
		while (cursor.moveToNext()) {
			Map row = new HashMap();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(row);
		}
		cursor.close();
		dao.close();
		return list;
	}
}
