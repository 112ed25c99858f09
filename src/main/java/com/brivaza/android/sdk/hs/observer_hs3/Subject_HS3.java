/*
 * Relays HS3 events to attached Interface_Observer_HS3 objects. Each notify method walks a
 * snapshot from observers() and calls the matching callback on each observer in attach order, on
 * the caller's thread. Observers can be attached or detached at any time, including from inside a
 * callback, without changing the delivery in progress; an exception from one observer skips those
 * after it.
 */
package com.brivaza.android.sdk.hs.observer_hs3;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_HS3
{
  private Vector observers = new Vector();

  public void attach(Interface_Observer_HS3 observer_hs)
  {
    this.observers.add(observer_hs);
  }

  /**
   * Vector.remove drops only the first equal entry, so an observer attached twice stays registered
   * once.
   */
  public void detach(Interface_Observer_HS3 observer_hs)
  {
    this.observers.remove(observer_hs);
  }

  public void notifyObserverConnectResult(boolean connectResult)
  {
    for (Enumeration observers = observers(); observers.hasMoreElements(); )
    {
      Interface_Observer_HS3 observer = (Interface_Observer_HS3)observers.nextElement();
      observer.msgConnectResult(connectResult);
    }
  }

  public void notifyObserverErrorMsg(int msg)
  {
    for (Enumeration observers = observers(); observers.hasMoreElements(); )
    {
      Interface_Observer_HS3 observer = (Interface_Observer_HS3)observers.nextElement();
      observer.msgError(msg);
    }
  }

  public void notifyObserverResult(String result)
  {
    for (Enumeration observers = observers(); observers.hasMoreElements(); )
    {
      Interface_Observer_HS3 observer = (Interface_Observer_HS3)observers.nextElement();
      observer.msgResult(result);
    }
  }

  public void notifyObserverUserStatus(int msg)
  {
    for (Enumeration observers = observers(); observers.hasMoreElements(); )
    {
      Interface_Observer_HS3 observer = (Interface_Observer_HS3)observers.nextElement();
      observer.msgUserStatus(msg);
    }
  }

  public void notifyObserveroffLineData(String msg)
  {
    for (Enumeration observers = observers(); observers.hasMoreElements(); )
    {
      Interface_Observer_HS3 observer = (Interface_Observer_HS3)observers.nextElement();
      observer.msgoffLineData(msg);
    }
  }

  /**
   * Public, so callers iterate the same kind of snapshot; the returned Enumeration reflects the
   * list only as it was at call time.
   */
  public Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }
}
