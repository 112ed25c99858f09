/*
 * Reads and writes category rows (id, name, position) in table_category of music.db. open() must
 * be called first: it stores the writable database in the bdd field that every insert, delete,
 * query and close goes through, and that field is null until then.
 */
package com.o12s.musiccare.BDD;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.o12s.musiccare.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryBDD {
    private static final int VERSION_BDD = 1;

    private static final String NOM_BDD = "music.db";

    private static final String TABLE_CAT = "table_category";
    private static final String ID_RUBRIQUE = "ID_RUBRIQUE";
    private static final String NOM = "NOM";
    private static final String POSITION = "POSITION";

    /**
     * Cursor column indexes that follow the projection order in getAll, so reordering that array
     * means changing these too.
     */
    private static final int NUM_ID_RUBRIQUE = 0;
    private static final int NUM_NOM = 1;
    private static final int NUM_POSITION = 2;

    private SQLiteDatabase bdd;

    private BaseSQL maBase;

    public CategoryBDD(Context context) {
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

    public long insertCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put(ID_RUBRIQUE, category.getId_rubrique());
        values.put(NOM, category.getNom());
        values.put(POSITION, category.getPosition());
        // Returns the new row id, equal to the category's ID_RUBRIQUE since that column is the
        // integer primary key, or -1 if the insert fails, for example on a duplicate id.
        return bdd.insert(TABLE_CAT, null, values);
    }

    public int removeMusicWithID(int id) {
        // Deletes the category whose ID_RUBRIQUE equals id and returns how many rows went, 0 or 1.
        return bdd.delete(TABLE_CAT, ID_RUBRIQUE + " = " + id, null);
    }

    public List<Category> getAll() {
        Cursor c = bdd.query(TABLE_CAT, new String[]{ID_RUBRIQUE, NOM, POSITION}, null, null, null, null, null);

        return cursorToCategories(c);
    }


    private List<Category> cursorToCategories(Cursor c) {

        // An empty table yields null rather than an empty list, so callers must check for null.
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        List<Category> listCategory = new ArrayList<>();

        c.moveToFirst();

        Category category;

        do {
            category = new Category();
            category.setNom(c.getString(NUM_NOM));
            category.setId_rubrique(c.getInt(NUM_ID_RUBRIQUE));
            category.setPosition(c.getInt(NUM_POSITION));

            listCategory.add(category);

        } while (c.moveToNext());

        c.close();

        return listCategory;

    }

}
