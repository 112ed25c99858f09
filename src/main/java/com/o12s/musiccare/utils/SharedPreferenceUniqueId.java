/*
 * Keeps a set of id strings in its own private preferences file, under the myStrings key. saveId
 * and removeid read the set, change a copy and commit it. Adding an id twice, or removing one that
 * is absent, therefore leaves the stored set as it was.
 */
package com.o12s.musiccare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferenceUniqueId {

    public static final String UNIQ = "uniq";

    public static final String PREFS_NAME = "PLAYLIST_ID";
    private static SharedPreferenceUniqueId INSTANCE = new SharedPreferenceUniqueId();

    public static SharedPreferenceUniqueId getInstance() {
        return INSTANCE;
    }

    private SharedPreferenceUniqueId() {
    }


    public void saveId(Context context, String uniq) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // copy: the stored set must not be modified in place, or the change is not persisted
        Set<String> mySet = new HashSet<String>(settings.getStringSet("myStrings", new HashSet<String>()));
        mySet.add(uniq);
        editor.putStringSet("myStrings", mySet);
        // commit writes synchronously, even when the set did not change.
        editor.commit();

    }

    public void removeid(Context context, String uniq) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // copy: the stored set must not be modified in place, or the change is not persisted
        Set<String> mySet = new HashSet<String>(settings.getStringSet("myStrings", new HashSet<String>()));
        mySet.remove(uniq);
        editor.putStringSet("myStrings", mySet);
        editor.commit();
    }


    public Set<String> getLisId(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Returns the stored set directly, which SharedPreferences forbids modifying; callers
        // should copy it before making changes.
        Set<String> mySet = settings.getStringSet("myStrings", new HashSet<String>());
        return mySet;
    }

}
