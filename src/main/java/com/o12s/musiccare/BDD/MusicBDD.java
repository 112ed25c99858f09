/*
 * Stores and loads tracks in table_music of music.db, mapping each Music object to one row of
 * fourteen columns. A caller opens the helper, which creates the tables on first use through
 * BaseSQL, then inserts, deletes or lists rows and finally closes; each of these calls works on
 * the bdd field set by open(). Listing runs a query whose column order is fixed in getAll and
 * converted row by row in cursorToMusic.
 */
package com.o12s.musiccare.BDD;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.o12s.musiccare.models.Music;

import java.util.ArrayList;
import java.util.List;

public class MusicBDD {
    private static final int VERSION_BDD = 1;

    private static final String NOM_BDD = "music.db";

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

    /**
     * Positions of the columns in the getAll projection, 0 to 13; each must equal the index of its
     * name in that array, so inserting or moving a column there shifts every later number.
     */
    private static final int NUM_ID_PRODUIT = 0;
    private static final int NUM_NOM = 1;
    private static final int NUM_DESCRIPTION = 2;
    private static final int NUM_GRATUITE = 3;
    private static final int NUM_PATH_TRACK = 4;
    private static final int NUM_IMAGE = 5;
    private static final int NUM_THUMBNAIL = 6;
    private static final int NUM_ID_RUBRIQUE = 7;
    private static final int NUM_POSITION = 8;
    private static final int NUM_LONGUEUR = 9;
    private static final int NUM_TEMPS_1 = 10;
    private static final int NUM_TEMPS_2 = 11;
    private static final int NUM_TEMPS_3 = 12;
    private static final int NUM_NOUVEAUTE = 13;


    /**
     * Null until open() runs; after close() this handle is closed and open() must be called again
     * before further use.
     */
    private SQLiteDatabase bdd;

    private BaseSQL maBase;

    public MusicBDD(Context context) {
        maBase = new BaseSQL(context, NOM_BDD, null, VERSION_BDD);
    }

    public void open() {
        bdd = maBase.getWritableDatabase();
    }

    public void close() {
        bdd.close();
    }

    public SQLiteDatabase getBDD() {
        return bdd;
    }

    /**
     * Copies all fourteen fields into one row; the result is the row id, equal to the track's
     * ID_PRODUIT, or -1 when the insert fails, such as when that id is already stored or a NOT
     * NULL column receives null.
     */
    public long insertMusic(Music music) {
        ContentValues values = new ContentValues();
        values.put(ID_PRODUIT, music.getId_produit());
        values.put(NOM, music.getNom());
        values.put(DESCRIPTION, music.getDescription());
        values.put(GRATUITE, music.getGratuite());
        values.put(PATH_TRACK, music.getPath_track());
        values.put(IMAGE, music.getImage());
        values.put(THUMBNAIL, music.getThumbnail());
        values.put(ID_RUBRIQUE, music.getId_rubrique());
        values.put(POSITION, music.getPosition());
        values.put(LONGUEUR, music.getLongueur());
        values.put(TEMPS_1, music.getTemps_1());
        values.put(TEMPS_2, music.getTemps_2());
        values.put(TEMPS_3, music.getTemps_3());
        values.put(NOUVEAUTE, music.getNouveaute());
        return bdd.insert(TABLE_MUSIC, null, values);
    }

    public int removeMusicWithID(int id) {
        // The id is an int, so concatenating it gives a plain numeric condition; the result is the
        // number of rows deleted, 0 or 1 given the primary key.
        return bdd.delete(TABLE_MUSIC, ID_PRODUIT + " = " + id, null);
    }

    public int removeAll() {
        // A null where clause deletes every row and still returns the count of deleted rows.
        return bdd.delete(TABLE_MUSIC, null, null);
    }

    public List<Music> getAll() {
        Cursor c = bdd.query(TABLE_MUSIC,
                new String[]{
                        ID_PRODUIT,
                        NOM,
                        DESCRIPTION,
                        GRATUITE,
                        PATH_TRACK,
                        IMAGE,
                        THUMBNAIL,
                        ID_RUBRIQUE,
                        POSITION,
                        LONGUEUR,
                        TEMPS_1,
                        TEMPS_2,
                        TEMPS_3,
                        NOUVEAUTE
                }, null, null, null, null, null);

        return cursorToMusic(c);
    }


    private List<Music> cursorToMusic(Cursor c) {

        // No rows gives null, not an empty list, after closing the cursor.
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        List<Music> listMusic = new ArrayList<>();

        // The count check guarantees a first row, so the do-while reads it before calling
        // moveToNext, which returns false after the last row.
        c.moveToFirst();

        Music music;

        do {
            music = new Music();
            music.setId_produit(c.getInt(NUM_ID_PRODUIT));
            music.setNom(c.getString(NUM_NOM));
            music.setDescription(c.getString(NUM_DESCRIPTION));
            music.setGratuite(c.getString(NUM_GRATUITE));
            music.setImage(c.getString(NUM_IMAGE));
            music.setThumbnail(c.getString(NUM_THUMBNAIL));
            music.setId_rubrique(c.getInt(NUM_ID_RUBRIQUE));
            music.setPosition(c.getInt(NUM_POSITION));
            music.setLongueur(c.getInt(NUM_LONGUEUR));
            music.setTemps_1(c.getInt(NUM_TEMPS_1));
            music.setTemps_2(c.getInt(NUM_TEMPS_2));
            music.setTemps_3(c.getInt(NUM_TEMPS_3));
            music.setNouveaute(c.getInt(NUM_NOUVEAUTE));

            listMusic.add(music);

        } while (c.moveToNext());

        c.close();

        return listMusic;

    }

}
