package com.brivaza.android.sdk.hs.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;

import com.brivaza.android.sdk.hs.data.HsResultDao;
import com.brivaza.android.sdk.hs.data.HsResultRecord;
import com.brivaza.android.sdk.hs.data.SyncUploader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.DeviceStandIn;
import standin.StandInServer;

/** The rules the scale jobs rest on: HS3 records (packed date, BCD weight), the link's routing and the results' upload. */
@RunWith(RobolectricTestRunner.class)
public class ScaleRulesTest {

    static int[] record(int year, int month, int day, int hour12, int pm, int minute, int second) {
        return new int[] { (year - 2000) << 2 | month >> 2, (month & 3) << 6 | day << 1 | pm,
                hour12 << 4 | minute >> 2, (minute & 3) << 6 | second };
    }

    static String decode(int[] date, int bcdHigh, int bcdLow) throws Exception {
        byte[] data = { (byte) date[0], (byte) date[1], (byte) date[2], (byte) date[3], (byte) bcdHigh,
                (byte) bcdLow, 0 };
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        HS3Control control = new HS3Control(RuntimeEnvironment.getApplication(),
                new BluetoothTransport(device, device.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID())));
        return new JSONObject(control.changeHS3ByteArray2Json("onLineData", data, true))
                .getJSONArray("onLineData").getJSONObject(0).toString();
    }

    @Test
    public void hs3RecordsGiveDateWithPmHourAndBcdWeight() throws Exception {
        String afternoon = decode(record(2024, 11, 5, 3, 1, 7, 9), 0x12, 0x34);
        assertTrue(afternoon, afternoon.contains("2024-11-05 15:07:09"));
        assertTrue(afternoon, afternoon.contains("\"123.4\""));
        assertTrue(decode(record(2024, 1, 31, 0, 1, 30, 0), 0x07, 0x25).contains("2024-01-31 12:30:00"));
        assertTrue(decode(record(2024, 1, 31, 0, 0, 30, 0), 0x00, 0x05).contains("00:30:00\",\"weightResult\":\"0.5"));
    }

    @Test
    public void linkSendsAcknowledgementsToTheWaitingCommandAndTheRestToTheControl() {
        assertTrue(BluetoothTransport.isReply(new byte[] { (byte) 0xA0, 3, (byte) 0xA6, (byte) 0xFF, 5, 0 }));
        assertFalse(BluetoothTransport.isReply(new byte[] { (byte) 0xA0, 3, (byte) 0xA6, 0x32, 5, 0 }));
        assertTrue(BluetoothTransport.isReply(new byte[] { (byte) 0xA0, 3, (byte) 0xA0, 2, (byte) 0xA9, 0 }));
        assertFalse(BluetoothTransport.isReply(new byte[] { (byte) 0xA0, 5, (byte) 0xA0, 2, (byte) 0xA9, (byte) 0xE0, 2, 0 }));
    }

    @Test
    public void hs4sLinkDeliversEveryFrameOfOneRead() {
        java.util.List<byte[]> frames = new java.util.ArrayList<>();
        FrameParser parser = new FrameParser();
        parser.setListener(frames::add);
        byte[] live = { (byte) 0xA0, 6, 0, 1, (byte) 0xA6, 0x35, 2, (byte) 0xBD, 0 };
        byte[] read = new byte[3 * live.length];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(live, 0, read, i * live.length, live.length);
        }
        parser.feed(read, read.length);
        assertEquals(3, frames.size());
    }

    static void store(Context context, String dataId) {
        HsResultRecord record = new HsResultRecord();
        record.setDataId(dataId);
        record.setUserId("sync@example.org");
        new HsResultDao(context).insert("TB_HSResult", record);
    }

    static String stored(Context context) {
        Cursor rows = new HsResultDao(context).query("TB_HSResult", new String[] { "PhoneDataID" }, "iHealthID = ?",
                new String[] { "sync@example.org" });
        StringBuilder ids = new StringBuilder();
        while (rows.moveToNext()) {
            ids.append(rows.getString(0)).append(' ');
        }
        rows.close();
        return ids.toString().trim();
    }

    @Test
    public void uploadDeletesTheResultsItSentAndKeepsOneStoredMeanwhile() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        store(context, "sent");
        CloudService.duringUpload = () -> store(context, "later");
        new SyncUploader(context, "sync@example.org").upload();
        assertTrue(DeviceStandIn.await(() -> !stored(context).contains("sent"), 5000));
        assertEquals("later", stored(context));
    }
}
