/*
 * Asks /isProfessionnel/<email> by GET for an integer code, which IsProEnum.getEnum maps to a
 * status. It is the only request shown that overrides getMusicCareAPI.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IsProfessionnelRequest extends AbstractRequest<Integer> {
    private String email;

    public IsProfessionnelRequest(Context context) {
        super(context, Integer.class);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getPath() {
        // The email is concatenated into the path as is, and a null email produces the segment
        // "null".
        return "/isProfessionnel/" + getEmail();
    }
    @Override
    public AbstractRequest.HttpMethod getHTTPMethod() { return HttpMethod.GET;}
    @Override
    public AbstractRequest.MusicCareAPI getMusicCareAPI() { return MusicCareAPI.MC; }
    @Override
    public Map<String, Object> getVariables() {
        return new HashMap<String, Object>();
    }

    /**
     * The declaration order is the wire format, so reordering or inserting constants changes how
     * the integer codes map.
     */
    public enum IsProEnum {
        OTHER,
        PRO_MEMBER,
        PRO_ADMIN;

        /**
         * Indexes values(), so 0 is OTHER, 1 is PRO_MEMBER and 2 is PRO_ADMIN; any other value
         * throws ArrayIndexOutOfBoundsException and null throws NullPointerException.
         */
        public static IsProEnum getEnum(Integer intVal) {
            return IsProEnum.values()[intVal];
        }
    }
}
