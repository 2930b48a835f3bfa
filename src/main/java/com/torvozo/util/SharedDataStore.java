/*
 * Provides one Preferences DataStore file named shared_data_store per process, created lazily
 * through the preferencesDataStore delegate, plus the two keys stored in it. Its work runs on a
 * coroutine scope on the IO dispatcher with a SupervisorJob, so one failed job does not cancel the
 * scope. No migrations are applied.
 */
package com.torvozo.util;

import android.content.Context;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.SupervisorKt;

import kotlinx.coroutines.CoroutineScope;

import java.util.List;
import java.util.Set;

import androidx.datastore.core.DataMigration;

import kotlinx.coroutines.Dispatchers;

import androidx.datastore.core.DataStore;

import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import androidx.datastore.preferences.core.Preferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference2Impl;

import kotlin.properties.ReadOnlyProperty;

import kotlin.reflect.KProperty;

public final class SharedDataStore {
    public static final SharedDataStore INSTANCE = new SharedDataStore();
    private static final ReadOnlyProperty dataStoreDelegate;
    public static final Preferences.Key<String> installReferrerKey;
    public static final Preferences.Key<Set<String>> noFaceAssetIdsKey;

    static {
        Function1<Context, List<DataMigration<Preferences>>> produceMigrations = context -> CollectionsKt.emptyList();
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        dataStoreDelegate = PreferenceDataStoreDelegateKt.preferencesDataStore("shared_data_store", null, produceMigrations, scope);
        // Keys match by name, so any code that uses "install_referrer" reads and writes this same
        // entry.
        installReferrerKey = new Preferences.Key<>("install_referrer");
        noFaceAssetIdsKey = new Preferences.Key<>("no_face_asset_ids");
    }

    private SharedDataStore() {
    }

    public static DataStore<Preferences> getDataStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // The delegate takes a property reference as its second argument, which
        // $$delegatedProperties supplies; it returns the same DataStore instance on every call.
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
