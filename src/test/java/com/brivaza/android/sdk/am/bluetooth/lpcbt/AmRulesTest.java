package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import static com.brivaza.android.sdk.am.bluetooth.lpcbt.AmKit.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;

import com.brivaza.android.sdk.am.data.DatabaseHelper;
import com.brivaza.android.sdk.am.parser.ActivityDataParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.StandInServer;

/** The rules the AM jobs rest on: record parsing (slot times, running deltas, sleep sessions), BMR, stages. */
@RunWith(RobolectricTestRunner.class)
public class AmRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private List<String> column(String table, String column) {
		Cursor cursor = new DatabaseHelper(context).query(table, null, null);
		List<String> values = new ArrayList<>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndex(column)));
		}
		cursor.close();
		return values;
	}

	@Test
	public void activitySlotsTakeDeltasFromTheLastSlotOfTheSameDayWithinFifteenMinutes() throws Exception {
		String first = ActivityDataParser.parseActivityData(context, "u", 0, "MAC1",
				bytes(26, 12, 17, 0, 0, 0, 10, 7, 0, 100, 0, 10, 0, 0, 0, 250, 0, 22, 0, 0));
		assertEquals("2026-12-17 10:05", new JSONObject(first).getJSONArray("ActivityData").getJSONObject(1).getString("time"));
		ActivityDataParser.parseActivityData(context, "u", 0, "MAC1", bytes(26, 12, 17, 0, 0, 0, 10, 17, 1, 44, 0, 30, 0, 0));
		ActivityDataParser.parseActivityData(context, "u", 0, "MAC1", bytes(26, 12, 17, 0, 0, 0, 11, 3, 1, 144, 0, 40, 0, 0));
		ActivityDataParser.parseActivityData(context, "u", 0, "MAC1", bytes(26, 12, 18, 0, 0, 0, 0, 2, 0, 5, 0, 1, 0, 0));
		assertEquals(List.of("0", "150", "50", "0", "0"), column("TB_AM_Activity", "Steps"));
		assertEquals(List.of("0", "12", "8", "0", "0"), column("TB_AM_Activity", "Calorie"));
		assertEquals("2026-12-18 00:00#5-1", context.getSharedPreferences("LastActivityData", 0).getString("MAC1", ""));
	}

	@Test
	public void anUploadDeletesTheRowsItSentAndKeepsOneStoredMeanwhile() throws Exception {
		StandInServer.start();
		AmKit.signIn(context, "walker@example.org");
		CloudService.duringUpload = () -> {
			CloudService.duringUpload = null;
			new DatabaseHelper(context).db.execSQL("INSERT INTO TB_AM_Activity (PhoneDataID, iHealthID) VALUES (?, ?)",
					new Object[] { "meanwhile", "walker@example.org" });
		};
		ActivityDataParser.parseActivityData(context, "walker@example.org", 0, "MAC3", bytes(26, 12, 17, 0, 0, 0, 10, 7, 0, 100, 0, 10, 0, 0));
		assertEquals(List.of("meanwhile"), column("TB_AM_Activity", "PhoneDataID"));
	}

	@Test
	public void sleepRecordsContinueASessionThatEndedLessThanFifteenMinutesBefore() {
		ActivityDataParser.parseSleepData(context, "u", "MAC2", bytes(26, 12, 17, 23, 2, 0, 0, 0, 0, 0, 1, 2, 2, 0, 1));
		ActivityDataParser.parseSleepData(context, "u", "MAC2", bytes(26, 12, 17, 23, 32, 0, 0, 0, 1, 2, 0));
		ActivityDataParser.parseSleepData(context, "u", "MAC2", bytes(26, 12, 18, 6, 0, 0, 0, 0, 0, 1));
		List<String> sections = column("TB_AM_SleepReport", "TimeSectionId");
		assertEquals(sections.get(0), sections.get(1));
		assertNotEquals(sections.get(1), sections.get(2));
		assertEquals(List.of("1", "1", "0"), column("TB_AM_SleepReport", "Awake"));
		assertEquals(List.of("2", "3", "0"), column("TB_AM_SleepReport", "DeepSleep"));
		assertEquals(List.of("2", "2", "1"), column("TB_AM_SleepReport", "FallSleep"));
		assertEquals(List.of("2", "3", "1"), column("TB_AM_SleepReport", "Sleep"));
		assertEquals(List.of("1", "2", "0"), column("TB_AM_SleepReport", "AwakenTimes"));
		assertEquals(12, column("TB_AM_Sleep", "SleepLevel").size());
	}

	@Test
	public void sleepSlotsPastMidnightFallOnTheNextDay() throws Exception {
		String sleep = ActivityDataParser.parseSleepData(context, "u", "MAC3", bytes(26, 12, 17, 23, 52, 0, 0, 0, 1, 2, 2, 1, 1));
		assertEquals("2026-12-17 23:55", new JSONObject(sleep).getJSONArray("SleepData").getJSONObject(2).getString("time"));
		assertEquals("2026-12-18 00:05", new JSONObject(sleep).getJSONArray("SleepData").getJSONObject(4).getString("time"));
	}

	@Test
	public void bmrByGenderAndGradeAndProratedIntoRealTimeCalories() throws Exception {
		AmKit kit = new AmKit(context);
		AM3Control am3 = new AM3Control(null, kit.device, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AmKit.MAC));
		am3.context = context;
		am3.deviceId = "u";
		am3.identified = true;
		am3.addObserver(kit.observer(BrivazaAM3Observer.class));
		am3.setUserInfo(40, 160, 60f, 0, 0, 8000, 3);
		assertArrayEquals(bytes(1457 >> 8, 1457 & 0xFF), kit.command(0xB7));
		context.getSharedPreferences("BMR", 0).edit().putInt("u", 86400).commit();
		Calendar now = Calendar.getInstance();
		am3.getRealTimeDatas(bytes(0, 1, 0, 2));
		int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		int calorie = new JSONObject(kit.next("msgRealData")).getJSONArray("realData").getJSONObject(0).getInt("calorie");
		assertTrue(calorie + " for " + seconds, calorie - 2 - seconds >= 0 && calorie - 2 - seconds < 3);

		AmKit other = new AmKit(context);
		AM3SControl am3s = new AM3SControl(null, other.device, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AmKit.MAC));
		am3s.context = context;
		am3s.user = "u";
		am3s.isAuthenticated = true;
		am3s.addObserver(other.observer(BrivazaAM3SObserver.class));
		am3s.setUserInfo(40, 160, 60f, 2, 0, 8000, 1);
		assertArrayEquals(bytes(0, 0), other.command(0xB7));
	}

	@Test
	public void aStageReportSentAgainKeepsOneRowPerStage() throws Exception {
		AmKit kit = new AmKit(context);
		AM3SControl am3s = new AM3SControl(null, kit.device, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AmKit.MAC));
		am3s.context = context;
		am3s.user = "u";
		am3s.addObserver(kit.observer(BrivazaAM3SObserver.class));
		byte[] stage = bytes(1, 26, 12, 17, 9, 5, 0, 30, 0x0B, 0xB8, 2, 25, 0, 150, 0, 0, 0);
		am3s.getAM3SStageReportDatas(stage);
		am3s.getAM3SStageReportDatas(stage);
		assertEquals(List.of("3000"), column("TB_AM_ActivitySummary", "Steps"));
		assertEquals(List.of("2250"), column("TB_AM_ActivitySummary", "Distance"));
	}
}
