package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

public class Category {
	@Key
	private int id_rubrique;
	@Key
	private String nom;
	@Key
	private int position;

	public int getId_rubrique() {
		return id_rubrique;
	}
	public void setId_rubrique(int id_rubrique) {
		this.id_rubrique = id_rubrique;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
