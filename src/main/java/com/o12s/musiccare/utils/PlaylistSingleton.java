/*
 * Eagerly created, process-wide instance that holds a mutable list of id strings, a counter and a
 * listen flag. getIds returns the list itself, so every caller reads and changes the same list.
 */
package com.o12s.musiccare.utils;

import java.util.ArrayList;
import java.util.List;

public class  PlaylistSingleton {
	private static  PlaylistSingleton INSTANCE = new  PlaylistSingleton();
	private List<String> ids;
	private int cpt =0;
	private boolean listen;
	
	public static  PlaylistSingleton getInstance(){
		return INSTANCE;
	}

	private  PlaylistSingleton(){
		if (ids == null) {
			ids = new ArrayList<String>();
		}
	}
	public List<String> getIds() {
		return ids;
	}

	public boolean isListen() {
		return listen;
	}

	public void setListen(boolean listen) {
		this.listen = listen;
	}

	public int getCpt() {
		return cpt;
	}

	public void setCpt(int cpt) {
		this.cpt = cpt;
	}
	
	
}
