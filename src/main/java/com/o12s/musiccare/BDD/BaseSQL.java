/*
 * Defines the SQLite schema for the music database: a track table keyed by ID_PRODUIT and a
 * category table keyed by ID_RUBRIQUE, both created on first open. CategoryBDD and MusicBDD each
 * build one of these helpers over the same file name and version, so opening either one creates
 * both tables, and a version bump drops and rebuilds both.
 */
package com.o12s.musiccare.BDD;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BaseSQL extends SQLiteOpenHelper {

    /**
     * These column names must stay equal to the copies declared in MusicBDD and CategoryBDD, which
     * build their queries from their own strings.
     */
    private static final String TABLE_MUSIC = "table_music";
    private static final String ID_PRODUIT = "ID_PRODUIT";
    private static final String NOM = "NOM";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String GRATUITE = "GRATUITE";
    private static final String PATH_TRACK = "PATH_TRACK";
    private static final String IMAGE = "IMAGE";
    private static final String THUMBNAIL = "THUMBNAIL";
    private static final String ID_RUBRIQUE = "ID_RUBRIQUE";
    private static final String POSITION = "POSITION";
    private static final String LONGUEUR = "LONGUEUR";
    private static final String TEMPS_1 = "TEMPS_1";
    private static final String TEMPS_2 = "TEMPS_2";
    private static final String TEMPS_3 = "TEMPS_3";
    private static final String NOUVEAUTE = "NOUVEAUTE";

    private static final String TABLE_CAT = "table_category";

    /**
     * ID_PRODUIT is declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid and a second
     * insert with an already stored id is rejected.
     */
    private static final String CREATE_1 = "CREATE TABLE " + TABLE_MUSIC + " ("
            + ID_PRODUIT + " INTEGER PRIMARY KEY, "
            + NOM + " STRING NOT NULL,"
            + DESCRIPTION + " STRING NOT NULL,"
            + GRATUITE + " BOOL NOT NULL,"
            + PATH_TRACK + " STRING NOT NULL,"
            + IMAGE + " STRING NOT NULL,"
            + THUMBNAIL + " STRING NOT NULL,"
            + ID_RUBRIQUE + " INT NOT NULL,"
            + POSITION + " INT NOT NULL,"
            + LONGUEUR + " INT NOT NULL,"
            + TEMPS_1 + " INT NOT NULL,"
            + TEMPS_2 + " INT NOT NULL,"
            + TEMPS_3 + " INT NOT NULL,"
            + NOUVEAUTE + " INT NOT NULL"
            + ");";

    private static final String CREATE_2 = "CREATE TABLE " + TABLE_CAT + " ("
            + ID_RUBRIQUE + " INTEGER PRIMARY KEY, "
            + NOM + " STRING NOT NULL,"
            + POSITION + " INT NOT NULL"
            + ");";

    public BaseSQL(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("BDD", "CREATE_1 " + CREATE_1);
        db.execSQL(CREATE_1);

        Log.i("BDD", "CREATE_2 " + CREATE_2);
        db.execSQL(CREATE_2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A higher version number discards every stored track and category with nothing migrated;
        // onCreate then rebuilds both tables empty.
        db.execSQL("DROP TABLE " + TABLE_MUSIC + ";");
        db.execSQL("DROP TABLE " + TABLE_CAT + ";");

        onCreate(db);
    }
}
