package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.Playlist;

import java.util.List;

/**
 * This class is used to get a list of Playlist Musics.
 */
public class GetPlaylistResult extends SimpleResult<List<Playlist>> {
}
