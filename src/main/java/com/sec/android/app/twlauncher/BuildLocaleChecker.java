/*
 * Reports a build locale code, which here is always zero.
 */
package com.sec.android.app.twlauncher;

public class BuildLocaleChecker {
	public static int getBuildLocale() {
		return 0;
	}
}
