package com.brivaza.android.sdk.po.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.brivaza.android.sdk.common.Config;
import com.o12s.musiccare.models.PO3Data;
import com.o12s.musiccare.models.PO3Values;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.StandInServer;

/** The rules the PO3's readings rest on: the app reads their JSON, and the first sync of a device uploads its rows. */
@RunWith(RobolectricTestRunner.class)
public class PoDataTest {

    @Test
    public void theAppReadsAReading() throws Exception {
        PO3Data data = new ObjectMapper().readValue(DataFormatter.format(new byte[] { 97, (byte) 180, 5, 0 }),
                PO3Data.class);
        PO3Values values = data.getData().get(0);
        assertEquals(97, values.getBloodOxygen());
        assertEquals(180, values.getPulseRate());
        assertEquals(5, values.getPulseStrength());
    }

    @Test
    public void firstSyncUploadsTheDeviceRowsAndKeepsThemWhenTheCloudFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PoRecord record = new PoRecord();
        record.setResult(96);
        record.setMechineDeviceId("004D3218102A");
        record.setIHealthId("first@example.com");
        new PoDatabaseHelper(context).insert("TB_PO", record);
        String host = Config.defaultHost;
        Config.defaultHost = "http://127.0.0.1:9";
        try {
            assertFalse(DataFormatter.syncDeviceData(context, "004D3218102A"));
        } finally {
            Config.defaultHost = host;
        }
        StandInServer.start();
        assertTrue(DataFormatter.syncDeviceData(context, "004D3218102A"));
    }

    @Test
    public void syncDeletesTheRowsItSentAndKeepsAReadingStoredMeanwhile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        store(context, "1700000000");
        StandInServer.start();
        CloudService.duringUpload = () -> store(context, "1700000001");
        assertFalse(DataFormatter.syncDeviceData(context, "004D3218102A"));
        PoDatabaseHelper helper = new PoDatabaseHelper(context);
        Cursor left = helper.database.rawQuery("SELECT PhoneDataID FROM TB_PO", null);
        assertTrue(left.moveToFirst());
        assertEquals("1700000001", left.getString(0));
        assertEquals(1, left.getCount());
        left.close();
        helper.close();
    }

    static void store(Context context, String dataId) {
        PoRecord record = new PoRecord();
        record.setPhoneDataId(dataId);
        record.setMechineDeviceId("004D3218102A");
        record.setIHealthId("first@example.com");
        PoDatabaseHelper helper = new PoDatabaseHelper(context);
        helper.insert("TB_PO", record);
        helper.close();
    }
}
