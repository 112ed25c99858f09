package com.o12s.musiccare.webservices.result;

import com.google.api.client.util.Key;

/**
 * This class is used to check if the user is professional or not.
 */
public class IsProfessionnelResult {

    /**
     * The JSON parser fills this from the "pro" key.
     */
    @Key
    private String pro;

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

}
