package com.brivaza.android.sdk.bp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The blood pressure results kept on the phone until they are uploaded: table TB_BPMeasureResult,
 * written by the Bluetooth, USB and ABI monitors (abi.data.MeasureRecord fills the last columns).
 */
public class BpResultDao extends SQLiteOpenHelper {

    /** The highest row id that the last pending() read could return: no later row is marked uploaded. */
    private long pendingRowId = Long.MAX_VALUE;

    public BpResultDao(Context context) {
        super(context, "androidBP.sdkDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_BPMeasureResult (" +
                "DeviceType INTEGER, " +
                "MeasureTime INTEGER, " +
                "UploadTime INTEGER, " +
                "MeasureId TEXT, " +
                "Latitude REAL, " +
                "Longitude REAL, " +
                "TimeZone REAL, " +
                "MeasureType INTEGER, " +
                "HighPressure INTEGER, " +
                "Pulse INTEGER, " +
                "LowPressure INTEGER, " +
                "Arrhythmia INTEGER, " +
                "MeasureMode INTEGER, " +
                "LastChangeTime INTEGER, " +
                "Note TEXT, " +
                "CreateTime INTEGER, " +
                "DeviceName TEXT, " +
                "DeviceSn TEXT, " +
                "InterfaceType TEXT, " +
                "UserId TEXT, " +
                "Status INTEGER, " +
                "AppId INTEGER, " +
                "Mood TEXT, " +
                "Activity TEXT, " +
                "Weather TEXT, " +
                "LocationText TEXT, " +
                "Uploaded INTEGER DEFAULT 0, " +
                "ChangeType INTEGER, " +
                "NoteTime INTEGER, " +
                "BodyMovement INTEGER, " +
                "Remark TEXT, " +
                "DataSource INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS TB_BPMeasureResult");
        onCreate(db);
    }

    public Boolean insert(String table, BpMeasureResult result) {
        try {
            return getWritableDatabase().insert(table, null, result.values) != -1;
        } finally {
            close();
        }
    }

    /** The rows of one user that are not uploaded yet. */
    public Cursor pending(String userId) {
        SQLiteDatabase db = getReadableDatabase();
        pendingRowId = DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(rowid), 0) FROM TB_BPMeasureResult", null);
        return db.query("TB_BPMeasureResult", null, "UserId = ? AND Uploaded = 0 AND rowid <= ?",
                new String[] { String.valueOf(userId), String.valueOf(pendingRowId) }, null, null, "MeasureTime");
    }

    public void markUploaded(String userId) {
        ContentValues values = new ContentValues();
        values.put("Uploaded", 1);
        getWritableDatabase().update("TB_BPMeasureResult", values, "UserId = ? AND Uploaded = 0 AND rowid <= ?",
                new String[] { String.valueOf(userId), String.valueOf(pendingRowId) });
    }
}
