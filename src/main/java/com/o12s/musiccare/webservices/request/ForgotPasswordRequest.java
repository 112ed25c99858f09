/*
 * Asks /user/forgotPassword by GET for the given email and types the reply as
 * ForgotPasswordResult.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.ForgotPasswordResult;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordRequest extends AbstractRequest<ForgotPasswordResult> {
    private String email;

    public ForgotPasswordRequest(final Context context) {
        super(context, ForgotPasswordResult.class);
    }

    public String getEmail(){
        return this.email;
    }
    public void setEmail(String email){ this.email = email; }

    @Override
    public HttpMethod getHTTPMethod(){ return HttpMethod.GET; }
    @Override
    public Map<String, Object> getVariables() {
        final Map<String, Object> map = new HashMap<String, Object>();
        // A null or empty email is not sent at all, so the request then carries no variables.
        if(this.email != null && !this.email.isEmpty())
            map.put("email", this.email);
        return map;
    }

    @Override
    public String getPath() {
        return "/user/forgotPassword";
    }
}
