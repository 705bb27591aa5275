/*
 * Writes debug, error and info lines to the Android log and prefixes each message with the
 * caller's line number and method name, or with a title the caller gives. When no tag is passed,
 * the caller's file name is used as the tag. The caller is found by creating an Exception and
 * reading its stack trace: index 0 is the method that created it, 1 is that method's caller, and 2
 * is the caller's caller.
 */
package com.zenvario;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidLogUtil {
	/**
	 * Every logging method checks this flag; when it is false, all of them log nothing.
	 */
	private static final boolean DEBUG = true;

	public static String _FILE_() {
		// Index 2 is read because this is called from inside d, e or i, so it gives the file of
		// the code that called the logger.
		return new Exception().getStackTrace()[2].getFileName();
	}

	public static String _FUNC_() {
		return new Exception().getStackTrace()[1].getMethodName();
	}

	public static int _LINE_() {
		return new Exception().getStackTrace()[1].getLineNumber();
	}

	public static String _TIME_() {
		// A new formatter is built on each call, and it uses the default time zone with
		// millisecond precision.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date();
		return sdf.format(date);
	}

	public static void d(String msg) {
		if (DEBUG) {
			// The output looks like "[[42 | onCreate]]msg", because getLineMethod already adds its
			// own brackets.
			Log.d(_FILE_(), "[" + getLineMethod() + "]"
					+ msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, "[" + getFileLineMethod() + "]" + msg);
		}
	}

	public static void d(String tag, String title, String msg) {
		if (DEBUG) {
			Log.d(tag, "[" + title + "]" + msg);
		}
	}

	public static void e(String msg) {
		if (DEBUG) {
			// Unlike d, this adds no outer brackets, so the output is "[42 | onCreate]msg".
			Log.e(_FILE_(), getLineMethod() + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, getLineMethod() + msg);
		}
	}

	public static void e(String tag, String title, String msg) {
		if (DEBUG) {
			Log.e(tag, "[" + title + "]" + msg);
		}
	}

	public static String getFileLineMethod() {
		// Index 2 skips this method and the d, e or i method that called it.
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
		StringBuffer toStringBuffer = new StringBuffer("[")
				.append(traceElement.getFileName()).append(" | ")
				.append(traceElement.getLineNumber()).append(" | ")
				.append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	public static String getLineMethod() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
		StringBuffer toStringBuffer = new StringBuffer("[")
				.append(traceElement.getLineNumber()).append(" | ")
				.append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	public static void i(String msg) {
		if (DEBUG) {
			Log.i(_FILE_(), getLineMethod() + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, getLineMethod() + msg);
		}
	}

	public static void i(String tag, String title, String msg) {
		if (DEBUG) {
			Log.i(tag, "[" + title + "]" + msg);
		}
	}

}
