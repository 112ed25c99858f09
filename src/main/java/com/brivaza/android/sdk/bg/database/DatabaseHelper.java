/*
 * Manages the SQLite file "androidBG.sdkDB" at schema version 1 and its single table TB_BGResult.
 * onCreate builds the table, and onUpgrade drops and rebuilds it, discarding stored rows. query,
 * insert and delete each get a database from the helper before use, and they report SQL errors as
 * a null cursor or a false result instead of throwing.
 */
package com.brivaza.android.sdk.bg.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivaza.android.sdk.bg.data.BGRecord;

public final class DatabaseHelper extends SQLiteOpenHelper
{
  private boolean debug = false;
  Context context;
  public SQLiteDatabase database;

  public DatabaseHelper(Context context)
  {
    super(context, "androidBG.sdkDB", null, 1);
    this.context = context;
    // Opens a writable database at once, which runs onCreate or onUpgrade when the file is new or
    // has an older version.
    this.database = getWritableDatabase();
    if (this.database == null)
    {
      if (this.debug)
        return;
    }
    else if (this.debug)
      new StringBuilder("this.myDataBase = ").append(this.database);
  }

  private void createTable(SQLiteDatabase db)
  {
    try
    {
      // IF NOT EXISTS makes a repeat call harmless when the table already exists.
      db.execSQL("CREATE TABLE IF NOT EXISTS TB_BGResult (ChangeType int(4,0) default 1,LastChangeTime long(25,0),PhoneDataID varchar(128,0),PhoneCreateTime long(25,0),Lat double(64,0) default 0.0,Lon double(64,0) default 0.0,TimeZone float(8,0),BGValue float(16,0) default 60.0,Medication int(4,0) default 0,MTimeType int(4,0) default 1,MeasureType int(4,0) default 0,MeasureTime long(25,0),Note  varchar(128,0),MechineType  varchar(128,0),MechineDeviceID  varchar(128,0),BottleId  varchar(128,0),Sports  int(4,0) default 1,Snacks  int(4,0) default 1,Effective  int(4,0) default 1,iHealthID  varchar(128,0));");
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns false when the DROP fails, as when the table does not exist; onUpgrade ignores the
   * result and recreates the table either way.
   */
  private static Boolean dropTable(SQLiteDatabase db)
  {
    Boolean result = Boolean.valueOf(false);
    try
    {
      db.execSQL("DROP TABLE TB_BGResult ; ");
      return Boolean.valueOf(true);
    }
    catch (SQLException e)
    {
      return result;
    }
  }

  /**
   * The selection has no arguments. The caller must close the returned cursor and must handle null
   * on an SQL error.
   */
  public final Cursor query(String table, String[] columns, String selection)
  {
    this.database = getReadableDatabase();
    try
    {
      return this.database.query(table, columns, selection, null, null, null, null);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Only TB_BGResult is accepted; any other table returns false without touching the database. The
   * record must be a BGRecord, and a cast or getter failure is caught and also returns false.
   */
  public final Boolean insert(String table, Object record)
  {
    Boolean result = Boolean.valueOf(false);
    if (table.equals("TB_BGResult"))
    {
      String sql;
      Object[] values;
      try
      {
        sql = "insert into TB_BGResult (ChangeType,LastChangeTime,PhoneDataID,PhoneCreateTime,Lat,Lon,TimeZone,BGValue,Medication,MTimeType,MeasureType,MeasureTime,Note,MechineType,MechineDeviceID,BottleId,Sports,Snacks,Effective,iHealthID)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        // The values follow the column list one to one, twenty in all, matching the twenty
        // placeholders.
        values = new Object[] { ((BGRecord)record).getChangeType(), ((BGRecord)record).getLastChangeTime(), ((BGRecord)record).getPhoneDataId(), ((BGRecord)record).getPhoneCreateTime(), ((BGRecord)record).getLat(), ((BGRecord)record).getLon(), ((BGRecord)record).getTimeZone(), ((BGRecord)record).getBgValue(), ((BGRecord)record).getMedication(), ((BGRecord)record).getMTimeType(), ((BGRecord)record).getMeasureType(), ((BGRecord)record).getMeasureTime(), ((BGRecord)record).getNote(), ((BGRecord)record).getMechineType(), ((BGRecord)record).getMechineDeviceId(), ((BGRecord)record).getBottleId(), ((BGRecord)record).getSports(), ((BGRecord)record).getSnacks(), ((BGRecord)record).getEffective(), ((BGRecord)record).getIHealthId() };
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return result;
      }
      this.database = getWritableDatabase();
      try
      {
        this.database.execSQL(sql, values);
        if (this.debug)
          new StringBuilder("insert sql = ").append(sql);
        return Boolean.valueOf(true);
      }
      catch (SQLException e)
      {
        return result;
      }
    }
    return result;
  }

  /**
   * The where clause is placed into the SQL text as given, and an empty clause deletes every row
   * of the table.
   */
  public final Boolean delete(String table, String whereClause)
  {
    Boolean result = Boolean.valueOf(false);
    String sql;
    if (whereClause.length() > 0)
      sql = "DELETE FROM  " + table + " where " + whereClause;
    else
      sql = "DELETE FROM  " + table;
    this.database = getWritableDatabase();
    try
    {
      this.database.execSQL(sql);
      return Boolean.valueOf(true);
    }
    catch (SQLException e)
    {
      return result;
    }
  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    createTable(db);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Runs for any version increase and loses all existing rows.
    dropTable(db);
    createTable(db);
  }
}
