package com.torvozo.util

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedDataStoreTest {
    @Test
    fun keepsValuesInThePreferencesFile() = runBlocking {
        val store = SharedDataStore.getDataStore(RuntimeEnvironment.getApplication())
        store.edit { it[SharedDataStore.installReferrerKey] = "utm_source=test" }
        assertEquals("utm_source=test", store.data.first()[SharedDataStore.installReferrerKey])
    }
}
