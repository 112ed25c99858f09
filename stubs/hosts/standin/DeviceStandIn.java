package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.brivaza.android.sdk.ble.manager.LPCBT43Service;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the device stand-ins (one per device family, in package standin): a plain stand-in for a health device
 * that the SDK finds and talks to over Robolectric's Bluetooth shadows. It is found by classic discovery
 * (discover(), bonded with bond()) or by a BLE scan (advertise()); over GATT (service()/value()) it answers
 * discovery and reads from the values it was given, gets what the SDK writes in onWrite() and sends with
 * notify(); over an RFCOMM socket (tests with {@code @Config(shadows = ShadowSppDevice.class)}) it gets what the
 * SDK writes in onReceive() and sends with send(). Everything the SDK writes is also kept in written().
 * Callbacks to the SDK run on the main looper: tests wait with await().
 */
public class DeviceStandIn {

    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    protected final Handler main = new Handler(Looper.getMainLooper());
    private final Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
    private final List<byte[]> written = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdkCallback;
    private BluetoothSocket socket;

    public DeviceStandIn(String mac, String name) {
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onGatt);
        ShadowSppDevice.attach(this);
    }

    /** The phone's Bluetooth adapter, switched on. */
    public static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        return adapter;
    }

    /** The framework's part for an app on BLE: the phone has BLE, and binding LPCBT43Service gives this one. */
    public static LPCBT43Service bleService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LPCBT43Service service = Robolectric.setupService(LPCBT43Service.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LPCBT43Service.class),
                service.onBind(null));
        return service;
    }

    /** Paired with the phone: bonded, and among the adapter's bonded devices. */
    public DeviceStandIn bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter().getBondedDevices());
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        return this;
    }

    /** Found by the classic discovery: the ACTION_FOUND broadcast. */
    public void discover() {
        discover(device);
    }

    /** The ACTION_FOUND broadcast for a device that the classic discovery finds. */
    public static void discover(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, device.getName()));
    }

    /** Found by a BLE scan: each LeScanCallback running gets the advertisement. */
    public void advertise(int rssi, byte[] scanRecord) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, scanRecord);
        }
    }

    /** Adds a GATT service whose characteristics can be read, written and notified (with a CCCD). */
    public DeviceStandIn service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        services.put(uuid, service);
        return this;
    }

    /** A 16-bit Bluetooth SIG id (e.g. "180a") in base-UUID form. */
    protected static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    /** The identity that the SDK reads over GATT: each characteristic (16-bit id) its text, the serial 2A25 the address. */
    protected void identity(String[] characteristics, String... values) {
        for (int i = 0; i < values.length; i++) {
            value(uuid(characteristics[i]), values[i].getBytes());
        }
        byte[] serial = new byte[6];
        String[] parts = device.getAddress().split(":");
        for (int i = 0; i < serial.length; i++) {
            serial[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        value(uuid("2a25"), serial);
    }

    /** Sets the value that a read of the characteristic gives. */
    public DeviceStandIn value(UUID characteristic, byte[] value) {
        find(characteristic).setValue(value);
        return this;
    }

    /** Sends a notification of the characteristic with the value. */
    public void notify(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = find(characteristic);
        main.post(() -> { // each notification with its own value, as the phone delivers it
            c.setValue(value);
            sdkCallback.onCharacteristicChanged(gatt, c, value.clone());
        });
    }

    /** The link drops: the SDK's GATT callback hears of the disconnection. */
    public void disconnect() {
        main.post(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()));
    }

    /** Sends bytes to the SDK over the RFCOMM socket that it opened. */
    public void send(byte[] bytes) throws IOException {
        OutputStream feeder = shadowOf(socket()).getInputStreamFeeder();
        feeder.write(bytes);
        feeder.flush();
    }

    /** What the SDK wrote, each GATT write or socket read on its own, in order. */
    public synchronized List<byte[]> written() {
        return new ArrayList<>(written);
    }

    /** A GATT write of the SDK (runs on the main looper); the family's stand-in answers it. */
    protected void onWrite(UUID characteristic, byte[] value) {
    }

    /** Bytes that the SDK wrote to the socket (runs on the stand-in's reader thread). */
    protected void onReceive(byte[] bytes) {
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService service : services.values()) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        throw new IllegalArgumentException("no characteristic " + uuid);
    }

    private synchronized void keep(byte[] bytes) {
        written.add(bytes);
    }

    /** connectGatt on this device: the services become discoverable and the connection is reported. */
    private void onGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        sdkCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Forwarder());
        for (BluetoothGattService service : services.values()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private synchronized BluetoothSocket socket() {
        socket = ShadowSppDevice.socketOf(device);
        long end = System.currentTimeMillis() + 5000;
        while (socket == null && System.currentTimeMillis() < end) {
            socket = ShadowSppDevice.socketOf(device);
            if (socket == null) {
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (socket == null) {
            throw new IllegalStateException("the SDK opened no socket to " + device.getAddress());
        }
        return socket;
    }

    /** Reads what the SDK writes to the socket, from the moment it opens it. */
    void startReader(BluetoothSocket opened) {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            InputStream sink = shadowOf(opened).getOutputStreamSink();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    int n = sink.read(buffer);
                    if (n < 0) {
                        return;
                    }
                    byte[] bytes = Arrays.copyOf(buffer, n);
                    keep(bytes);
                    onReceive(bytes);
                } catch (IOException e) {
                    // the SDK's writing thread ended; a later write comes from another one
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }, "stand-in " + device.getAddress());
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Hands every callback on to the SDK's, later on the main looper as Android delivers them (never inside the
     * SDK's own call), and the SDK's writes to onWrite().
     */
    private final class Forwarder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> sdkCallback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (!shadowOf(g).isConnected()) {
                return; // as on a phone: a dropped link answers nothing
            }
            main.post(() -> sdkCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (!shadowOf(g).isConnected()) {
                return; // as on a phone: a dropped link answers nothing
            }
            main.post(() -> sdkCallback.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (!shadowOf(g).isConnected()) {
                return; // as on a phone: a dropped link answers nothing
            }
            byte[] value = c.getValue().clone();
            keep(value);
            main.post(() -> {
                onWrite(c.getUuid(), value);
                sdkCallback.onCharacteristicWrite(g, c, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (!shadowOf(g).isConnected()) {
                return; // as on a phone: a dropped link answers nothing
            }
            main.post(() -> sdkCallback.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            if (!shadowOf(g).isConnected()) {
                return; // as on a phone: a dropped link answers nothing
            }
            main.post(() -> sdkCallback.onDescriptorRead(g, d, status, value));
        }
    }
}
