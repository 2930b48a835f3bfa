/*
 * Declares an empty final class with no members or behavior.
 */
package com.torvozo.corecamera.detectface;

public final class FaceRectDetecterKt {}
