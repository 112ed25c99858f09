/*
 * Jackson 1.x wrapper for a list of readings. The annotation makes Jackson build an ArrayList
 * whose elements are deserialized as PO3Values.
 */
package com.o12s.musiccare.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonIgnoreProperties
public class PO3Data {

    // List of records
    @JsonDeserialize(contentAs = PO3Values.class, as = ArrayList.class)
    public List<PO3Values> Data;

    public List<PO3Values> getData() {
        return Data;
    }

    public void setData(List<PO3Values> data) {
        // Logs at info level every time the setter runs.
        Log.i("In Setter", "Ta gueule");
        Data = data;
    }
}
