/*
 * Holds one id_stat_level integer, filled by the Google HTTP client JSON parser through @Key.
 */
package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

public class Pain {
    @Key
    private int id_stat_level;

    public int getId_stat_level() {
        return id_stat_level;
    }

    public void setId_stat_level(int id_stat_level) {
        this.id_stat_level = id_stat_level;
    }
	
}
