package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static com.brivaza.android.sdk.am.bluetooth.lpcbt.AmKit.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.brivaza.android.sdk.am.data.DatabaseHelper;
import com.brivaza.android.sdk.ble.manager.FirmwareData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.StandInServer;

/** The AM3S's jobs, each from the control that the key exchange registers, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Am3sJobsTest {
	private static final String USER = "runner@example.org";
	private final Context context = RuntimeEnvironment.getApplication();
	private final AmKit kit = new AmKit(context);
	private AM3SControl am3s;
	private String status;

	/** The app's start: the control found after the key exchange, its observer, then connect to the cloud. */
	@Before
	public void connect() throws Exception {
		StandInServer.start();
		AmKit.signIn(context, USER);
		am3s = (AM3SControl) kit.identify(true);
		am3s.addObserver(kit.observer(BrivazaAM3SObserver.class));
		am3s.connect(context, USER, "uuid", "regcode");
		status = kit.next("msgUserStatus");
	}

	/** Behind the licence: the step a granted authorization takes. */
	private void authorized() {
		AM3SControl.markAuthenticated(am3s, true);
	}

	@Test
	public void connectIsRefusedByTheCloudAndTheClockIsSetBehindIt() throws Exception {
		assertEquals(String.valueOf(CloudService.REFUSED), status);
		am3s.queryAMState();
		authorized();
		am3s.syncTime();
		kit.assertClockSet();
	}

	@Test
	public void userProfileWithBmrUserIdAndRandomCode() throws Exception {
		authorized();
		am3s.setUserInfo(30, 170, 70.5f, 1, 0, 10000, 2);
		assertEquals("true", kit.next("msgSetUserInfo"));
		assertArrayEquals(bytes(30, 76, 170, 1, 5, 70, 0, 0x27, 0x10, 0x13, 0x88, 0x09, 0xC4), kit.command(0xA5));
		assertArrayEquals(bytes(1762 >> 8, 1762 & 0xFF), kit.command(0xB7));
		am3s.checkUserInfo();
		assertEquals("{\"userInfo\":[{\"age\":\"30\",\"height\":\"170\",\"gender\":\"1\",\"weight\":\"70.5\",\"unit\":\"0\","
				+ "\"target\":\"10000\"}]}", kit.next("msgUserinfo"));
		am3s.sendRandom();
		assertEquals("true", kit.next("msgRandom"));
		int code = 0;
		for (byte digit : kit.device.shown) {
			code = code * 10 + digit;
		}
		am3s.setUser(code + 1, 7);
		assertEquals("false", kit.next("msgSetUserId"));
		am3s.setUser(code, 7);
		assertEquals("true", kit.next("msgSetUserId"));
		am3s.queryUserID();
		assertEquals("7", kit.next("msgUserId"));
	}

	@Test
	public void alarmsAndActivityReminder() throws Exception {
		authorized();
		am3s.setAlarmClock(4, 6, 45, false, new int[] { 0, 1, 1, 1, 1, 1, 0 }, true);
		assertEquals("true", kit.next("msgSetAlarmClock"));
		am3s.getAlarmClockNum();
		assertEquals("[4]", kit.next("msgAlarmId"));
		am3s.checkAlarmClock(4);
		assertEquals("{\"alarmInfo\":[{\"id\":\"4\",\"hour\":\"6\",\"min\":\"45\",\"isRepeat\":\"false\",\"week\":\"0111110\","
				+ "\"isOpen\":\"true\"}]}", kit.next("msgAlarmInfo"));
		am3s.deleteAlarmClock(4);
		assertEquals("true", kit.next("msgDeleteAlarmClock"));
		am3s.setActivityRemind(2, 0, false);
		assertEquals("true", kit.next("msgSetRemind"));
		am3s.getActivityRemind();
		assertEquals("{\"alarmInfo\":[{\"hour\":\"2\",\"min\":\"0\",\"isOpen\":\"false\"}]}", kit.next("msgRemindInfo"));
	}

	@Test
	public void stateRealTimeFlightModeAndReset() throws Exception {
		authorized();
		kit.device.state = 3;
		kit.device.battery = 9;
		kit.device.steps = 4321;
		kit.device.calorie = 65;
		kit.device.userId = 99;
		am3s.queryAMState();
		assertEquals("{\"stateInfo\":[{\"state\":\"3\",\"battery\":\"90\"}]}", kit.next("msgStateInfo"));
		am3s.syncRealData();
		assertEquals("{\"realData\":[{\"steps\":\"4321\",\"calorie\":\"65\"}]}", kit.next("msgRealData"));
		am3s.setFlyMode();
		assertEquals("true", kit.next("msgMode"));
		am3s.reset(0);
		assertEquals("true", kit.next("msgReset"));
		assertEquals(0, kit.device.userId);
	}

	@Test
	public void everyActivityRecordIsReportedStoredAndUploaded() throws Exception {
		authorized();
		kit.device.activityRecords.add(bytes(26, 12, 18, 9, 0, 0, 7, 30, 0, 40, 0, 4, 0, 0));
		kit.device.activityRecords.add(bytes(26, 12, 18, 9, 0, 0, 7, 40, 0, 90, 0, 9, 0, 0));
		am3s.syncActivityData();
		assertEquals("{\"ActivityData\":[{\"time\":\"2026-12-18 07:25\",\"steps\":\"40\",\"calorie\":\"4\"}]}",
				kit.next("msgActivityData"));
		assertEquals("{\"ActivityData\":[{\"time\":\"2026-12-18 07:35\",\"steps\":\"90\",\"calorie\":\"9\"}]}",
				kit.next("msgActivityData"));
		String uploads = AmKit.uploaded("OpenApiActivity", "\"sumSteps\":90");
		assertTrue(uploads, uploads.contains("\"sumSteps\":40") && uploads.contains("\"steps\":50"));
	}

	@Test
	public void everySleepRecordIsReportedStoredAndUploaded() throws Exception {
		authorized();
		kit.device.sleepRecords.add(bytes(26, 12, 18, 1, 0, 0, 0, 0, 2, 2, 0));
		am3s.syncSleepData();
		assertEquals("{\"SleepData\":[{\"time\":\"2026-12-18 00:55\",\"grade\":\"2\"},{\"time\":\"2026-12-18 01:00\",\"grade\":\"2\"},"
				+ "{\"time\":\"2026-12-18 01:05\",\"grade\":\"0\"}]}", kit.next("msgSleepData"));
		String uploads = AmKit.uploaded("OpenApiSleep", "\"deepSleep\":2");
		assertTrue(uploads, uploads.contains("\"awakenTimes\":1"));
	}

	@Test
	public void hourModeStageReportAndTime() throws Exception {
		authorized();
		am3s.setHour(12);
		assertEquals("true", kit.next("msgSetHour"));
		am3s.queryhour();
		kit.command(0x01);
		assertEquals(12, kit.device.hourMode);
		kit.device.stageRecords = bytes(1, 26, 12, 17, 9, 5, 0, 30, 0x0B, 0xB8, 2, 25, 0, 150, 0, 0, 0,
				2, 26, 12, 17, 23, 0, 0x01, 0xE0, 0x03, 0x84, 0, 0, 1, 0, 0, 0, 0);
		am3s.syncStageReportData();
		assertEquals("{\"stageWorkOutData\":[{\"id\":\"1\",\"overTime\":\"2026-12-17 9:5\",\"useTime\":\"30\",\"steps\":\"3000\","
				+ "\"distance\":\"2.25\",\"calorie\":\"150\"}],\"stageSleepData\":[{\"id\":\"2\",\"overTime\":\"2026-12-17 23:0\","
				+ "\"useTime\":\"480\",\"sleepEfficiency\":\"90.0\",\"isDelayFifty\":\"1\"}]}", kit.next("msgStageReportData"));
		Cursor stored = new DatabaseHelper(context).query("TB_AM_ActivitySummary", null, null);
		assertTrue(stored.moveToFirst());
		assertEquals(3000, stored.getInt(stored.getColumnIndex("Steps")));
		assertEquals(USER, stored.getString(stored.getColumnIndex("iHealthID")));
		am3s.syncTime();
		kit.command(0xA4);
	}

	@Test
	public void firmwareUpdateSendsThePacketTheDeviceAsksFor() throws Exception {
		kit.device.otaInfo[0] = 0x56;
		kit.device.otaInfo[1] = 0x78;
		FirmwareData firmware = new FirmwareData();
		firmware.setItems(Arrays.asList(bytes(0x0A, 0x0B)));
		am3s.setData(firmware, Arrays.asList(bytes(1, 2, 3, 4)));
		am3s.setInformation(new ArrayList<>(Arrays.asList((byte) 0, (byte) 0, (byte) 9)));
		am3s.queryInformation();
		assertArrayEquals(bytes(0x56, 0x78, 9), kit.command(0xD2));
		assertArrayEquals(bytes(0, 0, 0x0A, 0x0B, 1, 2, 3, 4), kit.command(0xD3));
		am3s.stopUpdate();
		assertArrayEquals(new byte[4], kit.command(0xD6));
	}
}
