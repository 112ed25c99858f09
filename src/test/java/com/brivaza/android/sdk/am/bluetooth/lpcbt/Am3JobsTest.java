package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static com.brivaza.android.sdk.am.bluetooth.lpcbt.AmKit.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

/** The AM3's jobs, each from the control that the key exchange registers, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Am3JobsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AmKit kit = new AmKit(context);
	private AM3Control am3;
	private String status;

	/** The app's start: the control found after the key exchange, its observer, then connect to the cloud. */
	@Before
	public void connect() throws Exception {
		StandInServer.start();
		AmKit.signIn(context, "walker@example.org");
		am3 = (AM3Control) kit.identify(false);
		am3.addObserver(kit.observer(BrivazaAM3Observer.class));
		am3.connect(context, "walker@example.org", "client", "secret");
		status = kit.next("msgUserStatus");
	}

	/** Behind the licence: the step a granted authorization takes. */
	private void authorized() {
		AM3Control.markIdentified(am3, true);
	}

	@Test
	public void connectIsRefusedByTheCloudAndTheClockIsSetBehindIt() throws Exception {
		assertEquals(String.valueOf(CloudService.REFUSED), status);
		am3.queryAMState();
		authorized();
		am3.sendCurrentTime();
		kit.assertClockSet();
	}

	@Test
	public void userProfileWithBmrAndUserId() throws Exception {
		authorized();
		am3.setUserInfo(30, 170, 70.5f, 1, 0, 10000, 2);
		assertEquals("true", kit.next("msgSetUserInfo"));
		assertArrayEquals(bytes(30, 76, 170, 1, 70, 5, 0, 0x27, 0x10, 0x13, 0x88, 0x09, 0xC4), kit.command(0xA5));
		assertArrayEquals(bytes(1762 >> 8, 1762 & 0xFF), kit.command(0xB7));
		am3.getUserInfo();
		assertEquals("{\"userInfo\":[{\"age\":\"30\",\"height\":\"170\",\"gender\":\"1\",\"weight\":\"70.5\",\"unit\":\"0\","
				+ "\"target\":\"10000\"}]}", kit.next("msgUserinfo"));
		am3.setUser(305419896);
		assertEquals("true", kit.next("msgSetUserId"));
		am3.getUserID();
		assertEquals("305419896", kit.next("msgUserId"));
	}

	@Test
	public void alarmsAndActivityReminder() throws Exception {
		authorized();
		am3.setAlarmClock(2, 7, 30, true, new int[] { 1, 0, 1, 0, 1, 0, 1 }, true);
		assertEquals("true", kit.next("msgSetAlarmClock"));
		am3.getAlarmClockNum();
		assertEquals("[2]", kit.next("msgAlarmId"));
		am3.checkAlarmClock(2);
		assertEquals("{\"alarmInfo\":[{\"id\":\"2\",\"hour\":\"7\",\"min\":\"30\",\"isRepeat\":\"true\",\"week\":\"1010101\","
				+ "\"isOpen\":\"true\"}]}", kit.next("msgAlarmInfo"));
		am3.deleteAlarmClock(2);
		assertEquals("true", kit.next("msgDeleteAlarmClock"));
		am3.getAlarmClockNum();
		assertEquals("[]", kit.next("msgAlarmId"));
		am3.setActivityRemind(1, 30, true);
		assertEquals("true", kit.next("msgSetRemind"));
		am3.getActivityRemind();
		assertEquals("{\"alarmInfo\":[{\"hour\":\"1\",\"min\":\"30\",\"isOpen\":\"true\"}]}", kit.next("msgRemindInfo"));
	}

	@Test
	public void stateRealTimeFlightModeAndReset() throws Exception {
		authorized();
		kit.device.state = 2;
		kit.device.battery = 7;
		kit.device.steps = 1234;
		kit.device.calorie = 56;
		kit.device.userId = 99;
		am3.queryAMState();
		assertEquals("{\"stateInfo\":[{\"state\":\"2\",\"battery\":\"70\"}]}", kit.next("msgStateInfo"));
		am3.syncRealData();
		assertEquals("{\"realData\":[{\"steps\":\"1234\",\"calorie\":\"56\"}]}", kit.next("msgRealData"));
		am3.setFlyMode();
		assertEquals("true", kit.next("msgSetMode"));
		am3.reset(0);
		assertEquals("true", kit.next("msgReset"));
		assertEquals(0, kit.device.userId);
	}

	@Test
	public void everyActivityRecordIsReportedStoredAndUploaded() throws Exception {
		authorized();
		kit.device.activityRecords.add(bytes(26, 12, 17, 5, 0, 0, 10, 7, 0, 100, 0, 10, 0, 0, 0, 250, 0, 22, 0, 0));
		kit.device.activityRecords.add(bytes(26, 12, 17, 5, 0, 0, 10, 17, 1, 44, 0, 30, 0, 0));
		am3.syncActivityData();
		assertEquals("{\"ActivityData\":[{\"time\":\"2026-12-17 10:00\",\"steps\":\"100\",\"calorie\":\"10\"},"
				+ "{\"time\":\"2026-12-17 10:05\",\"steps\":\"250\",\"calorie\":\"22\"}]}", kit.next("msgActivityData"));
		assertEquals("{\"ActivityData\":[{\"time\":\"2026-12-17 10:10\",\"steps\":\"300\",\"calorie\":\"30\"}]}",
				kit.next("msgActivityData"));
		String uploads = AmKit.uploaded("OpenApiActivity", "\"sumSteps\":300");
		assertTrue(uploads, uploads.contains("\"sumSteps\":100") && uploads.contains("\"sumSteps\":250"));
		assertEquals(0xAE, kit.device.commands.get(kit.device.commands.size() - 1)[1] & 0xFF);
	}

	@Test
	public void everySleepRecordIsReportedStoredAndUploaded() throws Exception {
		authorized();
		kit.device.sleepRecords.add(bytes(26, 12, 17, 23, 2, 0, 0, 0, 0, 1, 2, 2, 1, 0, 1));
		am3.syncSleepData();
		assertEquals("{\"SleepData\":[{\"time\":\"2026-12-17 22:55\",\"grade\":\"0\"},{\"time\":\"2026-12-17 23:00\",\"grade\":\"1\"},"
				+ "{\"time\":\"2026-12-17 23:05\",\"grade\":\"2\"},{\"time\":\"2026-12-17 23:10\",\"grade\":\"2\"},"
				+ "{\"time\":\"2026-12-17 23:15\",\"grade\":\"1\"},{\"time\":\"2026-12-17 23:20\",\"grade\":\"0\"},"
				+ "{\"time\":\"2026-12-17 23:25\",\"grade\":\"1\"}]}", kit.next("msgSleepData"));
		String uploads = AmKit.uploaded("OpenApiSleep", "\"deepSleep\":2");
		assertTrue(uploads, uploads.contains("\"sleepLevel\":2"));
		assertEquals(0xB2, kit.device.commands.get(kit.device.commands.size() - 1)[1] & 0xFF);
	}

	@Test
	public void firmwareUpdateSendsThePacketTheDeviceAsksFor() throws Exception {
		kit.device.otaInfo[0] = 0x12;
		kit.device.otaInfo[1] = 0x34;
		FirmwareData firmware = new FirmwareData();
		firmware.setItems(Arrays.asList(bytes(0x0A, 0x0B)));
		am3.setData(firmware, Arrays.asList(bytes(1, 2, 3, 4)));
		am3.setInformation(new ArrayList<>(Arrays.asList((byte) 0, (byte) 0, (byte) 7, (byte) 8)));
		am3.queryInformation();
		assertArrayEquals(bytes(0x12, 0x34, 7, 8), kit.command(0xD2));
		assertArrayEquals(bytes(0, 0, 0x0A, 0x0B, 1, 2, 3, 4), kit.command(0xD3));
		am3.stopUpdate();
		assertArrayEquals(new byte[4], kit.command(0xD6));
	}
}
