/*
 * Raises the Dalvik minimum heap size to 16 MB when the application process starts.
 */
package com.sec.android.app.twlauncher;

import android.app.Application;

import dalvik.system.VMRuntime;

public class LauncherApplication extends Application {
	@Override
	public void onCreate() {
        VMRuntime.getRuntime().setMinimumHeapSize(16L * 1024L * 1024L);
        super.onCreate();
	}
}
