package com.zenvario;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AndroidLogUtil {
	/**
	 * While this is false, every d, e and i call returns without logging.
	 */
	private static final boolean DEBUG = true;

	public static String _FILE_() {
		// Frame 2 is the caller of the method that called this, so from inside d, e or i it names
		// the file of the code that logged.
		return new Exception().getStackTrace()[2].getFileName();
	}

	public static String _FUNC_() {
		return new Exception().getStackTrace()[1].getMethodName();
	}

	public static int _LINE_() {
		return new Exception().getStackTrace()[1].getLineNumber();
	}

	public static String _TIME_() {
		// A new formatter is made on each call because SimpleDateFormat instances are not safe to
		// share between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date();
		return sdf.format(date);
	}

	public static void d(String arg1) {
		if (DEBUG) {
			Log.d(_FILE_(), "[" + getLineMethod() + "]"
					+ arg1);
		}
	}

	public static void d(String arg1, String arg2) {
		if (DEBUG) {
			Log.d(arg1, "[" + getFileLineMethod() + "]" + arg2);
		}
	}

	public static void d(String arg1, String arg2, String arg3) {
		if (DEBUG) {
			Log.d(arg1, "[" + arg2 + "]" + arg3);
		}
	}

	public static void e(String arg1) {
		if (DEBUG) {
			Log.e(_FILE_(), getLineMethod() + arg1);
		}
	}

	public static void e(String arg1, String arg2) {
		if (DEBUG) {
			Log.e(arg1, getLineMethod() + arg2);
		}
	}

	public static void e(String arg1, String arg2, String arg3) {
		if (DEBUG) {
			Log.e(arg1, "[" + arg2 + "]" + arg3);
		}
	}

	public static String getFileLineMethod() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
		StringBuffer toStringBuffer = new StringBuffer("[")
				.append(traceElement.getFileName()).append(" | ")
				.append(traceElement.getLineNumber()).append(" | ")
				.append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	public static String getLineMethod() {
		// Frame 0 is this method and frame 1 the d, e or i wrapper, so frame 2 is the code that
		// logged. Calling this directly reports one frame too far up.
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
		StringBuffer toStringBuffer = new StringBuffer("[")
				.append(traceElement.getLineNumber()).append(" | ")
				.append(traceElement.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	public static void i(String arg1) {
		if (DEBUG) {
			Log.i(_FILE_(), getLineMethod() + arg1);
		}
	}

	public static void i(String arg1, String arg2) {
		if (DEBUG) {
			Log.i(arg1, getLineMethod() + arg2);
		}
	}

	public static void i(String arg1, String arg2, String arg3) {
		if (DEBUG) {
			Log.i(arg1, "[" + arg2 + "]" + arg3);
		}
	}

}
