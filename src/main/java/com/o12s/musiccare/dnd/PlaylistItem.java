/*
 * A Playlist subclass built from a source playlist. The constructor copies each of the source's
 * fields through the inherited setters and keeps a reference to the source. It adds a selection
 * flag, which is false until setSelected is called.
 */
package com.o12s.musiccare.dnd;

import com.o12s.musiccare.models.Playlist;

public class PlaylistItem extends Playlist {
    private Playlist playlist;
    public boolean selected;

    public Playlist getPlaylist() {
        return playlist;
    }

    public PlaylistItem(Playlist playlist)
    {
        this.playlist=playlist;
        this.setUserId(playlist.getUserId());
        this.setId_produit(playlist.getId_produit());
        this.setTrackName(playlist.getTrackName());
        this.setSq_oder(playlist.getSq_oder());
        this.setMusic(playlist.getMusic());
        this.setSeanceName(playlist.getSeanceName());
        this.setObjectif(playlist.getObjectif());
        this.setUniqueId(playlist.getUniqueId());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
