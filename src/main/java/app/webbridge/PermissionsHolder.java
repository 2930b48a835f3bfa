package app.webbridge;

import oa.d0_2;

public final class PermissionsHolder {
    public static final ge.m_2 requiredPermissions$delegate = d0_2.r(PermissionsListFactory.INSTANCE);
}
