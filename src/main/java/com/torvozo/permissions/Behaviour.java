/*
 * Enumerates the device capabilities whose runtime permissions PermissionHelpers.hasPermissions
 * checks.
 */
package com.torvozo.permissions;

public enum Behaviour {
    Camera,
    Microphone
}
