package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the device stand-ins' base: Robolectric's BluetoothDevice shadow that also keeps the RFCOMM socket
 * that the SDK opens to a device (createRfcommSocketToServiceRecord, or createRfcommSocket(channel) through
 * reflection), so that DeviceStandIn can feed its stream and read what the SDK writes. Tests that use sockets:
 * {@code @Config(shadows = ShadowSppDevice.class)}.
 */
@Implements(BluetoothDevice.class)
public class ShadowSppDevice extends ShadowBluetoothDevice {

    private static final Map<String, BluetoothSocket> SOCKETS = new ConcurrentHashMap<>();
    private static final Map<String, DeviceStandIn> STAND_INS = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return opened(super.createRfcommSocketToServiceRecord(uuid));
    }

    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
        return opened(Shadow.newInstanceOf(BluetoothSocket.class));
    }

    static BluetoothSocket socketOf(BluetoothDevice device) {
        return SOCKETS.get(device.getAddress());
    }

    static void attach(DeviceStandIn standIn) {
        SOCKETS.remove(standIn.device.getAddress());
        STAND_INS.put(standIn.device.getAddress(), standIn);
    }

    private BluetoothSocket opened(BluetoothSocket socket) {
        String address = realDevice.getAddress();
        ReflectionHelpers.setField(socket, "mDevice", realDevice);
        SOCKETS.put(address, socket);
        DeviceStandIn standIn = STAND_INS.get(address);
        if (standIn != null) {
            standIn.startReader(socket);
        }
        return socket;
    }
}
