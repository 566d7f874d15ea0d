/*
 * Wraps android.util.Log, writing every message under the fixed TAG with a prefix naming the
 * calling class, method and line. Setting ENABLE to false silences all four levels.
 */
package com.alteto.adtop.core.utils;

import android.util.Log;

public class Logger {
	public static boolean ENABLE = true;
	public static String TAG = "AdTop";

	public static void d(String message) {
		if (ENABLE) {
			StackTraceElement caller = getCallerStackTraceElement();
			String tag = generateTag(caller);
			Log.d(TAG, tag + message);
		}
	}
	public static void e(String message) {
		if (ENABLE) {
			StackTraceElement caller = getCallerStackTraceElement();
			String tag = generateTag(caller);
			Log.e(TAG, tag + message);
		}
	}
	private static String generateTag(StackTraceElement caller) {
		String callerClazzName = caller.getClassName();
		// Keeps only the simple class name, e.g. "com.a.b.Foo" becomes "Foo". With no dot,
		// lastIndexOf returns -1, so +1 keeps the whole name.
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
		String tag = "%s.%s(Line:%d)->:";
		// The result looks like "Foo.bar(Line:42)->:", and the message is appended directly after
		// it.
		tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
		return tag;
	}

	/**
	 * Index 4 is taken to be the frame that called d, e, i or w. This only holds while those
	 * methods call this helper directly, because any added layer would shift the frame that is
	 * reported.
	 */
	private static StackTraceElement getCallerStackTraceElement() {
		return Thread.currentThread().getStackTrace()[4];
	}
	public static void i(String message) {
		if (ENABLE) {
			StackTraceElement caller = getCallerStackTraceElement();
			String tag = generateTag(caller);
			Log.i(TAG, tag + message);
		}
	}
	public static void w(String message) {
		if (ENABLE) {
			StackTraceElement caller = getCallerStackTraceElement();
			String tag = generateTag(caller);
			Log.w(TAG, tag + message);
		}
	}
}
