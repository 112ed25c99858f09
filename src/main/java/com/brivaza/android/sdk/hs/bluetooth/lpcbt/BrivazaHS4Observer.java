/*
 * Callbacks an app implements to receive current, online and offline weight readings and user
 * status codes from HS4Control.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

public abstract interface BrivazaHS4Observer
{
  public abstract void msgCurrentData_HS4(float weight);

  public abstract void msgOffLineData_HS4(String data);

  public abstract void msgOnLineData_HS4(float weight);

  public abstract void msgUserStatus(int status);
}
