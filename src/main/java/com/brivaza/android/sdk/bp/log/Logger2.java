/*
 * Appends one timestamped line per call to a daily text file at the root of external storage.
 * error and info differ only in the type letter they pass to writeLog, 'e' or 'i'. Each call
 * builds the line, opens the file for appending, writes it and closes it again, so no file handle
 * stays open between calls. If the write fails, the IOException is printed and not passed on, so
 * logging never breaks the caller.
 */
package com.brivaza.android.sdk.bp.log;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录血压记的log
 */
public final class Logger2 {

    /** Debug模式标志 */
    private static Boolean debugEnabled = false;
    /** DLOG写入文本标志 */
    private static Boolean fileEnabled = true;

    /** 输出设置的级别 */
    private static char logLevel = 'e';
    /** log日志储存的根目录 */
    private static String logDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/";

    private static int logFlag = 1;
    /** DLOG日志文件名称 */
    private static String logFileName = "Log.txt";

    /** 日期时间格式 */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 日期 */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 打印错误输出的log
     * @param tag 打印的log标签
     * @param str 打印的log内容
     */
    public static void error(String tag, String str) {

        writeLog(tag, str, 'e');
    }

    /**
     * 打印普通log(info级别)
     * @param tag 打印的log标签
     * @param str 打印的log内容
     */
    public static void info(String tag, String str) {

        writeLog(tag, str, 'i');
    }

    /**
     * 写log到当天的日志文件
     * @param tag 打印的log标签
     * @param str 打印的log内容
     * @param MSGTYPE 输出的log类型
     */
    private static void writeLog(String tag, String str, char MSGTYPE) {
        char type = MSGTYPE;

        String typeStr = String.valueOf(type);
        Date now = new Date();
        String date = dateFormat.format(now);
        // Fields are joined by four spaces. Example: info("usb", "attached") writes the current
        // time, then "i", "usb" and "attached".
        String dateLogContent = timeFormat.format(now) + "    " + typeStr
                + "    " + tag + "    " + str;
        // 每天生成一个日志文件
        File file = new File(logDir, date + logFileName);
        FileWriter fw = null;
        try {
            // The true flag appends, which keeps the earlier lines of the same day.
            fw = new FileWriter(file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(dateLogContent);
            bw.newLine();
            // Closing the BufferedWriter flushes the line and closes fw under it.
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes fw when the write failed before it was closed above.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
