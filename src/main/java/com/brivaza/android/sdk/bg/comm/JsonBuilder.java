/*
 * Builds JSON strings of the form {header: [...]} from flat string arrays, returning null if a
 * JSONException occurs.
 */
package com.brivaza.android.sdk.bg.comm;

import com.brivaza.android.sdk.bg.bluetooth.DataPoint;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder 
{
  public static String toJsonSeries(String jsonHeader, String[] values)
  {
    ArrayList dataPoints = new ArrayList();
    // values alternate date and number. For example, {"d1","5","d2","7"} yields [{date:d1,
    // value:"5"}, {date:d2, value:"7"}]. An odd trailing element is dropped, and a non-numeric
    // value throws an uncaught NumberFormatException.
    for (int i = 0; i < values.length / 2; i++)
    {
      DataPoint dataPoint = new DataPoint();
      dataPoint.setDate(values[(i * 2)]);
      dataPoint.setValue(Integer.parseInt(values[(i * 2 + 1)]));
      dataPoints.add(dataPoint);
    }
    try
    {
      JSONArray jsonArray = new JSONArray();
      JSONObject jsonObject = new JSONObject();
      Iterator iterator = dataPoints.iterator();
      while (true)
      {
        if (!iterator.hasNext())
        {
          jsonObject.put(jsonHeader, jsonArray);
          return jsonObject.toString();
        }
        DataPoint dataPoint = (DataPoint)iterator.next();
        String date = dataPoint.getDate();
        // The parsed int is turned back into text, so "value" is always a JSON string, and input
        // "07" becomes "7".
        String value = new StringBuilder(String.valueOf(dataPoint.getValue())).toString();
        JSONObject item = new JSONObject();
        item.put("date", date);
        item.put("value", value);
        jsonArray.put(item);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Puts every pair into one object inside a one-element array. keys needs at least values.length
   * entries, and a repeated key keeps its last value.
   */
  public static String toJsonMap(String jsonHeader, String[] values, String[] keys)
  {
    try
    {
      JSONObject jsonObject = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      JSONObject item = new JSONObject();
      for (int i = 0; i < values.length; i++)
        item.put(keys[i], values[i]);
      jsonArray.put(item);
      jsonObject.put(jsonHeader, jsonArray);
      return jsonObject.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
