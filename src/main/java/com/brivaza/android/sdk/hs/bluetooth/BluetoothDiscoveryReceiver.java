/*
 * Receives Bluetooth discovery broadcasts and collects already-paired devices into the manager's
 * device list. Only ACTION_FOUND changes state: the found device is added to manager.devices when
 * its bond state says it is bonded. The started and finished actions only read the debug flag.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//广播接收
final class BluetoothDiscoveryReceiver extends BroadcastReceiver
{

	final HSCommManager manager;

	BluetoothDiscoveryReceiver( final HSCommManager commManager )
	{
		super( );
		manager = commManager;
	}

	@Override
	public final void onReceive( final Context context, final Intent intent )
	{
		final String action = intent.getAction( );
		if ( action.equals( "android.bluetooth.adapter.action.DISCOVERY_STARTED" ) )
		{
			final boolean debug = manager.debugEnabled;
		}
		if ( BluetoothDevice.ACTION_FOUND.equals( action ) )
		{
			// The found device arrives as the EXTRA_DEVICE parcelable of the ACTION_FOUND intent.
			final BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
			if ( manager.debugEnabled )
			{
				final StringBuilder sb = new StringBuilder( );
				sb.append( "find device:" ).append( device.getName( ) ).append( "--" ).append( device.getAddress( ) );
			}
			// 12 is BluetoothDevice.BOND_BONDED, so a device that is not paired, or is still
			// pairing, is found but not added.
			if ( device.getBondState( ) == 12 )
			{
				final boolean debug = manager.debugEnabled;
				manager.devices.add( device );
			}
			else
			{
				final boolean debug = manager.debugEnabled;
			}
		}
		if ( action.equals( "android.bluetooth.adapter.action.DISCOVERY_FINISHED" ) )
		{
			final boolean debug = manager.debugEnabled;
		}
	}
}
