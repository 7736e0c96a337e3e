/*
 * Writes one string into the app's private "perf" preferences with commit, which stores it before
 * returning. It needs ThisApplication.instance to be set.
 */
package com.check.library.manager;

import android.content.Context;

import com.check.library.application.ThisApplication;

public class PerfHelper {
	public static void setInfo(String key, String value) {
		ThisApplication.instance.getSharedPreferences("perf", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
