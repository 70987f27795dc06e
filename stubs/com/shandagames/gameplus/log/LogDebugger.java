/*
 * Stand-in for the outside logging helper LogDebugger, which no registry serves: writes to
 * android.util.Log.
 */
package com.shandagames.gameplus.log;

import android.util.Log;

public class LogDebugger {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
