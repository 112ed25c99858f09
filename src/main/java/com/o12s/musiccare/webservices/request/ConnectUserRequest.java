/*
 * Sends the user's email and password to /user/connect by GET and types the reply as
 * ConnectUserResult.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.ConnectUserResult;

import java.util.HashMap;
import java.util.Map;

public class ConnectUserRequest extends AbstractRequest<ConnectUserResult> {
    private String email;
    private String password;

    public ConnectUserRequest(final Context context) {
        super(context, ConnectUserResult.class);
    }

    public String getEmail(){
        return this.email;
    }
    public void setEmail(String email){ this.email = email; }
    public String getPassword(){
        return this.password;
    }
    public void setPassword(String password){
        this.password = password;
    }

    @Override
    public AbstractRequest.HttpMethod getHTTPMethod(){ return HttpMethod.GET; }
    @Override
    public Map<String, Object> getVariables() {
        final Map<String, Object> map = new HashMap<String, Object>();
        // A null or empty credential is left out of the map rather than sent blank, so an unset
        // field never reaches the server as an empty value.
        if(this.email != null && !this.email.isEmpty())
            map.put("email", this.email);
        if(this.password != null && !this.password.isEmpty())
            map.put("password", this.password);
        return map;
    }

    @Override
    public String getPath() {
        return "/user/connect";
    }
}
