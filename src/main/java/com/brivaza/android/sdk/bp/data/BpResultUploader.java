package com.brivaza.android.sdk.bp.data;

import android.content.Context;
import android.database.Cursor;

import com.brivaza.android.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the account's blood pressure results that are not uploaded yet (api "OpenApiBP") and
 * marks them uploaded once the cloud has stored them. Runs on its own thread.
 */
public class BpResultUploader {

    private final Context context;
    private final String account;

    public BpResultUploader(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    public void upload(final String userId) {
        new Thread("BpResultUploader") {
            @Override
            public void run() {
                BpResultDao dao = new BpResultDao(context);
                ArrayList<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
                Cursor cursor = dao.pending(userId);
                while (cursor.moveToNext()) {
                    Map<String, Object> record = new HashMap<String, Object>();
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        record.put(cursor.getColumnName(i), cursor.getString(i));
                    records.add(record);
                }
                cursor.close();
                try {
                    ApiClient client = new ApiClient(context);
                    if (!records.isEmpty() && "100".equals(
                            client.upload("OpenApiBP", account, client.getToken(), records, null).getResultCode()))
                        dao.markUploaded(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dao.close();
            }
        }.start();
    }
}
