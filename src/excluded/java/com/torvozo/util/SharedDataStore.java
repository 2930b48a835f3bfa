package com.torvozo.util;

import android.content.Context;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.SupervisorKt;

import kotlinx.coroutines.CoroutineScope;

import java.util.Set;

import kotlinx.coroutines.Dispatchers;

import m1.DataStore;

import o1.DataStoreDelegate;
import o1.DataStoreMigrations;

import p1.Preferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference2Impl;

import kotlin.properties.ReadOnlyProperty;

import kotlin.reflect.KProperty;

public final class SharedDataStore {
    public static final SharedDataStore INSTANCE = new SharedDataStore();
    private static final ReadOnlyProperty dataStoreDelegate;
    private static final Preferences.Key<String> installReferrerKey;
    private static final Preferences.Key<Set<String>> noFaceAssetIdsKey;

    static {
        DataStoreMigrations produceMigrations = DataStoreMigrations.INSTANCE;
        // The supervisor job keeps one failed child from cancelling the scope. Nothing shown ever
        // cancels it.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        dataStoreDelegate = new DataStoreDelegate(produceMigrations, scope);
        // These strings are the stored key names. Renaming one loses the values already saved
        // under it.
        installReferrerKey = new Preferences.Key<>("install_referrer");
        noFaceAssetIdsKey = new Preferences.Key<>("no_face_asset_ids");
    }

    private SharedDataStore() {
    }

    /**
     * The store is obtained through the delegate, using the receiver context and the first
     * delegated property reference.
     */
    public final DataStore<Preferences> getDataStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        return (DataStore<Preferences>)dataStoreDelegate.getValue(context, $$delegatedProperties[0]);
    }

    public static final KProperty<Object>[] $$delegatedProperties = new KProperty[]{new PropertyReference2Impl(SharedDataStore.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0)};

    public final Preferences.Key<String> getInstallReferrerKey() {
        return installReferrerKey;
    }

    public final Preferences.Key<Set<String>> getNoFaceAssetIdsKey() {
        return noFaceAssetIdsKey;
    }
}
