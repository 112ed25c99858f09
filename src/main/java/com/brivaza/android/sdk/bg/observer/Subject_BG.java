/*
 * Broadcasts blood-glucose meter events to registered observers: attach and detach manage a
 * Vector, and each notify method passes one event to every observer in attach order, synchronously
 * on the caller's thread. Each notify method iterates the clone returned by observers(), so an
 * observer attached or detached during a notification doesn't change that pass.
 */
package com.brivaza.android.sdk.bg.observer;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_BG {

	private Vector observers = new Vector();
	
	public void attach(Interface_Observer_BG observer)
	{
		// Duplicates are not checked, so an observer attached twice receives every event twice.
		observers.add(observer);
	}
	
	public void detach(Interface_Observer_BG observer)
	{
		// Vector.remove drops only the first occurrence, so an observer attached twice must be
		// detached twice to stop all its events.
		observers.remove(observer);
	}
	

	public void notifyObserverUserStatus(int ui_msg_num)
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgUserStatus(ui_msg_num);
		}
	}
	
	public void notifyObserverDeviceReady()
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgDeviceReady_new();
		}
	}
	
	public void notifyObserverStripIn()
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgBGStripIn();
		}
	}
	
	public void notifyObserverStripOut()
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgBGStripOut();
		}
	}
	
	/**
	 * The error code is forwarded unchanged; no mapping happens here.
	 */
	public void notifyObserverErrorMsg(int msg)
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgBGError(msg);
		}
	}
	
	
	public void notifyObserverGetBlood()
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgBGGetBlood();
		}
	}
	
	public void notifyObserverResult(int msg)
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgBGResult(msg);
		}
	}
	
	
	public void notifyObserverPowerOff()
	{
		Enumeration enumeration = null;
		Interface_Observer_BG observer = null;
		enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			observer = (Interface_Observer_BG) enumeration.nextElement();
			observer.msgBGPowerOff();
		}
	}
	
	public Enumeration observers()
	{
		// The clone is shallow: only the list is copied, and the observer objects themselves are
		// shared.
		return ((Vector)observers.clone()).elements();
	}
	
	
}
