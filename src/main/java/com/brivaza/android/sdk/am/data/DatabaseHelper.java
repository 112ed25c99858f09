package com.brivaza.android.sdk.am.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The AM3/AM3S record store: five TB_AM_* tables, filled by the parsers and emptied by UploadTask
 * once the cloud took their rows. Each record's generic fields land in the table's columns in the
 * order its callers set them.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	private static final String COMMON = "ChangeType int,LastChangeTime long,PhoneDataID text,PhoneCreateTime long,"
			+ "Lat double,Lon double,TimeZone float,";
	private static final String DEVICE = "MechineType text,MechineDeviceID text,iHealthID text";
	private static final String[][] TABLES = {
			{ "TB_AM_Activity", "Calorie float,StepLength int,Steps int,SumCalorie int,SumSteps int,MeasureTime long," },
			{ "TB_AM_ActivityReport", "Calorie float,StepLength int,Steps int,PlanSteps int,PlanCalorie float,"
					+ "City text,Weather text,Comment text,MeasureTime long," },
			{ "TB_AM_Sleep", "SleepLevel int,TimeSectionId text,MeasureTime long," },
			{ "TB_AM_SleepReport", "Awake int,DeepSleep int,FallSleep int,Sleep int,AwakenTimes int,SleepStartTime long,"
					+ "SleepEndTime long,TimeSectionId text,City text,Weather text,Comment text,Nap int,Mood int,"
					+ "Activity int,MeasureTime long," },
			{ "TB_AM_ActivitySummary", "SpendMinutes int,Steps int,Distance int,Calorie float,City text,Weather text,"
					+ "Comment text," } };

	public SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, "androidAM.sdkDB", null, 1);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase sql) {
		for (String[] table : TABLES) {
			sql.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " (" + COMMON + table[1] + DEVICE + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String where) {
		db = getReadableDatabase();
		return db.query(table, columns, where, null, null, null, null);
	}

	/** Inserts one parsed record, the values bound as parameters, and closes the store. */
	public Boolean insert(String table, Object record) {
		Object[] values = valuesOf(record);
		String columns = null;
		for (String[] t : TABLES) {
			if (t[0].equals(table)) {
				columns = (COMMON + t[1] + DEVICE).replaceAll(" [a-z]+", "");
			}
		}
		if (values == null || columns == null) {
			return false;
		}
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < values.length; i++) {
			marks.append(",?");
		}
		db = getWritableDatabase();
		try {
			db.execSQL("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			close();
		}
	}

	public Boolean delete(String table, String where, String[] whereArgs) {
		db = getWritableDatabase();
		try {
			db.delete(table, where.length() > 0 ? where : null, whereArgs);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	private static Object[] valuesOf(Object data) {
		if (data instanceof ActivityRecord) {
			ActivityRecord r = (ActivityRecord) data;
			return new Object[] { r.getRowId(), r.getStartTime(), r.getSource(), r.getEndTime(), r.getDistance(),
					r.getCalories(), r.getSpeed(), r.getHeartRate(), r.getSteps(), r.getMaxHeartRate(),
					r.getMinHeartRate(), r.getAvgHeartRate(), r.getDuration(), r.getLabel(), r.getDeviceId(),
					r.getUserId() };
		}
		if (data instanceof ActivityReportRecord) {
			ActivityReportRecord r = (ActivityReportRecord) data;
			return new Object[] { r.getRowId(), r.getStartTime(), r.getSource(), r.getEndTime(), r.getDistance(),
					r.getCalories(), r.getSpeed(), r.getHeartRate(), r.getSteps(), r.getMaxHeartRate(),
					r.getMinHeartRate(), r.getAvgHeartRate(), r.getLabel(), r.getDeviceId(), r.getUserId(),
					r.getSyncTime(), r.getRemark(), r.getTag(), r.getVersion() };
		}
		if (data instanceof SleepReportRecord) {
			SleepReportRecord r = (SleepReportRecord) data;
			return new Object[] { r.getRowId(), r.getStartTime(), r.getSource(), r.getEndTime(), r.getDistance(),
					r.getCalories(), r.getSpeed(), r.getSteps(), r.getLabel(), r.getSyncTime(), r.getDeviceId(),
					r.getUserId(), r.getRemark() };
		}
		if (data instanceof ActivitySummaryRecord) {
			ActivitySummaryRecord r = (ActivitySummaryRecord) data;
			return new Object[] { r.getRowId(), r.getStartTime(), r.getSource(), r.getEndTime(), r.getDistance(),
					r.getCalories(), r.getSpeed(), r.getHeartRateCount(), r.getMaxHeartRate(), r.getMinHeartRate(),
					r.getAvgHeartRate(), r.getSampleCount(), r.getSleepStart(), r.getSleepEnd(), r.getSummaryType(),
					r.getDeviceName(), r.getAppVersion(), r.getTag(), r.getSleepScore(), r.getDeepSleep(),
					r.getLightSleep(), r.getUpdateTime(), r.getExtra1(), r.getExtra2(), r.getExtra3() };
		}
		if (data instanceof SleepRecord) {
			SleepRecord r = (SleepRecord) data;
			return new Object[] { r.getRowId(), r.getStartTime(), r.getSource(), r.getEndTime(), r.getDistance(),
					r.getCalories(), r.getSpeed(), r.getSteps(), r.getMaxHeartRate(), r.getMinHeartRate(),
					r.getAvgHeartRate(), r.getLabel(), r.getDeviceId(), r.getUserId(), r.getRemark(), r.getTag(),
					r.getVersion() };
		}
		return null;
	}
}
