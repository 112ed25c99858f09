/*
 * Loads a user's saved login from shared preferences and reads that user's rows from five local
 * tables into lists of data objects. The constructor fills email, tokens and host; the static
 * readers then take a SyncManager and use its context and email to select rows whose iHealthID
 * equals that email. Each reader opens its own DatabaseHelper, walks the cursor once, copies every
 * column by name onto a new object, then closes the cursor and database before returning. The
 * readers return null, not an empty list, when no row matches, so callers must check for null.
 */
package com.brivaza.android.sdk.am.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brivaza.android.sdk.common.Config;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 同步数据库管理
 */
public final class SyncManager {

  boolean debugEnabled = false;
  /** 用户名 unique name */
  String email;
  /** 验证标识 String,AccessToken */
  String accessToken;
  private String refreshToken;

  /** Host  */
  String host;

  /** 同步任务哦  */
  public TimerTask syncTask;
  /**
   * Creating a java.util.Timer starts its background thread at once, so every SyncManager owns
   * such a thread from construction until the timer is cancelled.
   */
  public final Timer timer = new Timer();
  public Context context;

  /**
   * Loads the saved login from the private "brivaza.sdk.author" preferences. Any missing key reads
   * back as "", so a user who never logged in gets an empty email and empty tokens.
   */
  public SyncManager(Context context) {
    email =
        context.getSharedPreferences("brivaza.sdk.author", 0).getString("email", "");
    accessToken =
        context.getSharedPreferences("brivaza.sdk.author", 0).getString("accessToken", "");
    refreshToken =
        context.getSharedPreferences("brivaza.sdk.author", 0).getString("refreshToken", "");
    host = context.getSharedPreferences("brivaza.sdk.author", 0).getString("Host", "");
    // The host is read under the capitalised key "Host", unlike the lowercase keys above, and an
    // empty or absent value falls back to Config.defaultHost; email and tokens get no such
    // fallback and stay "".
    if ("".equals(host)) {
      host = Config.defaultHost;
    }
    // The context is kept for the static readers, which pass manager.context to each new
    // DatabaseHelper.
    this.context = context;
    if (debugEnabled) {
      new StringBuilder("\u53d6\u5f97 un = ").append(email);
    }
    if (debugEnabled) {
      new StringBuilder("\u53d6\u5f97 verifyToken = ").append(accessToken);
    }
    if (debugEnabled) {
      new StringBuilder("\u53d6\u5f97 refreshToken = ").append(refreshToken);
    }
    if (debugEnabled) {
      new StringBuilder("\u53d6\u5f97 host = ").append(host);
    }
  }

  /** 读取当前用户的活动数据,没有数据时返回 null */
  static ArrayList<ActivityData> getActivityList(SyncManager manager) {
    // A new helper is opened on every call and closed on both return paths below, so no database
    // connection outlives the call.
    DatabaseHelper helper = new DatabaseHelper(manager.context);
    // "rowid" is requested next to "*" because SQLite's "*" does not include the implicit rowid
    // column. The filter is built by string concatenation, so the email is quoted with
    // sqlEscapeString: an email such as o'neil@x becomes 'o''neil@x' and cannot end the literal
    // early.
    Cursor cursor = helper.query("TB_AM_Activity", new String[] { "rowid", "*" },
        "iHealthID=" + DatabaseUtils.sqlEscapeString(manager.email));
    // The loop below relies on starting at the first row and advancing once per pass, so the row
    // count bounds it: 3 rows give passes 0, 1 and 2, each reading the current row before
    // moveToNext.
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      ArrayList<ActivityData> list = new ArrayList<>();
      for (int index = 0; index < cursor.getCount(); index++) {
        ActivityData activity = new ActivityData();
        activity.setChangeType(cursor.getInt(cursor.getColumnIndex("ChangeType")));
        activity.setLastChangeTime(cursor.getLong(cursor.getColumnIndex("LastChangeTime")));
        activity.setPhoneDataId(cursor.getString(cursor.getColumnIndex("PhoneDataID")));
        // rowId is set from the explicitly requested rowid column; getColumnIndex returns -1 for
        // any name the cursor lacks, so every name here must match the table's column exactly.
        activity.rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        activity.setPhoneCreateTime(cursor.getLong(cursor.getColumnIndex("PhoneCreateTime")));
        // Lat and Lon are read with getFloat and then widened, so the stored coordinate keeps only
        // float precision, about 7 significant digits, even though the value becomes a double.
        activity.setLat((double) cursor.getFloat(cursor.getColumnIndex("Lat")));
        activity.setLon((double) cursor.getFloat(cursor.getColumnIndex("Lon")));
        activity.setTimeZone(cursor.getFloat(cursor.getColumnIndex("TimeZone")));
        activity.setCalorie(cursor.getFloat(cursor.getColumnIndex("Calorie")));
        activity.setStepLength(cursor.getInt(cursor.getColumnIndex("StepLength")));
        activity.setSteps(cursor.getInt(cursor.getColumnIndex("Steps")));
        activity.setSumCalorie(cursor.getInt(cursor.getColumnIndex("SumCalorie")));
        activity.setSumSteps(cursor.getInt(cursor.getColumnIndex("SumSteps")));
        activity.setMeasureTime(cursor.getLong(cursor.getColumnIndex("MeasureTime")));
        activity.setMechineType(cursor.getString(cursor.getColumnIndex("MechineType")));
        activity.setMechineDeviceId(cursor.getString(cursor.getColumnIndex("MechineDeviceID")));
        activity.setiHealthId(cursor.getString(cursor.getColumnIndex("iHealthID")));
        list.add(activity);
        cursor.moveToNext();
      }
      // The cursor is closed before the database it reads from; helper.db is then closed and
      // cleared so helper.close() does not act on a handle that has already been closed.
      cursor.close();
      if (helper.db != null && helper.db.isOpen()) {
        helper.db.close();
        helper.db = null;
      }
      helper.close();
      return list;
    }
    // The empty path runs the same cleanup as the filled path, so the database is closed whether
    // or not any row matched.
    cursor.close();
    if (helper.db != null && helper.db.isOpen()) {
      helper.db.close();
      helper.db = null;
    }
    helper.close();
    return null;
  }

  /** 读取当前用户的活动报告,没有数据时返回 null */
  static ArrayList<ActivityReportData> getActivityReportList(SyncManager manager) {
    // Follows the same open, query, copy and close sequence as getActivityList, against
    // TB_AM_ActivityReport.
    DatabaseHelper helper = new DatabaseHelper(manager.context);
    Cursor cursor = helper.query("TB_AM_ActivityReport", new String[] { "rowid", "*" },
        "iHealthID=" + DatabaseUtils.sqlEscapeString(manager.email));
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      ArrayList<ActivityReportData> list = new ArrayList<>();
      for (int index = 0; index < cursor.getCount(); index++) {
        ActivityReportData report = new ActivityReportData();
        report.setChangeType(cursor.getInt(cursor.getColumnIndex("ChangeType")));
        report.setLastChangeTime(cursor.getLong(cursor.getColumnIndex("LastChangeTime")));
        report.setPhoneDataId(cursor.getString(cursor.getColumnIndex("PhoneDataID")));
        report.rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        report.setPhoneCreateTime(cursor.getLong(cursor.getColumnIndex("PhoneCreateTime")));
        report.setLat((double) cursor.getFloat(cursor.getColumnIndex("Lat")));
        report.setLon((double) cursor.getFloat(cursor.getColumnIndex("Lon")));
        report.setTimeZone(cursor.getFloat(cursor.getColumnIndex("TimeZone")));
        report.setCalorie(cursor.getFloat(cursor.getColumnIndex("Calorie")));
        report.setStepLength(cursor.getInt(cursor.getColumnIndex("StepLength")));
        report.setSteps(cursor.getInt(cursor.getColumnIndex("Steps")));
        // Plan steps are read as an int and plan calorie as a float, matching the types used for
        // Steps and Calorie above.
        report.setPlanSteps(cursor.getInt(cursor.getColumnIndex("PlanSteps")));
        report.setPlanCalorie(cursor.getFloat(cursor.getColumnIndex("PlanCalorie")));
        // getString returns null for a NULL column, so City, Weather and Comment may be null on
        // the returned objects.
        report.setCity(cursor.getString(cursor.getColumnIndex("City")));
        report.setWeather(cursor.getString(cursor.getColumnIndex("Weather")));
        report.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        report.setMeasureTime(cursor.getLong(cursor.getColumnIndex("MeasureTime")));
        report.setMechineType(cursor.getString(cursor.getColumnIndex("MechineType")));
        report.setMechineDeviceId(cursor.getString(cursor.getColumnIndex("MechineDeviceID")));
        report.setiHealthId(cursor.getString(cursor.getColumnIndex("iHealthID")));
        list.add(report);
        cursor.moveToNext();
      }
      cursor.close();
      if (helper.db != null && helper.db.isOpen()) {
        helper.db.close();
        helper.db = null;
      }
      helper.close();
      // The list holds the rows in the order the cursor returned them; no sorting is applied.
      return list;
    }
    cursor.close();
    if (helper.db != null && helper.db.isOpen()) {
      helper.db.close();
      helper.db = null;
    }
    helper.close();
    return null;
  }

  /** 读取当前用户的睡眠数据,没有数据时返回 null */
  static ArrayList<SleepData> getSleepList(SyncManager manager) {
    // Uses the same query and cleanup sequence as the other readers, against TB_AM_Sleep, and
    // fills each object with the sleep level and time section instead of step and calorie fields.
    DatabaseHelper helper = new DatabaseHelper(manager.context);
    Cursor cursor = helper.query("TB_AM_Sleep", new String[] { "rowid", "*" },
        "iHealthID=" + DatabaseUtils.sqlEscapeString(manager.email));
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      ArrayList<SleepData> list = new ArrayList<>();
      for (int index = 0; index < cursor.getCount(); index++) {
        SleepData sleep = new SleepData();
        sleep.setChangeType(cursor.getInt(cursor.getColumnIndex("ChangeType")));
        sleep.setLastChangeTime(cursor.getLong(cursor.getColumnIndex("LastChangeTime")));
        sleep.setPhoneDataId(cursor.getString(cursor.getColumnIndex("PhoneDataID")));
        sleep.rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        sleep.setPhoneCreateTime(cursor.getLong(cursor.getColumnIndex("PhoneCreateTime")));
        sleep.setLat((double) cursor.getFloat(cursor.getColumnIndex("Lat")));
        sleep.setLon(cursor.getFloat(cursor.getColumnIndex("Lon")));
        sleep.setTimeZone(cursor.getFloat(cursor.getColumnIndex("TimeZone")));
        sleep.setSleepLevel(cursor.getInt(cursor.getColumnIndex("SleepLevel")));
        // TimeSectionId is copied as a string, the same way getSleepReportList copies it.
        sleep.setTimeSectionId(cursor.getString(cursor.getColumnIndex("TimeSectionId")));
        sleep.setMeasureTime(cursor.getLong(cursor.getColumnIndex("MeasureTime")));
        sleep.setMechineType(cursor.getString(cursor.getColumnIndex("MechineType")));
        sleep.setMechineDeviceId(cursor.getString(cursor.getColumnIndex("MechineDeviceID")));
        sleep.setiHealthId(cursor.getString(cursor.getColumnIndex("iHealthID")));
        list.add(sleep);
        cursor.moveToNext();
      }
      cursor.close();
      if (helper.db != null && helper.db.isOpen()) {
        helper.db.close();
        helper.db = null;
      }
      helper.close();
      return list;
    }
    cursor.close();
    if (helper.db != null && helper.db.isOpen()) {
      helper.db.close();
      helper.db = null;
    }
    helper.close();
    return null;
  }

  /** 读取当前用户的睡眠报告,没有数据时返回 null */
  static ArrayList<SleepReportData> getSleepReportList(SyncManager manager) {
    // Same query and cleanup sequence, against TB_AM_SleepReport; this reader copies the most
    // columns of the five.
    DatabaseHelper helper = new DatabaseHelper(manager.context);
    Cursor cursor = helper.query("TB_AM_SleepReport", new String[] { "rowid", "*" },
        "iHealthID=" + DatabaseUtils.sqlEscapeString(manager.email));
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      ArrayList<SleepReportData> list = new ArrayList<>();
      for (int index = 0; index < cursor.getCount(); index++) {
        SleepReportData report = new SleepReportData();
        report.setChangeType(cursor.getInt(cursor.getColumnIndex("ChangeType")));
        report.setLastChangeTime(cursor.getLong(cursor.getColumnIndex("LastChangeTime")));
        report.setPhoneDataId(cursor.getString(cursor.getColumnIndex("PhoneDataID")));
        report.rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        report.setPhoneCreateTime(cursor.getLong(cursor.getColumnIndex("PhoneCreateTime")));
        report.setLat((double) cursor.getFloat(cursor.getColumnIndex("Lat")));
        report.setLon(cursor.getFloat(cursor.getColumnIndex("Lon")));
        report.setTimeZone(cursor.getFloat(cursor.getColumnIndex("TimeZone")));
        // Awake, DeepSleep, FallSleep, Sleep and AwakenTimes are all read with getInt, so the
        // values arrive as whole numbers.
        report.setAwake(cursor.getInt(cursor.getColumnIndex("Awake")));
        report.setDeepSleep(cursor.getInt(cursor.getColumnIndex("DeepSleep")));
        report.setFallSleep(cursor.getInt(cursor.getColumnIndex("FallSleep")));
        report.setSleep(cursor.getInt(cursor.getColumnIndex("Sleep")));
        report.setAwakenTimes(cursor.getInt(cursor.getColumnIndex("AwakenTimes")));
        // Start and end times are read with getLong, keeping the full 64-bit value that getInt
        // would narrow.
        report.setSleepStartTime(cursor.getLong(cursor.getColumnIndex("SleepStartTime")));
        report.setSleepEndTime(cursor.getLong(cursor.getColumnIndex("SleepEndTime")));
        report.setTimeSectionId(cursor.getString(cursor.getColumnIndex("TimeSectionId")));
        report.setCity(cursor.getString(cursor.getColumnIndex("City")));
        report.setWeather(cursor.getString(cursor.getColumnIndex("Weather")));
        report.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        // Nap, Mood and Activity are also copied as ints, with no range check on the stored
        // values.
        report.setNap(cursor.getInt(cursor.getColumnIndex("Nap")));
        report.setMood(cursor.getInt(cursor.getColumnIndex("Mood")));
        report.setActivity(cursor.getInt(cursor.getColumnIndex("Activity")));
        report.setMeasureTime(cursor.getLong(cursor.getColumnIndex("MeasureTime")));
        report.setMechineType(cursor.getString(cursor.getColumnIndex("MechineType")));
        report.setMechineDeviceId(cursor.getString(cursor.getColumnIndex("MechineDeviceID")));
        report.setiHealthId(cursor.getString(cursor.getColumnIndex("iHealthID")));
        list.add(report);
        cursor.moveToNext();
      }
      cursor.close();
      if (helper.db != null && helper.db.isOpen()) {
        helper.db.close();
        helper.db = null;
      }
      helper.close();
      return list;
    }
    cursor.close();
    if (helper.db != null && helper.db.isOpen()) {
      helper.db.close();
      helper.db = null;
    }
    helper.close();
    return null;
  }

  /** 读取当前用户的活动汇总,没有数据时返回 null */
  static ArrayList<ActivitySummaryData> getActivitySummaryList(SyncManager manager) {
    // Same query and cleanup sequence, against TB_AM_ActivitySummary, copying spent minutes,
    // steps, distance and calorie for each row.
    DatabaseHelper helper = new DatabaseHelper(manager.context);
    Cursor cursor = helper.query("TB_AM_ActivitySummary", new String[] { "rowid", "*" },
        "iHealthID=" + DatabaseUtils.sqlEscapeString(manager.email));
    cursor.moveToFirst();
    if (cursor.getCount() > 0) {
      ArrayList<ActivitySummaryData> list = new ArrayList<>();
      for (int index = 0; index < cursor.getCount(); index++) {
        ActivitySummaryData summary = new ActivitySummaryData();
        summary.setChangeType(cursor.getInt(cursor.getColumnIndex("ChangeType")));
        summary.setLastChangeTime(cursor.getLong(cursor.getColumnIndex("LastChangeTime")));
        summary.setPhoneDataId(cursor.getString(cursor.getColumnIndex("PhoneDataID")));
        summary.rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        summary.setPhoneCreateTime(cursor.getLong(cursor.getColumnIndex("PhoneCreateTime")));
        summary.setLat((double) cursor.getFloat(cursor.getColumnIndex("Lat")));
        summary.setLon((double) cursor.getFloat(cursor.getColumnIndex("Lon")));
        summary.setTimeZone(cursor.getFloat(cursor.getColumnIndex("TimeZone")));
        summary.setSpendMinutes(cursor.getInt(cursor.getColumnIndex("SpendMinutes")));
        summary.setSteps(cursor.getInt(cursor.getColumnIndex("Steps")));
        // Distance is read with getInt while Calorie just below uses getFloat, so the two values
        // reach the object with different types.
        summary.setDistance(cursor.getInt(cursor.getColumnIndex("Distance")));
        summary.setCalorie(cursor.getFloat(cursor.getColumnIndex("Calorie")));
        summary.setCity(cursor.getString(cursor.getColumnIndex("City")));
        summary.setWeather(cursor.getString(cursor.getColumnIndex("Weather")));
        summary.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
        summary.setMechineType(cursor.getString(cursor.getColumnIndex("MechineType")));
        summary.setMechineDeviceId(cursor.getString(cursor.getColumnIndex("MechineDeviceID")));
        summary.setiHealthId(cursor.getString(cursor.getColumnIndex("iHealthID")));
        list.add(summary);
        cursor.moveToNext();
      }
      cursor.close();
      if (helper.db != null && helper.db.isOpen()) {
        helper.db.close();
        helper.db = null;
      }
      helper.close();
      // As in the other readers, the list is returned only after cursor, database and helper are
      // closed, so the objects are detached from the database.
      return list;
    }
    cursor.close();
    if (helper.db != null && helper.db.isOpen()) {
      helper.db.close();
      helper.db = null;
    }
    helper.close();
    return null;
  }
}
