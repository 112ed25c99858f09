/*
 * Posts one SpO2 chart point to /user/chartDataSPO2 and expects a ChartDataResult. Apart from the
 * path, the fields, getVariables keys and accessors match ChartDataFCRequest. Boxed fields let
 * getVariables omit anything that was never set.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.ChartDataResult;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class ChartDataSPO2Request extends AbstractRequest<ChartDataResult>{
    private Integer id_user;
    private Integer num_seance;
    private Timestamp timestp;
    private String value;

    public ChartDataSPO2Request(final Context context) {
        super(context, ChartDataResult.class);
    }
    @Override
    public HttpMethod getHTTPMethod(){
        return HttpMethod.POST;
    }

    @Override
    public Map<String, Object> getVariables() {
        // Only non-null fields are included, and timestp is sent under the key "timestamp".
        final Map<String, Object> map = new HashMap<String, Object>();
        if(id_user!=null)
            map.put("id_user", id_user);
        if(num_seance!=null)
            map.put("num_seance",num_seance);
        if(timestp!=null)
            map.put("timestamp",timestp);
        if(value!=null)
            map.put("value",value);
        return map;
    }
    /**
     * Unboxes num_seance, so calling this before setNum_seance throws NullPointerException.
     */
    public int getNum_seance(){
        return this.num_seance;
    }


    public void setNum_seance(int num_seance) {
        this.num_seance = num_seance;
    }

    /**
     * Unboxes id_user, so calling this before setId_user throws NullPointerException.
     */
    public int getId_user(){
        return this.id_user;
    }

    public void setId_user(int id_user){
        this.id_user =id_user;
    }

    public Timestamp getTimestp(){
        return this.timestp;
    }

    public void setTimestp(Timestamp timestp) {
        this.timestp =timestp;
    }

    public String getValue(){
        return this.value;
    }

    public void setValue(String value){
        this.value = value;
    }

    @Override
    public String getPath() {
        return "/user/chartDataSPO2";
    }
}
