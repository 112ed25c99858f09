package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.Music;

import java.util.List;

/**
 * This class is used to get a list of Musics.
 */
public class GetMusicResult extends SimpleResult<List<Music>> {
}
