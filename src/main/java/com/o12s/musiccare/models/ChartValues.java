/*
 * Serializable record of one timestamped string value tied to a session id and a user id. The @Key
 * annotations let the Google HTTP client JSON parser fill the fields by name, so the capitalized
 * field names are the JSON keys.
 */
package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class ChartValues implements Serializable {

    @Key
    private int SessionID;
    @Key
    private int UserID;
    @Key
    private String Timestamp;
    @Key
    private String Value;

    public int getSessionID() {
        return SessionID;
    }

    public void setSessionID(int sessionID) {
        this.SessionID = sessionID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

}
