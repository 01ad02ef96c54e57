/*
 * Launches Legend once under Robolectric from the package's launch intent, through create, start
 * and resume. Every Log line is streamed to standard output so that the startup shows on the
 * console.
 */
package com.ralritor.rzsc.android.anfeng;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a phone's launcher would, with Robolectric as its host, and prints its log.
 * Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLegend {
	@Test
	public void start() {
		// Set before setup(), so that lines logged during launch are echoed as they are written.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Robolectric.buildActivity(Legend.class, launch).setup();
	}
}
