/*
 * Posts a pain level for a user's session to /user/painLevel and types the reply as
 * PainLevelResult. The fields are boxed so that getVariables sends only the ones whose setters
 * were called.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.PainLevelResult;

import java.util.HashMap;
import java.util.Map;

public class PainLevelRequest extends AbstractRequest<PainLevelResult> {
    private Integer level;
    private Integer id_user;
    private Integer num_seance;

    public PainLevelRequest(final Context context){
        super(context, PainLevelResult.class);
    }
    @Override
    public HttpMethod getHTTPMethod(){
        return HttpMethod.POST;
    }

    @Override
    public Map<String, Object> getVariables() {
        // Each key is added only when its field is non-null, so an unset level is omitted rather
        // than sent as 0.
        final Map<String, Object> map = new HashMap<String, Object>();
        if(num_seance!=null)
            map.put("num_seance",num_seance);
        if(id_user!=null)
            map.put("id_user", id_user);
        if(level!=null)
            map.put("level",level);
        return map;
    }

    /**
     * Unboxes level, so calling this before setLevel throws NullPointerException; the same holds
     * for the other two getters.
     */
    public int getLevel(){
        return this.level;
    }
    public void setLevel(int level){
        this.level = level;
    }

    public int getId_user(){
        return this.id_user;
    }
    public void setId_user(int id_user){
        this.id_user = id_user;
    }

    public int getNum_seance(){
        return this.num_seance;
    }

    public void setNum_seance(int num_seance){
        this.num_seance = num_seance;
    }

    @Override
    public String getPath() {
        return "/user/painLevel"; }
}
