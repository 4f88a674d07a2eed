/*
 * Pairs a package name and class name with one resource id, set at construction.
 */
package com.sec.android.app.twlauncher;

public class BgMap {
	String mPackageName;
	String mClassName;
	int mResid;

	BgMap(String packageName, String className, int resid) {
		mPackageName = packageName;
		mClassName = className;
		mResid = resid;
	}
}
