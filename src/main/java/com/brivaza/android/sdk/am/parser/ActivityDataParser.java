/*
 * Decodes byte payloads from a device into five-minute activity slots and sleep-grade slots,
 * inserts rows for them through DatabaseHelper, runs DataSync and returns the slots as a JSON
 * string. For each device address, SharedPreferences keep the last activity slot and the last
 * sleep session. An upload that starts within 900 seconds of the saved one continues it: activity
 * deltas are measured against the saved slot, and the sleep counters and distance value carry
 * over. The time helpers snap the device's start hour and minute onto a five-minute grid and step
 * along it, across midnight. verifyLogin and verifyUpload stand apart: they read a user's stored
 * credentials and host and ask ApiClient to verify them.
 */
package com.brivaza.android.sdk.am.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.am.data.ActivityReportRecord;
import com.brivaza.android.sdk.am.data.ActivitySummaryRecord;
import com.brivaza.android.sdk.am.data.DataSync;
import com.brivaza.android.sdk.am.data.DatabaseHelper;
import com.brivaza.android.sdk.am.data.SleepReportRecord;
import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.common.Config;
import com.brivaza.android.sdk.common.TimeUtil;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityDataParser {
    /**
     * Parses a "yyyy-MM-dd HH:mm" prefix, padded or not, in the default time zone and returns
     * epoch seconds, or -1 when the text can't be parsed, such as an empty string. Text after the
     * minutes is ignored, so a whole saved "time#steps-calorie" string yields the time of its
     * leading field.
     */
    private static long parseMinuteTime(String strTime) {
        long time = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            time = sdf.parse(strTime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Reads the saved last slot for mac and decodes the header and six-byte records. It inserts
     * one TB_AM_Activity row per slot and, if at least one slot was decoded, one
     * TB_AM_ActivityReport row, then saves the new last slot, runs DataSync and returns
     * {"ActivityData":[...]} with every value as a string. Null data, or data of eight bytes or
     * fewer, still saves state and syncs, and returns an empty array.
     */
    public static String parseActivityData(Context context, String userid, int device_type, String mac, byte[] data) {
        String strActivityData = "";
        List<ActivityRecord> records = new ArrayList<ActivityRecord>();
        String steps = "";
        String time = "";
        int allSteps = 0;

        // Saved state has the form "date time#steps-calorie" and is written further down from the
        // last decoded slot.
        String activityRecords = context.getSharedPreferences("LastActivityData",
                Context.MODE_PRIVATE).getString(mac, "");
        // An upload with no slots saves "#-", which is empty once '#' and '-' are stripped, so it
        // counts as no saved slot. The date itself contains '-', which is why the value is split
        // on '#' first.
        if (!activityRecords.replace("#", "").replace("-", "").equals("")) {		// 如果已保存的最后一条活动记录不为空
            time = activityRecords.split("#")[0];
            steps = activityRecords.split("#")[1].split("-")[0];
            strActivityData = activityRecords.split("#")[1].split("-")[1];
        }

        // -1 means there is no previous slot. Decoded values come from unsigned bytes and are
        // never negative, so this marker can't clash with real data.
        int i = -1;// 最后一条5分钟的卡路里
        int j = -1;// 最后一条5分钟的步数
        if (data != null && data.length > 7) {
            // Bytes 0 to 2 are the year minus 2000, the month and the day as unsigned values. They
            // form an unpadded "yyyy-M-d " date whose trailing space lets the time be appended.
            String strDate = (data[0] & 0xff) + 2000 + "-" + (data[1] & 0xff)
                    + "-" + (data[2] & 0xff) + " ";// 获取活动记录的当前日期，年月日
            // Byte 3 becomes allSteps, so it ranges from 0 to 255, and it is copied onto every row
            // this call inserts.
            allSteps = data[3] & 0xff;
            // 获取起始时间，如0:00
            String strTime = roundTimeToFiveMinutes((data[6] & 0xff) + ":"
                    + (data[7] & 0xff));
            if (!time.equals("")) {			//如果活动数据最后一条保存记录时间不为空
                String timeTemp = strDate.trim();
                String lastSaveDate = time.split(" ")[0];
                // The saved slot is continued only on the same date and when the first new slot
                // starts less than 900 seconds after it; a first slot earlier than the saved one
                // gives a negative gap and also qualifies. When it qualifies, the saved calorie
                // and steps seed i and j.
                if (timeTemp.equals(lastSaveDate)
                        && parseMinuteTime(strDate + addIntervalToTime(strTime, 0))						//如果当前日期与数据记录日期一致，并且 开始时间与结束时间的时间差小于900秒
                        - parseMinuteTime(time) < 900) {
                    i = Integer.parseInt(strActivityData);
                    j = Integer.parseInt(steps);
                }
            }

            // Records start at byte 8 and are six bytes each. (length - 6) / 6 counts every record
            // whose four read bytes fit: 20 bytes give 2 records and 12 bytes give 1.
            for (int k = 0; k < (data.length - 6) / 6; k++) {
                ActivityRecord record = new ActivityRecord();
                // Slot k lies k times five minutes after the start and rolls into the next date
                // after midnight.
                record.setTime(addIntervalToDateTime(strDate, strTime, k));
                // Steps and calories are big-endian 16-bit unsigned values, so bytes 0x01 0x2C
                // give 1*256 + 44 = 300.
                record.setSteps((data[8 + k * 6] & 0xff) * 256
                        + (data[9 + k * 6] & 0xff));
                record.setCalorie((data[10 + k * 6] & 0xff) * 256
                        + (data[11 + k * 6] & 0xff));
                records.add(record);

                // 新的5分钟数据对比上一个5分钟卡路里
                int addCalorie;
                // Without a seed the first slot gets a zero delta. Later slots subtract the
                // previous slot's value: previous 120 and current 135 give 15, and a smaller
                // current value yields a negative delta.
                if (i != -1) {
                    addCalorie = record.getCalorie() - i;
                    i = record.getCalorie();
                } else {
                    addCalorie = 0;
                    i = record.getCalorie();
                }
                // 新的5分钟数据对比上一个5分钟步数
                int addSteps;
                if (j != -1) {
                    addSteps = record.getSteps() - j;
                    j = record.getSteps();
                } else {
                    addSteps = 0;
                    j = record.getSteps();
                }
                // Every slot row carries the same wall-clock timestamp for start, end and source,
                // so the slot's own time appears only in the duration column, as epoch seconds.
                long currenTime = TimeUtil.getTimestamp();
                com.brivaza.android.sdk.am.data.ActivityRecord newRecord = new com.brivaza.android.sdk.am.data.ActivityRecord();
                newRecord.setRowId(1);
                newRecord.setStartTime(currenTime);
                newRecord.setSource(currenTime+"");
                newRecord.setEndTime(currenTime);
                newRecord.setDistance(0d);
                newRecord.setCalories(0d);
                newRecord.setSpeed(TimeUtil.getTimeZone());
                newRecord.setSteps(allSteps);
                newRecord.setHeartRate((float) addCalorie);					//5分钟诞生卡路里
                newRecord.setMaxHeartRate(addSteps);						//5分钟诞生步数
                newRecord.setMinHeartRate(record.getCalorie());				//实际卡路里
                newRecord.setAvgHeartRate(record.getSteps());				//实际步数
                newRecord.setDuration(parseMinuteTime(record.getTime()));	//5分钟时间戳
                newRecord.setLabel("AM3");									//设备名
                newRecord.setDeviceId(mac);									//Mac地址
                newRecord.setUserId(userid);								//用户ID
                new DatabaseHelper(context).insert("TB_AM_Activity", newRecord);
            }
        }

        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();

        String myTime = "";
        String myCalorie = "";
        String mySteps = "";
        // After the loop, myTime, mySteps and myCalorie hold the last slot's values, or stay empty
        // when no slot was decoded.
        for (int k = 0; k < records.size(); k++) {
            JSONObject objs = new JSONObject();
            try {
                objs.put("time", records.get(k).getTime() + "");
                objs.put("steps", records.get(k).getSteps() + "");
                objs.put("calorie", records.get(k).getCalorie() + "");
                myTime = records.get(k).getTime() + "";
                mySteps = records.get(k).getSteps() + "";
                myCalorie = records.get(k).getCalorie() + "";
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            array.put(objs);
        }

        // Written even when empty, as "#-", which replaces any earlier saved slot for this mac.
        String goodsMsg = myTime + "#" + mySteps + "-" + myCalorie;
        SharedPreferences.Editor editor = context.getSharedPreferences("LastActivityData",
                Context.MODE_PRIVATE).edit();
        editor.putString(mac, goodsMsg);
        editor.commit();

        // A report row is added only when at least one slot was decoded.
        if (!myCalorie.equals("")) {
            int calories = Integer.parseInt(myCalorie);
            int stepss = Integer.parseInt(mySteps);
            // goodsMsg begins with the last slot's "yyyy-M-d HH:mm", and parsing stops there, so
            // updatetime is that slot's epoch seconds.
            long updatetime = parseMinuteTime(goodsMsg);
            long currenTime = TimeUtil.getTimestamp();
            com.brivaza.android.sdk.am.data.ActivityReportRecord newRecord = new com.brivaza.android.sdk.am.data.ActivityReportRecord();
            newRecord.setRowId(1);
            newRecord.setStartTime(currenTime);
            // Source is device_type followed directly by the zero-padded date of the last slot;
            // device_type 3 gives "3yyyy-MM-dd".
            newRecord.setSource(device_type + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(updatetime * 1000)).split(" ")[0]);
            newRecord.setEndTime(currenTime);
            newRecord.setDistance(0d);
            newRecord.setCalories(0d);
            newRecord.setSpeed(TimeUtil.getTimeZone());
            newRecord.setSteps(allSteps);
            newRecord.setHeartRate((float) calories);
            newRecord.setMaxHeartRate(stepss);
            newRecord.setMinHeartRate(10000);
            newRecord.setAvgHeartRate(50f);
            newRecord.setLabel("");
            newRecord.setDeviceId("");
            newRecord.setUserId("");
            newRecord.setSyncTime(updatetime);
            newRecord.setRemark("AM3");
            newRecord.setTag(mac);
            newRecord.setVersion(userid);
            new DatabaseHelper(context).insert(
                    "TB_AM_ActivityReport", newRecord);
        }
        // Sync runs after all inserts, whether or not any slot was decoded.
        new DataSync(context, userid).sync();
        try {
            json.putOpt("ActivityData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Decodes one sleep grade per five-minute slot from byte 8 onward and continues the saved
     * session for mac when the gap is under 900 seconds. It inserts a TB_AM_Sleep row per slot and
     * one TB_AM_SleepReport summary row, saves the session state, syncs and returns
     * {"SleepData":[...]} with time and grade as strings. Null data, or data of eight bytes or
     * fewer, still writes the summary row and the state, with empty times and zero counts.
     */
    public static String parseSleepData(Context context, String userid, String mac, byte[] data) {
        List<SectionRecord> records = new ArrayList<SectionRecord>();
        // 睡眠记录的开始与结束时间
        String starttime = "";
        String endtime = "";
        int lowlightnum = 0;
        int normalsleepnum = 0;
        int highlightnum = 0;
        int grade = 0;
        int outofbed = 0;
        String distance = "";
        // Saved state is
        // starttime#endtime#grade#normalsleepnum#highlightnum#lowlightnum#outofbed#distance, in
        // the same order as goodsMsg further down.
        String res = context.getSharedPreferences("LastSectionData", Context.MODE_PRIVATE).getString(mac, "");
        if (data != null && data.length > 8) {
            // Bytes 0 to 2 give the date and bytes 3 and 4 the start hour and minute. Grades begin
            // at byte 8, one slot per byte, so num is length - 8.
            String strDate = (data[0] & 0xff) + 2000 + "-" + (data[1] & 0xff) + "-" + (data[2] & 0xff) + " ";// 获取日期，年月日
            String starTime = roundTimeToFiveMinutes((data[3] & 0xff) + ":" + (data[4] & 0xff));
            int num = (data.length - 8) / 1;
            boolean sign = false;
            if (!res.equals("")) {
                String[] temp = res.split("#");
                String lastDate = temp[1];
                // The gap is measured from the saved endtime, which is the slot after the previous
                // upload's last grade. State saved from an empty upload has empty times, for which
                // parseMinuteTime returns -1, so the gap is far above 900 and the session is not
                // continued.
                if (parseMinuteTime(strDate + addIntervalToTime(starTime, 0))
                        - parseMinuteTime(lastDate) < 900) {
                    sign = true;
                    starttime = temp[0];
                    grade = Integer.parseInt(temp[2]);
                    normalsleepnum = Integer.parseInt(temp[3]);
                    highlightnum = Integer.parseInt(temp[4]);
                    lowlightnum = Integer.parseInt(temp[5]);
                    outofbed = Integer.parseInt(temp[6]);
                    distance = temp[7];
                }
            }

            // A new session starts at the first slot.
            if (!sign) {
                starttime = strDate + addIntervalToTime(starTime, 0);
            }

            // endtime is slot num, one past the last grade: a start of 23:50 with 3 grades gives
            // 00:05 on the next date.
            endtime = addIntervalToDateTime(strDate, starTime, num);

            // For a new session, distance is mac followed by the start and end epoch seconds,
            // written back to back with no separator. A continued session keeps the saved value,
            // and every slot row is stamped with it.
            if (!sign) {
                distance = mac + parseMinuteTime(starttime)
                        + parseMinuteTime(endtime);
            }

            // confirstatus stays true while only 0 grades have been seen at the start of a new
            // session. lasttimesleep starts at 0, so a 0 grade at the start of any upload is not
            // counted in lowlightnum.
            boolean confirstatus = true;
            int lasttimesleep = 0;
            // In a new session, grades 0,0,1,0 give grade 2, normalsleepnum 1, highlightnum 0,
            // lowlightnum 1 (the last 0 follows a 1) and outofbed 1.
            for (int i = 0; i < num; i++) {
                SectionRecord record = new SectionRecord();
                record.setTime(addIntervalToDateTime(strDate, starTime, i));
                record.setGrade(data[8 + i] & 0xff);
                records.add(record);

                // 如果是第一个
                if (!sign && confirstatus) {
                    // 如果首个数据为清醒
                    if ((data[8 + i] & 0xff) == 0) {
                        grade = grade + 1;
                    } else {
                        confirstatus = false;
                    }
                }

                if ((data[8 + i] & 0xff) == 1) {
                    normalsleepnum = normalsleepnum + 1;
                }
                if ((data[8 + i] & 0xff) == 2) {
                    highlightnum = highlightnum + 1;
                }
                if ((data[8 + i] & 0xff) == 0 && lasttimesleep != 0) {
                    lowlightnum = lowlightnum + 1;
                }
                lasttimesleep = data[8 + i] & 0xff;

                // 如果不是第一个
                if (!confirstatus && (data[8 + i] & 0xff) == 0) {
                    outofbed = outofbed + 1;
                }

                int status = data[8 + i] & 0xff;
                String sleeptime = addIntervalToDateTime(strDate, starTime, i);
                long currenTime = TimeUtil.getTimestamp();
                SleepReportRecord sleepReportRecord = new SleepReportRecord();
                sleepReportRecord.setRowId(1);
                sleepReportRecord.setStartTime(currenTime);
                sleepReportRecord.setSource(currenTime + "");
                sleepReportRecord.setEndTime(currenTime);
                sleepReportRecord.setDistance(0d);
                sleepReportRecord.setCalories(0d);
                sleepReportRecord.setSpeed(TimeUtil.getTimeZone());
                sleepReportRecord.setSteps(status);
                sleepReportRecord.setLabel(distance);
                sleepReportRecord.setSyncTime(parseMinuteTime(sleeptime));
                sleepReportRecord.setDeviceId("AM3");
                sleepReportRecord.setUserId(mac);
                sleepReportRecord.setRemark(userid);

                new DatabaseHelper(context).insert("TB_AM_Sleep",
                        sleepReportRecord);
            }
        }

        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();

        for (int i = 0; i < records.size(); i++) {
            JSONObject objs = new JSONObject();
            try {
                objs.put("time", records.get(i).getTime() + "");
                objs.put("grade", records.get(i).getGrade() + "");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            array.put(objs);
        }

        // Written even when no grades were decoded, replacing the saved session with empty times
        // and zero counts.
        String goodsMsg = starttime + "#" + endtime + "#" + grade + "#"
                + normalsleepnum + "#" + highlightnum + "#" + lowlightnum + "#"
                + outofbed + "#" + distance;
        SharedPreferences.Editor editor = context.getSharedPreferences("LastSectionData",
                Context.MODE_PRIVATE).edit();
        editor.putString(mac, goodsMsg);// 更新最后一段睡眠记录
        editor.commit();

        // The summary row is inserted on every call; in a continued session it carries the running
        // totals counted from the restored starttime.
        long currenTime = TimeUtil.getTimestamp();
        ActivitySummaryRecord newRecord = new ActivitySummaryRecord();
        newRecord.setRowId(1);
        newRecord.setStartTime(currenTime);
        newRecord.setSource(currenTime + "");
        newRecord.setEndTime(currenTime);
        newRecord.setDistance(0d);
        newRecord.setCalories(0d);
        newRecord.setSpeed(TimeUtil.getTimeZone());
        newRecord.setHeartRateCount(outofbed);
        newRecord.setMaxHeartRate(highlightnum);
        newRecord.setMinHeartRate(grade);
        newRecord.setAvgHeartRate(normalsleepnum);
        newRecord.setSampleCount(lowlightnum);
        newRecord.setSleepStart(parseMinuteTime(starttime));
        newRecord.setSleepEnd(parseMinuteTime(endtime));
        newRecord.setSummaryType(distance);
        newRecord.setDeviceName("");
        newRecord.setAppVersion("");
        newRecord.setTag("");
        newRecord.setSleepScore(0);
        newRecord.setDeepSleep(1);
        newRecord.setLightSleep(2);
        newRecord.setUpdateTime(parseMinuteTime(starttime));
        newRecord.setExtra1("AM3");
        newRecord.setExtra2(mac);
        newRecord.setExtra3(userid);

        new DatabaseHelper(context).insert("TB_AM_SleepReport",
                newRecord);
        new DataSync(context, userid).sync();
        try {
            json.putOpt("SleepData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // 0,1,2...表示数据记录序号，计算相应的时间，如序号为0，代表起始时间，即0:00，序号为12，代表的时间即为1:00
    private static String addIntervalToTime(String starTime, final int k) {
        // Adds k * 5 minutes with a single carry, which is enough because minute starts at 59 or
        // less and gains at most 55: "08:55" with k 1 gives "09:00". An hour of 24 or more yields
        // "00:00", so "23:50" with k 3 gives "00:00"; called with k 0, it formats a slot time.
        int hour = Integer.parseInt(starTime.split(":")[0]);
        int minute = Integer.parseInt(starTime.split(":")[1]);
        hour = hour + k / 12;
        minute = minute + (k - k / 12 * 12) * 5;
        if (minute >= 60) {
            hour = hour + 1;
            minute = minute - 60;
        }

        String hourStr = hour + "";
        String minuteStr = minute + "";
        if (hour < 10) {
            hourStr = "0" + hour;
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        }
        if (hour >= 24) {
            hourStr = "00";
            minuteStr = "00";
        }
        return hourStr + ":" + minuteStr;
    }

    // Date and time of slot k, moving to the next date past midnight, in the same unpadded date form.
    private static String addIntervalToDateTime(String strDate, String starTime, final int k) {
        // UTC and strict parsing turn this into plain calendar arithmetic with no daylight-saving
        // shifts, and k * 300000L is computed as a long. Input that is unparseable or out of
        // range, such as month 13, falls back to addIntervalToTime on the same date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.setLenient(false);
        try {
            Date date = sdf.parse(strDate + starTime);
            return sdf.format(new Date(date.getTime() + k * 300000L));
        } catch (ParseException e) {
            return strDate + addIntervalToTime(starTime, k);
        }
    }

    /**
     * Reads email, accessToken and Host from the preferences named userid + "userinfo", uses
     * Config.defaultHost when the host is empty, and calls ApiClient.verify with action "login"
     * and mac. Only result code "100" returns true. Connect and socket timeouts are printed and
     * give false; any other exception reaches the caller.
     */
    public static boolean verifyLogin(Context context, String userid, String mac) {
        boolean isLogined = false;
        String userName = context.getSharedPreferences(userid + "userinfo",
                Context.MODE_PRIVATE).getString("email", "");
        String accessToken = context.getSharedPreferences(
                userid + "userinfo", Context.MODE_PRIVATE).getString(
                "accessToken", "");
        String refreshToken = context.getSharedPreferences(
                userid + "userinfo", Context.MODE_PRIVATE).getString(
                "refreshToken", "");
        String host = context.getSharedPreferences(
                userid + "userinfo", Context.MODE_PRIVATE).getString("Host", "");
        if("".equals(host)) {
            host = Config.defaultHost;
        }
        try {
            ApiClient client = new ApiClient(context);
            if ("100".equals(client.verify("login", userName, accessToken, mac, host).getResultCode())) {
                isLogined = true;
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        }

        return isLogined;
    }

    // 分钟按5分钟四舍五入后再提前5分钟
    private static String roundTimeToFiveMinutes(String StartTime) {
        // Remainders of 3 and 4 round up and 0 to 2 round down, then five minutes are taken off
        // unless the result is 00:00. So 8:13 becomes 08:10, 8:12 becomes 08:05, 8:58 becomes
        // 09:00 and then 08:55, and 0:01 stays 00:00. The output is zero-padded.
        int hour = Integer.parseInt(StartTime.split(":")[0]);
        int minute = Integer.parseInt(StartTime.split(":")[1]);
        int temp = minute % 5;
        if (temp > 2) {
            if (minute + (5 - temp) == 60) {
                hour = hour + 1;
                minute = 0;
            } else {
                minute = minute + (5 - temp);
            }
        } else {
            minute = minute - temp;
        }

        if (hour != 0 || minute != 0) {
            if (minute == 0) {
                hour = hour - 1;
                minute = 55;
            } else {
                minute = minute - 5;
            }
        }

        String hourStr = hour + "";
        String minuteStr = minute + "";
        if (hour < 10) {
            hourStr = "0" + hour;
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        }

        return hourStr + ":" + minuteStr;
    }

    /**
     * Uses the same credential lookup and host fallback as verifyLogin, with action
     * "upload-check". It returns true only for result code "100" and false after a connect or
     * socket timeout.
     */
    public static boolean verifyUpload(Context context, String userid, String mac) {
        boolean isUploaded = false;
        String userName = context.getSharedPreferences(userid + "userinfo",
                Context.MODE_PRIVATE).getString("email", "");
        String accessToken = context.getSharedPreferences(
                userid + "userinfo", Context.MODE_PRIVATE).getString(
                "accessToken", "");
        String refreshToken = context.getSharedPreferences(
                userid + "userinfo", Context.MODE_PRIVATE).getString(
                "refreshToken", "");
        String host = context.getSharedPreferences(
                userid + "userinfo", Context.MODE_PRIVATE).getString("Host", "");
        if("".equals(host)) {
            host = Config.defaultHost;
        }
        try {
            ApiClient client = new ApiClient(context);
            if ("100".equals(client.verify("upload-check", userName, accessToken, mac, host).getResultCode())) {
                isUploaded = true;
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        }
        return isUploaded;
    }
}
