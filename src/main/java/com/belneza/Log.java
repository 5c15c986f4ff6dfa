/*
 * Records each SDK log line as "tag: msg" in one shared buffer that keeps only the newest lines,
 * and getAllLog joins them oldest first, each ending in a newline; lines reach the platform log
 * only after setDebugMode(true).
 */
package com.belneza;

import java.util.LinkedList;

/**
 * Keeps the SDK's own log lines for crash reports, and writes them to android.util.Log in debug
 * mode.
 */
public class Log {

	private static final String TAG = "BelnezaSdk";
	private static final int MAX_LINES = 500;
	private static boolean debugMode = false;
	private static final LinkedList<String> allLog = new LinkedList<String>();

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		synchronized (allLog) {
			allLog.add(tag + ": " + msg);
			// One add takes the size to at most 501, so dropping the oldest line keeps the buffer
			// at 500 lines.
			if (allLog.size() > MAX_LINES) {
				allLog.removeFirst();
			}
		}
		if (debugMode) {
			android.util.Log.v(tag, "" + msg);
		}
	}

	public static String getAllLog() {
		StringBuilder builder = new StringBuilder();
		synchronized (allLog) {
			for (String line : allLog) {
				builder.append(line).append('\n');
			}
		}
		return builder.toString();
	}

	public static void setDebugMode(boolean debugMode) {
		Log.debugMode = debugMode;
	}
}
