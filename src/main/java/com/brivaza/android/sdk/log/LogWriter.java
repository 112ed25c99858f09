/*
 * Appends timestamped lines to a per-day text file in the external storage root. error and info
 * tag each line 'e' or 'i' and pass it to the synchronized write, which opens the file in append
 * mode, writes one line and closes it on every call.
 */
package com.brivaza.android.sdk.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志写入器
 * 
 */
public final class LogWriter {
	private static Boolean infoEnabled = Boolean.valueOf(true);
	private static Boolean errorEnabled = Boolean.valueOf(true);

	// 日志记录的等级:e(错误日志),i(调试日志),v(全部日志)
	private static char minLevel = 'e';
	// 日志文件所在的目录
	private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	private static int logVersion = 1;
	// 日志文件名的后缀
	private static String logFileSuffix = "Log.txt";
	// 时间的格式
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 日志文件名的日期格式
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static void error(String tag, String msg) {
		write(tag, msg, 'e');
	}

	/**
	 * Synchronized because the shared SimpleDateFormat instances are not thread-safe, and so lines
	 * from concurrent callers do not interleave.
	 */
	private static synchronized void write(String tag, String msg, char level) {
		// 等级判断不影响写入，所有日志都会写入文件
		if('e' == level) {
			if (('e' == minLevel) || ('v' == minLevel))// 错误日志e,对应等级e或者全部记录v
			{
				;
			}
		} else if(('w' == level) && (('w' == minLevel) || ('v' == minLevel))) // 警告日志w,对应等级w或者全部记录v
		{
			;
		} else if(('d' == level) && (('d' == minLevel) || ('v' == minLevel))) // 调试日志d,对应等级d或者全部记录v
		{
			;
		} else if(('i' == level) && ('i' == minLevel || 'v' == minLevel)) {
			;
		}
		String levelText = String.valueOf(level);				//获取日志等级
		Date date = new Date();
		String day = dateFormat.format(date);					//获取当前的日期
		String line = timeFormat.format(date);					//获取当前的时间
		// Fields are time, level, tag and message, each separated by four spaces.
		line += "    " + levelText + "    " + tag + "    " + msg;				//1、拼写要写入的日志的主体信息
		// The name is the current date followed by "Log.txt", so a new file starts whenever the
		// date changes.
		File file = new File(logDir, day + logFileSuffix);		//2、设定日志写入的文件名,文件存在则往后面添加，不存在则创建
		try {
			FileWriter fileWriter = new FileWriter(file, true);			//文件不存在则创建并写入文件，文件存在则添加到末尾
			try {
				BufferedWriter writer = new BufferedWriter(fileWriter);	//下面的步骤将日志写入日志文件
				writer.write(line);
				writer.newLine();
				// Closing the BufferedWriter flushes the line; the finally block still closes
				// fileWriter if the write throws.
				writer.close();
			} finally {
				fileWriter.close();
			}
		} catch (IOException e) {
			// I/O failures are printed and swallowed, so callers never receive an IOException.
			e.printStackTrace();
		}
	}

	public static void info(String tag, String msg) {
		write(tag, msg, 'i');
	}
}
