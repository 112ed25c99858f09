/*
 * Holds one shared manager, obtained through getInstance, whose context and ObserverList are set
 * by init. observer stays null until init has been called, and each init call replaces both.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.po.observer_comm.ObserverList;

public final class LpcbtManager
{
  private Context context;
  public ObserverList observer;

  private LpcbtManager() {}

  // Used by ManagerHolder to create the single instance
  LpcbtManager(byte ignored)
  {
    this();
  }
  
  public static LpcbtManager getInstance()
  {
    return ManagerHolder.INSTANCE;
  }
  
  public final void init(Context context)
  {
    this.context = context;
    this.observer = new ObserverList();
  }
}
