/*
 * Binds and unbinds Android services through one process-wide tracker. It skips binding into
 * packages in the stopped state and records plain ServiceConnections in a concurrent map.
 * bindService and bindServiceInternal add an entry before binding and remove it again if the bind
 * fails or throws. unbindService uses the recorded entry to unbind and always drops it. zzt
 * connections go straight to the Context on both paths and are never recorded.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.wrappers.Wrappers;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzt;

public final class ServiceBindingTracker {
    @Nullable
    public static volatile ServiceBindingTracker instance;
    public static final Object instanceLock = new Object();
    /**
     * Maps each tracked connection to itself, so the stored value is the object that was actually
     * bound.
     */
    public final ConcurrentHashMap listenerMap = new ConcurrentHashMap();

    public static ServiceBindingTracker getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ServiceBindingTracker();
                }
            }
        }
        ServiceBindingTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    /**
     * Uses the context's class name as the caller label for duplicate warnings and binds without
     * an executor.
     */
    public final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        return bindServiceInternal(context, context.getClass().getName(), intent, serviceConnection, flags, null);
    }

    public final void unbindService(Context context, ServiceConnection serviceConnection) {
        // A connection found in the map is unbound using the stored instance; a zzt connection or
        // an untracked one is unbound as given.
        if (!(serviceConnection instanceof zzt) && listenerMap.containsKey(serviceConnection)) {
            try {
                try {
                    context.unbindService((ServiceConnection) listenerMap.get(serviceConnection));
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
                }
            } finally {
                // Runs even if unbinding throws something not caught above, so the entry never
                // outlives an unbind attempt.
                listenerMap.remove(serviceConnection);
            }
            return;
        }
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
        }
    }

    /**
     * Returns false without binding when the target package is stopped. Otherwise it returns the
     * Context bind result, and an exception from binding is rethrown after the map entry is rolled
     * back.
     */
    public final boolean bindServiceInternal(Context context, String callerName, Intent intent, ServiceConnection serviceConnection, int flags, @Nullable Executor executor) {
        ComponentName component = intent.getComponent();
        // Only explicit intents with a component are checked; implicit intents skip the
        // stopped-package test.
        if (component != null) {
            String packageName = component.getPackageName();
            try {
                // 0x200000 marks a package in the stopped state
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (serviceConnection instanceof zzt) {
            // The executor overload exists only on Q and later; on older releases, or with a null
            // executor, the plain overload is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null) {
                return context.bindService(intent, flags, executor, serviceConnection);
            }
            return context.bindService(intent, serviceConnection, flags);
        }
        // Recording happens before the bind, so a concurrent unbindService sees the entry. When an
        // equal but different instance is already present, the earlier instance stays recorded.
        ServiceConnection existing = (ServiceConnection) listenerMap.putIfAbsent(serviceConnection, serviceConnection);
        if (existing != null && serviceConnection != existing) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, callerName, intent.getAction()));
        }
        try {
            boolean useExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
            boolean bound;
            if (useExecutor && executor != null) {
                bound = context.bindService(intent, flags, executor, serviceConnection);
            } else {
                bound = context.bindService(intent, serviceConnection, flags);
            }
            if (bound) {
                return true;
            }
            // The two-argument remove deletes the entry only if it still maps to this connection,
            // so an entry that an equal connection registered earlier is left in place.
            listenerMap.remove(serviceConnection, serviceConnection);
            return false;
        } catch (Throwable e) {
            listenerMap.remove(serviceConnection, serviceConnection);
            throw e;
        }
    }
}
