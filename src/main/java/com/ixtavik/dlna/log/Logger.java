/*
 * Writes messages to the Android log under a per-instance tag, prefixed with the calling thread's
 * id and the file and line of the first stack frame outside the logger. Two shared static switches
 * gate output: logLevel is compared with Android's level constants, and debugEnabled decides
 * whether the debug variants forward to info, warn or error.
 */
package com.ixtavik.dlna.log;

import android.util.Log;

public class Logger {
	/**
	 * Compared with Log.INFO, Log.WARN and Log.ERROR; the default 2 equals Log.VERBOSE, so all
	 * three levels are written.
	 */
	public static int logLevel = 2;
	public static boolean debugEnabled = true;

	private String tag = "CommonLog";

	// "[threadId: file:line]" of the first caller outside this class, or null
	private String callerLocation() {
		String location = null;
		StackTraceElement[] stackTrace = Thread
				.currentThread().getStackTrace();
		if (stackTrace != null) {
			int frameCount = stackTrace.length;
			// Native frames, the Thread frame from getStackTrace and this logger's own frames are
			// skipped, so the first frame left is the real caller; if all frames are skipped the
			// result stays null.
			for (int j = 0;; j++) {
				if (j >= frameCount) {
					location = null;
					break;
				}
				StackTraceElement element = stackTrace[j];
				if (element.isNativeMethod())
					continue;
				if (element.getClassName().equals(
						Thread.class.getName()))
					continue;
				if (element.getClassName().equals(
						getClass().getName()))
					continue;
				location = "["
						+ Thread.currentThread().getId()
						+ ": "
						+ element.getFileName()
						+ ":"
						+ element.getLineNumber()
						+ "]";
				break;
			}
		}
		return location;
	}

	public void info(Object message) {
		if (logLevel <= Log.INFO) {
			String text = callerLocation();
			if (text == null)
				text = message.toString();
			else
				text = text + " - " + message;
			Log.i(this.tag, text);
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void debugInfo(Object message) {
		if (debugEnabled)
			info(message);
	}

	public void warn(Object message) {
		if (logLevel <= Log.WARN) {
			String text = callerLocation();
			if (text == null)
				text = message.toString();
			else
				text = text + " - " + message;
			Log.w(this.tag, text);
		}
	}

	public void debugWarn(Object message) {
		if (debugEnabled)
			warn(message);
	}

	public void error(Object message) {
		if (logLevel <= Log.ERROR) {
			String text = callerLocation();
			if (text == null)
				text = message.toString();
			else
				text = text + " - " + message;
			Log.e(this.tag, text);
		}
	}

	public void debugError(Object message) {
		if (debugEnabled)
			error(message);
	}
}
