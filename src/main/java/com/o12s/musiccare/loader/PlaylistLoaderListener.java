package com.o12s.musiccare.loader;

import com.o12s.musiccare.models.Playlist;

import java.util.List;

/**
 * Interface qui permet de récupérer les playlists chargées
 */
public interface PlaylistLoaderListener {

    /**
     * Receives the loaded playlists.
     */
    public void musicListResult(List<Playlist> playlists);
}
