/*
 * Holds an image's width and height, with rotation defaulting to zero.
 */
package com.torvozo.util

data class ImageDimensions(val width: Int, val height: Int, val rotation: Int = 0)
