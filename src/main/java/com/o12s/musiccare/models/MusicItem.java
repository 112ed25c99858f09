/*
 * Music subclass built as a copy of an existing Music, with an added selected flag. The
 * constructor copies every Music value through setters, so later changes to the source are not
 * seen by the copy.
 */
package com.o12s.musiccare.models;

public class MusicItem extends Music {
	public MusicItem(Music music) {
		setId_produit(music.getId_produit());
		setNom(music.getNom());
		setDescription(music.getDescription());
		setGratuite(music.getGratuite());
		setImage(music.getImage());
		setThumbnail(music.getThumbnail());
		setId_rubrique(music.getId_rubrique());
		setPosition(music.getPosition());
		setLongueur(music.getLongueur());
		setTemps_1(music.getTemps_1());
		setTemps_2(music.getTemps_2());
		setTemps_3(music.getTemps_3());
		setNouveaute(music.getNouveaute());
		setAvailable(music.isAvailable());
        setAdded(music.isAdded());
	}

	/**
	 * Not taken from the source, so it starts false.
	 */
	public boolean selected;
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
