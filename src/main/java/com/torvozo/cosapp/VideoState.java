/*
 * Lists which video to show, with NONE meaning no video.
 */
package com.torvozo.cosapp;

public enum VideoState {
    NONE,
    SHOW_FIRST_VIDEO,
    SHOW_GUBI_VIDEO
}
