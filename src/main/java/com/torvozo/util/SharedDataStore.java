package com.torvozo.util;

import android.content.Context;

import df.CoroutineScopeKt;

import e3.KotlinHelpers;

import if_.ContextScope;

import java.util.Set;

import jf.DefaultIoScheduler;

import m1.DataStore;

import o1.DataStoreDelegate;
import o1.DataStoreMigrations;

import p1.Preferences;

import te.Intrinsics;
import te.PropertyReference2Impl;

import ve.ReadOnlyProperty;

import ze.KProperty;

public final class SharedDataStore {
    public static final SharedDataStore INSTANCE = new SharedDataStore();
    private static final ReadOnlyProperty dataStoreDelegate;
    private static final Preferences.Key<String> installReferrerKey;
    private static final Preferences.Key<Set<String>> noFaceAssetIdsKey;

    static {
        DataStoreMigrations produceMigrations = DataStoreMigrations.INSTANCE;
        // The supervisor job keeps one failed child from cancelling the scope. Nothing shown ever
        // cancels it.
        ContextScope scope = CoroutineScopeKt.CoroutineScope(DefaultIoScheduler.INSTANCE.plus(KotlinHelpers.supervisorJob()));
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

    public static final KProperty<Object>[] $$delegatedProperties = new KProperty[]{new PropertyReference2Impl()};

    public final Preferences.Key<String> getInstallReferrerKey() {
        return installReferrerKey;
    }

    public final Preferences.Key<Set<String>> getNoFaceAssetIdsKey() {
        return noFaceAssetIdsKey;
    }
}
