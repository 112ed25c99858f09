/*
 * Serializable catalogue entry for one track. The @Key fields are filled by the Google HTTP client
 * JSON parser, while the available and added flags carry no annotation and are set by app code.
 * The accessors are plain except for two: getPath_track builds a download address from id_produit,
 * and isNouveaute turns the integer field into a boolean.
 */
package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Music implements Serializable {
	@Key
	private int id_produit;
	@Key
	private String nom;
	@Key
	private String description;
	@Key
	private String gratuite;
	@Key
	private String image;
	@Key
	private String thumbnail;
	@Key
	private int id_rubrique;
	@Key
	private int position;
	@Key
	private int longueur;
	@Key
	private int temps_1;
	@Key
	private int temps_2;
	@Key
	private int temps_3;
	@Key
	private int nouveaute;

	private boolean available;

    /**
     * Also app-side state that parsing never fills.
     */
    private boolean added;
	
	public int getId_produit() {
		return id_produit;
	}
	public void setId_produit(int id_produit) {
		this.id_produit = id_produit;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getGratuite() {
		return gratuite;
	}
	public void setGratuite(String gratuite) {
		this.gratuite = gratuite;
	}
	/**
	 * Computed rather than stored: the address embeds id_produit, so a product with id 42 yields a
	 * path ending in seance_42/track.mp3.
	 */
	public String getPath_track() {
		return "http://www.audio-site.example/upload/modules/mosaic/musique/seance_"+ id_produit + "/track.mp3";
	}
	
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getId_rubrique() {
		return id_rubrique;
	}
	public void setId_rubrique(int id_rubrique) {
		this.id_rubrique = id_rubrique;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public int getLongueur() {
		return longueur;
	}
	public void setLongueur(int longueur) {
		this.longueur = longueur;
	}
	public int getTemps_1() {
		return temps_1;
	}
	public void setTemps_1(int temps_1) {
		this.temps_1 = temps_1;
	}
	public int getTemps_2() {
		return temps_2;
	}
	public void setTemps_2(int temps_2) {
		this.temps_2 = temps_2;
	}
	public int getTemps_3() {
		return temps_3;
	}
	public void setTemps_3(int temps_3) {
		this.temps_3 = temps_3;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
	public boolean isNouveaute() {
		// Only the value 1 counts as true; 0, 2 or any other value gives false.
		if (nouveaute == 1) {
        	return true;
        } else {
        	return false;
        }
	}
	public void setNouveaute(int nouveaute) {
		this.nouveaute = nouveaute;
	}
	public int getNouveaute() {
		return this.nouveaute;
	}

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
