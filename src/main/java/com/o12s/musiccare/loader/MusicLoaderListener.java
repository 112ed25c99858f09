package com.o12s.musiccare.loader;

import com.o12s.musiccare.models.Music;

import java.util.List;

/**
 * Interface qui permet de récupérer les musiques chargées
 */
public interface MusicLoaderListener {

    /**
     * Receives either the server list or the stored one; nothing marks which.
     */
    public void musicListResult(List<Music> musics);
}
