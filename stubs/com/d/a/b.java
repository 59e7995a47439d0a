// Stand-in for the analytics library: it logs each call under the tag "b" and sends nothing.
package com.d.a;

import android.content.Context;
import android.util.Log;

public class b {
	private static final String TAG = "b";

	public static void a(Context context, String event) {
		Log.i(TAG, "event " + event);
	}

	public static void a(Context context, String event, String value) {
		Log.i(TAG, "event " + event + "=" + value);
	}

	/** The page pauses. */
	public static void a(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	/** The page resumes. */
	public static void b(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}
}
