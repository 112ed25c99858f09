package com.o12s.musiccare.models;

import com.google.api.client.util.Key;
import com.o12s.musiccare.utils.Constants;

/**
 * A track of the user's playlist: kept in the preferences (SharedPreference, with its Music) and sent to or read from
 * the server (PutPlaylistLevelRequest, GetPlaylistRequest) under the keys below.
 */
public class Playlist {
	@Key("user_id")
	private int userId;
	@Key
	private int id_produit;
	@Key("track_name")
	private String trackName;
	@Key("seq_order")
	private int sq_oder;
	@Key("uniq_name")
	private String uniqueId;
	@Key("seance_name")
	private String seanceName;
	private String image;
	private int position;
	private Music music;
	private Constants.TYPE_SEANCE objectif;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getId_produit() {
		return id_produit;
	}
	public void setId_produit(int id_produit) {
		this.id_produit = id_produit;
	}
	public String getTrackName() {
		return trackName;
	}
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	public int getSq_oder() {
		return sq_oder;
	}
	public void setSq_oder(int sq_oder) {
		this.sq_oder = sq_oder;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public String getSeanceName() {
		return seanceName;
	}
	public void setSeanceName(String seanceName) {
		this.seanceName = seanceName;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public Music getMusic() {
		return music;
	}
	public void setMusic(Music music) {
		this.music = music;
	}
	public Constants.TYPE_SEANCE getObjectif() {
		return objectif;
	}
	public void setObjectif(Constants.TYPE_SEANCE objectif) {
		this.objectif = objectif;
	}
}
