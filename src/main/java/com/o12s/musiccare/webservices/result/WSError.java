/*
 * Holds the code and message from a web service error body. The @Key annotations let
 * google-http-client fill these fields by name. getMessageKey turns the numeric code into a string
 * resource id for display.
 */
package com.o12s.musiccare.webservices.result;

import com.google.api.client.util.Key;
import com.o12s.musiccare.R;

/**
 * This class is used to catch All the web services error.
 */
public class WSError {

    @Key
    private int code;

    @Key
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * Maps the web service error code to a string resource.
     */
    public int getMessageKey() {
        // Only codes 200, 201, 202, 203 and 209 have their own messages. Any other code, for
        // example 204, or 0 when the code is absent, falls to the generic error_occurred string.
        switch (code) {
            case 200:
                return R.string.error_missing_email;
            case 201:
                return R.string.error_missing_password;
            case 202:
                return R.string.error_incorect_email_password;
            case 203:
                return R.string.error_email_not_found;
            case 209:
                return R.string.error_expired_subscription;
            default:
                return R.string.error_occurred;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // A null message prints as the word null inside the braces.
        return "{code:" + getCode() + ", message:" + getMessage() + "}";
    }

}
