/*
 * Relays HS5 Wi-Fi events (result strings, connection and user status codes, stable and real-time
 * weights, offline data) to every attached Interface_Observer_HS5WiFi. Each notify method iterates
 * the snapshot from observers() and calls the matching callback in attach order on the caller's
 * thread. An exception from one observer skips the rest of that round.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_HS5WiFi
{
  private Vector observers = new Vector();

  public void attach(Interface_Observer_HS5WiFi observer_hs)
  {
    this.observers.add(observer_hs);
  }

  public void detach(Interface_Observer_HS5WiFi observer_hs)
  {
    // Vector.remove drops only the first equal occurrence, so an observer attached twice needs two
    // detaches.
    this.observers.remove(observer_hs);
  }

  public void notifyObserverResult(String result)
  {
	for (Enumeration observers = observers(); observers.hasMoreElements(); ) {
    	Interface_Observer_HS5WiFi observer = (Interface_Observer_HS5WiFi)observers.nextElement();
      observer.msgResult(result);
    }
  }
  
  public void notifyObserverConnectStatus(int status) {
	  for (Enumeration observers = observers(); observers.hasMoreElements();) {
	      Interface_Observer_HS5WiFi observer = (Interface_Observer_HS5WiFi)observers.nextElement();
	      observer.msgConnectStatus(status);
	    }
  }
  /**
   * Observers run synchronously, so a slow msgRealWeight delays both the caller and the observers
   * after it.
   */
  public void notifyObserverRealWeight(float weight) {
		  for (Enumeration observers = observers(); observers.hasMoreElements();) {
			  Interface_Observer_HS5WiFi observer = (Interface_Observer_HS5WiFi)observers.nextElement();
			  observer.msgRealWeight(weight);
		  }
  }
  public void notifyObserverUserStatus(int status) {
	  for (Enumeration observers = observers(); observers.hasMoreElements();) {
	      Interface_Observer_HS5WiFi observer = (Interface_Observer_HS5WiFi)observers.nextElement();
	      observer.msgUserStatus(status);
	    }
  }
  
  public void notifyObserverStabWeight(float weight) {
	  for (Enumeration observers = observers(); observers.hasMoreElements();) {
	      Interface_Observer_HS5WiFi observer = (Interface_Observer_HS5WiFi)observers.nextElement();
	      observer.msgStabWeight(weight);
	    }
  }
  public void notifyObserverOfflineData(String result) {
	  for (Enumeration observers = observers(); observers.hasMoreElements();) {
	      Interface_Observer_HS5WiFi observer = (Interface_Observer_HS5WiFi)observers.nextElement();
	      observer.msgOfflineData(result);
	    }
  }

  /**
   * Cloned under the Vector's lock, so the snapshot is consistent even while other threads attach
   * or detach.
   */
  public Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }
}
