/*
 * Registers a Play Store package with a bindable referrer service in Robolectric, so the install
 * referrer library's bind returns referrerService, and then runs
 * InstallReferrerHelper.applicationStarted. The first run reports the connection result and the
 * referrer to Unity and stores the referrer in SharedDataStore. A later run reports only the
 * stored value. When binding fails, the SERVICE_UNAVAILABLE report repeats after a 500 ms
 * back-off. setUp removes the stored referrer so each test starts uncached.
 */
package com.torvozo.iap

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.torvozo.util.SharedDataStore
import com.torvozo.util.UnityApplication
import com.unity3d.player.UnityPlayer
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallReferrerHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

    /** The Play Store's referrer service, as the library's AIDL interface expects it. */
    private val referrerService = object : IGetInstallReferrerService.Stub() {
        // The reply puts the requesting package into the referrer, so the test for the app gives
        // "utm_source=test&pkg=" followed by the app's package name.
        override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=test&pkg=" + request.getString("package_name")) }
    }

    @Before
    fun setUp() {
        UnityApplication.onNativePluginListenerReady()
        runBlocking { SharedDataStore.getDataStore(app).edit { it.remove(SharedDataStore.installReferrerKey) } }
        UnityPlayer.sentMessages.clear()
    }

    private fun installPlayStore() {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = store.packageName; versionCode = 80837300 })
        // The service and its intent filter let the bind intent resolve to the store's component.
        pm.addServiceIfNotPresent(store)
        pm.addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // Binding with this action and component hands back referrerService as the binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), store, referrerService)
    }

    private fun messages(count: Int): List<String> {
        // The referrer is fetched off the test thread, so this polls up to 500 times at 10 ms,
        // about 5 s, running main-looper work each time; it returns whatever was sent even when
        // short, so the assertion shows the shortfall.
        for (i in 0 until 500) {
            if (UnityPlayer.sentMessages.size >= count) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return UnityPlayer.sentMessages.map { it.method + " " + it.message }
    }

    @Test
    fun readsTheReferrerOnceAndThenFromTheCache() {
        installPlayStore()
        InstallReferrerHelper.applicationStarted(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        val referrer = "utm_source=test&pkg=" + app.packageName
        // The connection result comes before the referrer.
        assertEquals(listOf("OnInstallReferrerConnection OK", "OnInstallReferrer $referrer"), messages(2))
        assertEquals(referrer, runBlocking { SharedDataStore.getDataStore(app).data.first()[SharedDataStore.installReferrerKey] })

        UnityPlayer.sentMessages.clear()
        InstallReferrerHelper.applicationStarted(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        // The second run makes no connection and answers from the cache.
        assertEquals(listOf("OnInstallReferrer $referrer"), messages(1))
    }

    @Test
    fun retriesAfterABackOffWhileTheStoreIsUnavailable() {
        installPlayStore()
        // The bind fails, so the library reports SERVICE_UNAVAILABLE.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
        InstallReferrerHelper.applicationStarted(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        assertEquals(listOf("OnInstallReferrerConnection SERVICE_UNAVAILABLE"), messages(1))
        // At 499 ms no retry has run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertEquals(1, UnityPlayer.sentMessages.size)
        // One more millisecond reaches 500 ms, where the retry runs and fails the same way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("OnInstallReferrerConnection SERVICE_UNAVAILABLE", "OnInstallReferrerConnection SERVICE_UNAVAILABLE"), messages(2))
    }
}
