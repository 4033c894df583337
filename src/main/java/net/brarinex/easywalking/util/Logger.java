/*
 * Logs at error level with the caller's file as tag, and prefixes the message with the caller's
 * method, file and line, taken from a fresh stack trace on each call.
 */
package net.brarinex.easywalking.util;

import android.util.Log;

public class Logger {
	static int lineNumber;
	static String methodName;
	static String fileName;

	public static boolean isLogEnabled() {
		return true;
	}

	private static String buildLogMessage(String message) {
		StringBuffer bb = new StringBuffer();
		bb.append(methodName);
		bb.append("(").append(fileName).append(":").append(lineNumber)
				.append(")");
		bb.append(message);
		return bb.toString();
	}

	/**
	 * Index 1 is the method that called log, since index 0 is log itself, where the Throwable is
	 * created.
	 */
	private static void captureCaller(StackTraceElement[] sts) {
		if (sts != null && sts.length >= 2) {
			fileName = sts[1].getFileName();
			methodName = sts[1].getMethodName();
			lineNumber = sts[1].getLineNumber();
		}
	}

	public static void log(String message) {
		if (isLogEnabled()) {
			captureCaller(new Throwable().getStackTrace());
			Log.e(fileName, buildLogMessage(message));
		}
	}
}
