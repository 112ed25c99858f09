/*
 * Calls uploadDatas on the protocol's control object, off the caller's thread.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class UploadThread extends Thread
{
	final LpcbtProtocol control;
	
	UploadThread(LpcbtProtocol control)
	{
		this.control = control;
	}

	@Override
	public final void run()
	{
		control.control.uploadDatas();
	}
}
