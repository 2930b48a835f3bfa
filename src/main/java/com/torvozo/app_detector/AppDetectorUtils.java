/*
 * Declares a final class with no members or behavior.
 */
package com.torvozo.app_detector;

public final class AppDetectorUtils {
}
