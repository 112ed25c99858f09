/*
 * Receives the music a user tapped in a category grid, once permitted.
 */
package com.o12s.musiccare.adapter;

import com.o12s.musiccare.models.Music;

public interface CategoriesAdapterListener {
    void itemMusicTap(Music music);
}
