/*
 * Re-times a list of offline records against a reference time in seconds. adjustRecords fetches
 * the server time, or the device clock when the result code is not "100". It raises that to any
 * later timestamp stored for the device in the "historyTime" preferences. It then moves each
 * record's date halfway toward the reference. Parsing and formatting both use "yyyy-MM-dd
 * HH:mm:ss" in the default time zone at whole-second precision. The context, preferences and
 * result list are static fields that each call overwrites.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.ApiResponse;
import com.brivaza.android.sdk.common.Config;

public final class OfflineRecordParser {

	private static SharedPreferences historyPrefs;

	private static ArrayList bgList;

	private static Context context;

	/**
	 * Returns the server time on result code "100" and the local clock otherwise. A connect or
	 * socket timeout returns 0, which adjustRecords treats as no reference unless a stored
	 * timestamp replaces it.
	 */
	private static long fetchNetworkTime(Context context, String deviceId) {
		long networkTimestamp = 0L;
		String apiKey = Config.key;
		long referenceTime, systemTimestamp;
		String resultCode;
		ApiClient uploadClient = new ApiClient(context);

		try {
			ApiResponse serverTime = uploadClient.verify("servertime", null, apiKey, deviceId, Config.defaultHost);
			resultCode = serverTime.getResultCode();
			if (!"100".equals(resultCode))
				systemTimestamp = new Date(System.currentTimeMillis())
						.getTime() / 1000;
			else
				// 时间
				systemTimestamp = serverTime.getServerTime();

		} catch (final ConnectTimeoutException e) {
			e.printStackTrace();
			return networkTimestamp;
		} catch (final SocketTimeoutException e) {
			e.printStackTrace();
			return networkTimestamp;
		}
		referenceTime = systemTimestamp;
		return referenceTime;
	}

	/**
	 * The input is in seconds and is scaled to milliseconds for Date. If formatting throws, the
	 * fixed fallback string is returned instead.
	 */
	private static String formatTimestamp(Long timestamp) {
		String formatTime = "1987-01-01 00:00:00";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getDefault());
		Date calTime = new Date(timestamp * 1000);
		try {
			formatTime = format.format(calTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatTime;
	}

	public static ArrayList adjustRecords(Context context, String deviceId,
			ArrayList records) {
		OfflineRecordParser.context = context;
		ArrayList recordList = records;
		long referenceTime = fetchNetworkTime(context, deviceId);
		historyPrefs = OfflineRecordParser.context.getSharedPreferences(
				"historyTime", 0);
		// A stored timestamp for this device that is later than the network time wins, so the
		// reference never falls below the saved value. The default 0 never wins.
		long sharedPreferdTimestamp = historyPrefs.getLong(deviceId, 0l);
		if (sharedPreferdTimestamp > referenceTime)
			referenceTime = sharedPreferdTimestamp;
		bgList = new ArrayList();
		bgList.clear();
		for (Object node : recordList) {
			OfflineRecord offlineRecord = (OfflineRecord) node;
			int value = offlineRecord.value;
			String date = offlineRecord.date;
			// Moves the record halfway toward the reference with integer division. For example, a
			// record at 1000 s with a reference of 2000 s gives (1000 - 2000) / 2 + 2000 = 1500.
			String adjustedDate = formatTimestamp(new Long(
					(OfflineRecordParser.parseTimestamp(date) - referenceTime)
							/ 2L + referenceTime));
			OfflineRecord adjustedNode;
			// A zero reference means the network lookup timed out and no stored timestamp exists.
			// In that case the original date string is kept untouched.
			if (referenceTime == 0) {
				adjustedNode = new OfflineRecord(date, value);
			} else {
				adjustedNode = new OfflineRecord(adjustedDate, value);
			}
			bgList.add(adjustedNode);
		}

		return bgList;
	}

	/**
	 * An unparseable date yields 0, which adjustRecords then turns into half the reference time.
	 */
	private static long parseTimestamp(String date) {
		long timestamp = 0L;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getDefault());
		Date dt = new Date();
		try {
			dt = format.parse(date);
			timestamp = dt.getTime() / 1000L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}
}
