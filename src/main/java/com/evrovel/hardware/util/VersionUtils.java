/*
 * Reports whether the device runs an Android API level below 23.
 */
package com.evrovel.hardware.util;

import android.os.Build;

public class VersionUtils {
	public static boolean isOldBuildVersion(){
		return Build.VERSION.SDK_INT < 23;
	}
}
