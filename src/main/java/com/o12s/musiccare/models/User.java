package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class User {
	@Key
	private int id;
	@Key
	private String logo;
	@Key
	private int group_id;
	@Key
	private String lastname;
	@Key
	private String name;
	@Key
	private String id_partenaire;
	/** End of the subscription, "yyyy-MM-dd". */
	@Key
	private String date_fin;
	@Key
	private String vip;
	@Key
	private String reconduction_tacite;

	public int getId() {
		return id;
	}
	public String getLogo() {
		return logo;
	}
	public int getGroup_id() {
		return group_id;
	}
	public String getLastname() {
		return lastname;
	}
	public String getName() {
		return name;
	}
	public String getId_partenaire() {
		return id_partenaire;
	}
	/** The end of the subscription, null when the server gives none. */
	public Date getDate_fin() {
		try {
			return date_fin == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date_fin);
		} catch (ParseException e) {
			return null;
		}
	}
	public String getVip() {
		return vip;
	}
	public String getReconduction_tacite() {
		return reconduction_tacite;
	}
}
