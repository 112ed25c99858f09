/*
 * Serializable holder of category and product translations, parsed through @Key fields, with
 * linear lookups by id. Each entry keeps a raw JSON string in valeur; its name and description are
 * parsed out of that string on first request and then cached.
 */
package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Translation implements Serializable {

	@Key
	private ArrayList<CategoryTranslation> categories;
	@Key
	private ArrayList<ProductTranslation> products;

	public ArrayList<CategoryTranslation> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<CategoryTranslation> categories) {
		this.categories = categories;
	}

	public ArrayList<ProductTranslation> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<ProductTranslation> products) {
		this.products = products;
	}

	/**
	 * Returns the first category with the id, or null when none matches. categories must already
	 * be set, because iterating a null list throws.
	 */
	public CategoryTranslation getCategoryWithId(int id) {
		for (CategoryTranslation cat : categories) {
			if (cat.getId() == id) {
				return cat;
			}
		}
		return null;
	}
	
	public ProductTranslation getMusicWithId(int id) {
		for (ProductTranslation music : products) {
			if (music.getId() == id) {
				return music;
			}
		}
		return null;
	}

	/**
	 * Category
	 */
	public static class CategoryTranslation {
		private String nom;
		@Key
		private int id;
		@Key
		private String valeur;

		protected String getValeur() {
			return valeur;
		}
		
		public void setValeur(String valeur) {
			this.valeur = valeur;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		/**
		 * If parsing fails, the stack trace is printed, null is returned, and the next call tries
		 * to parse again.
		 */
		public String getNom() {
			if (nom == null) {
				JSONObject reader;
				try {
					reader = new JSONObject(valeur);
					nom = reader.getString("nom");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return nom;
		}
	}
	
	/**
	 * Music product
	 */
	public static class ProductTranslation extends CategoryTranslation {

		private String description;
		
		public String getDescription() {
			if (description == null) {
				JSONObject reader;
				try {
					// Goes through getValeur because valeur is private to the parent class; the
					// same JSON string is parsed again, apart from getNom's cache.
					reader = new JSONObject(getValeur());
					description = reader.getString("description");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return description;
		}
		
	}
}
