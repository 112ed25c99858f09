package com.brivaza.android.sdk.hs.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scales' result store: table TB_HSResult in the database "androidHS.sdkDB". Each call opens
 * database; close() closes it.
 */
public class HsResultDao extends SQLiteOpenHelper {

	public SQLiteDatabase database;

	public HsResultDao(Context context) {
		super(context, "androidHS.sdkDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS TB_HSResult (");
		for (int i = 0; i < HsResultRecord.COLUMNS.length; i++) {
			sql.append(i == 0 ? "" : ", ").append(HsResultRecord.COLUMNS[i][0]).append(' ')
					.append(HsResultRecord.COLUMNS[i][1]);
		}
		db.execSQL(sql.append(')').toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean insert(String table, Object record) {
		this.database = getWritableDatabase();
		return this.database.insert(table, null, ((HsResultRecord) record).values) != -1;
	}

	public boolean delete(String table, String where, String[] whereArgs) {
		this.database = getWritableDatabase();
		return this.database.delete(table, where, whereArgs) > 0;
	}

	public Cursor query(String table, String[] columns, String where) {
		return query(table, columns, where, null);
	}

	/**
	 * whereArgs fill the where clause's ? marks.
	 */
	public Cursor query(String table, String[] columns, String where, String[] whereArgs) {
		this.database = getReadableDatabase();
		return this.database.query(table, columns, where, whereArgs, null, null, null);
	}
}
