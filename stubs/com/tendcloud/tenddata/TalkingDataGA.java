/*
 * Replacement for the analytics SDK com.tendcloud.tenddata, which no registry serves:
 * it records each event with all its values as one Log line under one tag.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class TalkingDataGA {
	static final String TAG = "TalkingDataGA";

	public static void onResume(Activity activity) {
		record("onResume", activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		record("onPause", activity.getClass().getName());
	}

	static void record(String event, Object... values) {
		// Here events go only to the Android log; the real SDK reports them to its analytics
		// service.
		Log.i(TAG, event + " " + Arrays.toString(values));
	}
}
