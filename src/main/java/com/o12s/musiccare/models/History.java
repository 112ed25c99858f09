/*
 * Serializable summary of two pain averages and a list of sessions, filled by the Google HTTP
 * client JSON parser through its @Key fields. Both averages are kept as strings, exactly as
 * received.
 */
package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class History implements Serializable{

	@Key
	private String averagePainBefore;
	@Key
	private String averagePainAfter;
	/**
	 * Starts as an empty list, so getSessions returns a list even when no sessions were parsed,
	 * unless setSessions was given null.
	 */
	@Key
    private List<Session> sessions = new ArrayList<Session>();

    public String getAveragePainBefore() {
        return averagePainBefore;
    }

    public void setAveragePainBefore(String averagePainBefore) {
        this.averagePainBefore = averagePainBefore;
    }

    public String getAveragePainAfter() {
        return averagePainAfter;
    }

    public void setAveragePainAfter(String averagePainAfter) {
        this.averagePainAfter = averagePainAfter;
    }

	public List<Session> getSessions() {
		return sessions;
	}
	
	public void setSessions(List<Session> sessions) {
		this.sessions = sessions;
	}
}
