/*
 * Stores TB_PO rows in a local SQLite database through SQLiteOpenHelper. The constructor opens the
 * writable database at once, so Android calls onCreate to build the table on first use. insert
 * turns a PoRecord into a single literal INSERT statement, query reads rows back as a Cursor, and
 * delete removes rows using a raw where clause. Each of these three methods reassigns the shared
 * database field to a readable or writable handle before using it. SQL failures in them come back
 * as false or null instead of being thrown.
 */
package com.brivaza.android.sdk.po.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PoDatabaseHelper extends SQLiteOpenHelper {	
	private boolean debug = false;
	
	Context context;
	public SQLiteDatabase database;
	
	public PoDatabaseHelper(final Context context) {
		// Opens the file androidPO.sdkDB at schema version 1; raising that number makes onUpgrade
		// run on devices that already have the file.
		super(context, "androidPO." + "sdkDB", null, 1);
		this.context = context;
		// Opening here creates the file and the table on first run, so later calls find TB_PO
		// already in place.
		database = this.getWritableDatabase();		
		
		if (database == null){
			return;
		}
		if (debug){	
			new StringBuilder().append("this.myDataBase = ").append(database);
		}
	}
	
	@Override
	public final void onCreate(final SQLiteDatabase sql){
		createTable(sql);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase sql, final int oldVersion, final int newVersion) {
		// Any version change discards every stored row, because the table is dropped and rebuilt
		// empty whatever the old and new versions are.
		dropTable(sql);
		createTable(sql);
	}
	
	private void createTable (SQLiteDatabase sql) {
		try {
			// SQLite accepts these type names as written and derives each column's affinity from
			// them. There is no key or unique constraint, so identical rows can be inserted twice.
			// IF NOT EXISTS lets this run against a database that already has the table.
			sql.execSQL("CREATE TABLE IF NOT EXISTS TB_PO" +  
					" (" +  
					"ChangeType int(4,0) default 1," +  
					"LastChangeTime long(25,0)," +  
					"PhoneDataID varchar(128,0)," +  
					"PhoneCreateTime long(25,0)," +  
					"Lat double(64,0) default 0.0," +  
					"Lon double(64,0) default 0.0," +  
					"TimeZone float(8,0)," +  
					"Activity int(4,0) default 0," +  
					"Wave varchar(128,0)," +  
					"PR int(4,0) default 0," +  
					"Result int(4,0) default 0," +  
					"FlowRate int(4,0) default 0," +  
					"ResultSource int(4,0) default 0," +  
					"Mood int(4,0) default 0," +  
					"Weather varchar(128,0)," +  
					"Note varchar(128,0)," +  
					"NoteTS long(25,0)," +  
					"MeasureTime long(25,0)," +  
					"MechineType varchar(128,0)," +  
					"MechineDeviceID varchar(128,0)," +  
					"iHealthID varchar(128,0));");
		
					if (debug){	
					}
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}
	
	private static Boolean dropTable (final SQLiteDatabase sql) {
		try {
			// Without IF EXISTS this throws when the table is missing, and the caller then sees
			// false.
			sql.execSQL("DROP TABLE TB_PO ; ");
			return true;
		} catch (final SQLException e) {
			return false;
		}
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escape (final String value){
		// String.valueOf turns a null field into the four letters null, so a missing text value is
		// stored as that text rather than as SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}
	
	public final Cursor query (final String table, final String[] params, final String where){
		database = this.getReadableDatabase();
		try{
			// Returns every column of the rows that match where, passed as a raw selection with no
			// bind arguments; a null where returns all rows, and a failure returns null instead of
			// a Cursor.
			return database.query(table, null, where, null, null, null, null);
		}catch (final SQLException e){
			e.printStackTrace();
			return null;
		}
	}
	
	public final Boolean insert (final String table_name, final Object data){
		String insert_sql = "";
		
		// Only TB_PO builds a statement, and in that case data must be a PoRecord or the cast
		// throws ClassCastException.
		if (table_name.equals("TB_PO")){
			final PoRecord record = (PoRecord)data;
			final StringBuffer buffer = new StringBuffer();	
			buffer.append("insert into TB_PO ");
			buffer.append("(ChangeType,LastChangeTime,PhoneDataID,PhoneCreateTime,Lat,Lon,TimeZone,Activity,Wave,PR,Result,");
			buffer.append("FlowRate,ResultSource,Mood,Weather,Note,NoteTS,MeasureTime,MechineType,MechineDeviceID,iHealthID");
			buffer.append(")");		
			// Values are appended in the same order as the column list above, so adding a column
			// means changing both lists. Numbers go in unquoted through their Java string form.
			// Text is quoted and escaped, so a note It's becomes 'It''s'.
			buffer.append("VALUES(");
			buffer.append(record.getChangeType());
			buffer.append(", ");
			buffer.append(record.getLastChangeTime());
			buffer.append(", ");
			buffer.append("'");
			buffer.append(escape(record.getPhoneDataId()));
			buffer.append("'");
			buffer.append(", ");
			buffer.append(record.getPhoneCreateTime());
			buffer.append(", ");
			buffer.append(record.getLat());
			buffer.append(", ");
			buffer.append(record.getLon());
			buffer.append(", ");
			buffer.append(record.getTimeZone());
			buffer.append(", ");
			buffer.append(record.getActivity());
			buffer.append(", '");
			buffer.append(escape(record.getWave()));
			buffer.append("', ");
			buffer.append(record.getPr());
			buffer.append(", ");
			buffer.append(record.getResult());
			buffer.append(", ");
			buffer.append(record.getFlowRate());
			buffer.append(", ");
			buffer.append(record.getResultSource());
			buffer.append(", ");
			buffer.append(record.getMood());
			buffer.append(", '");
			buffer.append(escape(record.getWeather()));
			buffer.append("', '");
			buffer.append(escape(record.getNote()));
			buffer.append("', ");
			buffer.append(record.getNoteTs());
			buffer.append(", ");
			buffer.append(record.getMeasureTime());
			buffer.append(", '");
			buffer.append(escape(record.getMechineType()));
			buffer.append("', '");
			buffer.append(escape(record.getMechineDeviceId()));
			buffer.append("', '");
			buffer.append(escape(record.getIHealthId()));
			buffer.append("');");
			insert_sql = buffer.toString();
		}
		
		if (debug){	
			new StringBuilder().append("insert sql = ").append(insert_sql);
		}
		
		this.database = this.getWritableDatabase();
		
		try {
			// Returns true once the statement runs and false if SQLite rejects it, with the
			// exception discarded.
			database.execSQL(insert_sql);
			return true;
		} catch (final SQLException ec) {
		}	
		return false;
	}
	
	public final Boolean delete (final String table_name, final String arg){
		String delete_sql = "";
		
		// A null arg throws NullPointerException here, and an empty arg deletes every row. For
		// example, arg "Result = 1" on TB_PO yields DELETE FROM  TB_PO where Result = 1.
		if (arg.length() > 0){
			delete_sql = "DELETE FROM  " + table_name + " where " + arg;
		}else{
			delete_sql = "DELETE FROM  " + table_name;
		}
		
		this.database = this.getWritableDatabase();
		
		try {
			database.execSQL(delete_sql);
			return true;
		} catch (final SQLException ec) {
			return false;
		}		
	}
}
