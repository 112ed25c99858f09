/*
 * Persists a list of Playlist objects as one Gson JSON string under a single key, in a private
 * preferences file. Each add or remove reads the whole list through getPlaylists, changes it in
 * memory, and writes it all back with saveFavorites. getPlaylists returns null, not an empty list,
 * until something has been saved.
 */
package com.o12s.musiccare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.o12s.musiccare.models.Playlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {

    public static final String PLAYLIST = "Playlist";

    public static final String PREFS_NAME = "PLAYLIST_APP";
    private static SharedPreference INSTANCE = new SharedPreference();

    public static SharedPreference getInstance() {
        return INSTANCE;
    }

    private SharedPreference() {
    }

    public void saveFavorites(Context context, List<Playlist> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(PLAYLIST, jsonFavorites);
        // commit writes synchronously, so the stored list is updated before this method returns.
        editor.commit();
    }

    public void addFavorite(Context context, Playlist product) {
        List<Playlist> favorites = getPlaylists(context);
        if (favorites == null)
            favorites = new ArrayList<Playlist>();
        favorites.add(product);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, Playlist product) {
        ArrayList<Playlist> favorites = getPlaylists(context);
        if (favorites != null) {
            // remove(Object) relies on Playlist.equals. The list holds freshly parsed instances,
            // so product must compare equal to one of them or nothing is removed.
            favorites.remove(product);
            saveFavorites(context, favorites);
        }
    }

    public void removeSpecifiedFavorite(Context context, int id) {
        ArrayList<Playlist> favorites = getPlaylists(context);
        if (favorites != null && favorites.size() > 0) {
            // id is used as a list position: an index outside 0 to size-1 throws
            // IndexOutOfBoundsException.
            favorites.remove(id);
            saveFavorites(context, favorites);
        }
    }

    public void clearAll(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(PREFS_NAME, 0);
        // Clears every key in this preferences file; mode 0 is MODE_PRIVATE.
        settings.edit().clear().commit();
    }

    public ArrayList<Playlist> getPlaylists(Context context) {
        SharedPreferences settings;
        List<Playlist> favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (settings.contains(PLAYLIST)) {
            String jsonFavorites = settings.getString(PLAYLIST, null);
            Gson gson = new Gson();
            Playlist[] playlists = gson.fromJson(jsonFavorites,
                    Playlist[].class);
            favorites = Arrays.asList(playlists);
            // Arrays.asList is fixed-size, so this copy is what lets addFavorite and the remove
            // methods change the list.
            favorites = new ArrayList<Playlist>(favorites);
        } else
            return null;

        return (ArrayList<Playlist>) favorites;
    }

}
