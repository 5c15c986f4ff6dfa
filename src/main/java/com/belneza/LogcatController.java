/*
 * Runs the logcat tool as a child process, with its error output merged in, and a background
 * thread copies the output into a buffer of the newest 1000 lines, which getLogCatDetails returns
 * oldest first. init must be called before startCapture, and startCapture does nothing while a
 * capture is already running. stopCapture destroys the process, and the reader thread leaves its
 * loop when the stream ends or fails. The buffer keeps its lines after a stop and is emptied only
 * by clearLog.
 */
package com.belneza;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;

/**
 * Captures the device log through the logcat tool while remote logging is on, for crash reports.
 */
public class LogcatController {
	private static final int MAX_LINES = 1000;
	private static boolean isInit = false;
	private static Process process;
	private static final LinkedList<String> lines = new LinkedList<String>();

	public static void init() {
		isInit = true;
	}

	public static synchronized void startCapture() {
		// This blocks a second logcat process, because process is reset only by stopCapture.
		if (!isInit || process != null) {
			return;
		}
		try {
			final Process capture = new ProcessBuilder("logcat", "-v", "time").redirectErrorStream(true).start();
			process = capture;
			Thread reader = new Thread(new Runnable() {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(capture.getInputStream(), "UTF-8"));
						for (String line; (line = in.readLine()) != null; ) {
							synchronized (lines) {
								lines.add(line);
								if (lines.size() > MAX_LINES) {
									lines.removeFirst();
								}
							}
						}
					} catch (Exception e) {
					}
				}
			});
			// The reader is a daemon thread, so it never keeps the JVM alive on its own.
			reader.setDaemon(true);
			reader.start();
			Log.v("Logcat capture start");
		} catch (Exception e) {
			Log.v("Logcat capture fail: " + e);
		}
	}

	public static synchronized void stopCapture() {
		if (process != null) {
			process.destroy();
			process = null;
			Log.v("Logcat capture stop");
		}
	}

	public static String getLogCatDetails() {
		StringBuilder builder = new StringBuilder();
		synchronized (lines) {
			for (String line : lines) {
				builder.append(line).append('\n');
			}
		}
		return builder.toString();
	}

	public static void clearLog() {
		synchronized (lines) {
			lines.clear();
		}
	}
}
