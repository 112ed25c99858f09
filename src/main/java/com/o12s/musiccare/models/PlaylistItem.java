/*
 * Playlist subclass that copies a source Playlist's values through setters and also keeps a
 * reference to that source. getPlaylist therefore returns the original object, while the copied
 * fields can drift apart from it.
 */
package com.o12s.musiccare.models;

public class PlaylistItem extends Playlist{

	private Playlist playlist;

	public Playlist getPlaylist() {
		return playlist;
	}

	public PlaylistItem(Playlist item) {
		this.playlist = item;
        setUserId(item.getUserId());
		setId_produit(item.getId_produit());
		setTrackName(item.getTrackName());
		setImage(item.getImage());
		setPosition(item.getPosition());
		setSq_oder(item.getSq_oder());
		setMusic(item.getMusic());
		setSeanceName(item.getSeanceName());
		setObjectif(item.getObjectif());
        setUniqueId(item.getUniqueId());
	}

	/**
	 * Not copied from the source, so it starts false.
	 */
	public boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
