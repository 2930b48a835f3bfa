/*
 * Holds global build settings: the commit hash, a no-Unity switch, and a build type with
 * distinct-bit constants.
 */
package com.torvozo.constants;

public final class AppConstants {
	public static boolean noUnity;
	public static int buildType;
	public static final int BUILD_DEFAULT = 0;
	public static final int BUILD_DEVELOPMENT = 1;
	public static final int BUILD_LOGGING = 2;
	public static final int BUILD_PERFORMANCE = 4;
	public static String commitHash = "d6f844ec";
}
