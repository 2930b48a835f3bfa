/*
 * Holds the required permission list, which PermissionsListFactory builds on first access and
 * which is then reused.
 */
package app.webbridge;

import kotlin.LazyKt;

public final class PermissionsHolder {
    public static final kotlin.Lazy requiredPermissions$delegate = LazyKt.lazy(PermissionsListFactory.INSTANCE);
}
