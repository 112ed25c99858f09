package com.brivaza.android.sdk.bp.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.bp.bluetooth.BPBluetoothReaderThread;
import com.brivaza.android.sdk.bp.observer_bp.ByteDataObserver;
import com.brivaza.android.sdk.bp.observer_bp.Interface_Observer_BP;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import standin.DeviceStandIn;

/** The rules every blood pressure job rests on: reply frames, pressure conversion, results, offline records. */
@RunWith(RobolectricTestRunner.class)
public class BpFrameRulesTest {

    @Test
    public void replyFrameGivesItsPayloadOnlyWithLengthAndChecksumRight() {
        DeviceProtocol protocol = new DeviceProtocol(null);
        byte[] battery = { (byte) 0xA0, 5, 0, 7, (byte) 0xA1, 0x20, 55, (byte) (7 + 0xA1 + 0x20 + 55) };
        protocol.parseFrame(battery, battery.length);
        assertArrayEquals(new byte[] { (byte) 0xA1, 0x20, 55 }, protocol.response);
        assertEquals(7, protocol.status);
        battery[6] = 56;
        protocol.parseFrame(battery, battery.length);
        assertNull(protocol.response);
    }

    @Test
    public void theBluetoothReaderHandsOnWholeFramesHoweverTheReadsCutThem() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:05");
        shadowOf(device).setName("BP5 monitor");
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        BPBluetoothReaderThread reader = new BPBluetoothReaderThread(RuntimeEnvironment.getApplication(), device, socket);
        final List<byte[]> frames = new Vector<byte[]>();
        reader.dataSubject.observers.add((ByteDataObserver) frames::add);
        reader.setDaemon(true);
        reader.start();
        byte[] battery = { (byte) 0xA0, 5, 0, 7, (byte) 0xA1, 0x20, 55, (byte) (7 + 0xA1 + 0x20 + 55) };
        OutputStream monitor = shadowOf(socket).getInputStreamFeeder();
        monitor.write(battery, 0, 3); // split across two reads, then two frames in one read
        monitor.flush();
        Thread.sleep(300);
        monitor.write(battery, 3, battery.length - 3);
        monitor.write(battery);
        monitor.flush();
        assertTrue(DeviceStandIn.await(() -> frames.size() >= 2, 3000));
        assertArrayEquals(battery, frames.get(0));
        assertArrayEquals(battery, frames.get(1));
        socket.close();
    }

    @Test
    public void pressureIsScaledFromTwelveBitsAndResultGoesOutRaw() {
        BpDeviceController controller = new BpDeviceController(null);
        final List<String> events = new ArrayList<String>();
        controller.controlSubject.attach(new Interface_Observer_BP() {
            public void msgError(int code) { events.add("error " + code); }
            public void msgInden() { }
            public void msgPressure(int pressure) { events.add("pressure " + pressure); }
            public void msgAngle(int angle) { }
            public void msgMeasure(int pressure, int[] wave, boolean beat) { events.add("measure " + pressure + " " + beat); }
            public void msgResult(int[] data) { events.add("result " + data[0] + "/" + data[1] + "/" + data[2]); }
            public void msgUserStatus(int value) { }
            public void msgBattery(int value) { }
            public void msgPowerOff() { }
            public void msgZeroIng() { }
            public void msgZeroOver() { }
        });
        controller.Analysis(new byte[] { (byte) 0xA1, 0x3E, 0x08, 0x00 }); // 2048 -> (2048*300+150)/4096
        controller.Analysis(new byte[] { (byte) 0xA1, 0x3D, 0x0F, (byte) 0xFF });
        controller.Analysis(new byte[] { (byte) 0xA1, 0x38, 5 });
        assertEquals("[pressure 150, measure 299 true, error 5]", events.toString());
    }

    @Test
    public void offlineRecordAddsDiastolicToTheStoredDifference() throws Exception {
        byte[] record = { (byte) (25 | 0x80), 3, 14, 9, 30, 40, 80, 72 };
        JSONObject entry = new JSONObject(BpDeviceController.changeBpofflineByteArray2Json("bplinedata", record))
                .getJSONArray("bplinedata").getJSONObject(0);
        assertEquals(120, entry.getInt("sys"));
        assertEquals(80, entry.getInt("dia"));
        assertEquals(72, entry.getInt("pulse"));
        assertEquals(128, entry.getInt("AHR"));
    }
}
