/*
 * Hosts a single full-screen WebView. It loads the portal address when a validated internet
 * connection exists, and a bundled offline page otherwise. onCreate builds the layout and sets up
 * the WebView, its JavaScript bridge, cookie policy and clients, then hands the view to
 * UnityWebViewInterface. The lifecycle callbacks pause, resume, save and restore that same view,
 * so they rely on onCreate having assigned it first. Both the call-state observer and onResume
 * reach GameSyncClientHolder through coroutines in lifecycleScope, and those coroutines are
 * cancelled when the activity is destroyed.
 */
package com.pribelia.webview

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope

import com.torvozo.sharedprefs.SharedPreferencesManagerKt.getSharedPreferencesManager

import app.webbridge.AppWebViewClient
import app.webbridge.ExistingPlayerMarker
import app.webbridge.GameSyncClientHolder
import app.webbridge.InsetsPaddingListener
import app.webbridge.PermissionGrantingChromeClient
import app.webbridge.WebViewJsInterface

import java.io.File

import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; the pause, resume, save, restore and key callbacks all read it, so it
     * must be set before any of them runs.
     */
    lateinit var web: WebView
    lateinit var rootLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The name is recorded on both create and resume, so the stored value names this activity
        // whenever it comes back to the foreground.
        getSharedPreferencesManager(this).saveLastActivity(MainActivity::class.java.name)

        // The holder gets the application context rather than the activity, so its reference is
        // not tied to one activity instance.
        GameSyncClientHolder.appContext = applicationContext

        // While a call is active, users who already confirmed the TOS get marked as existing players once
        WebState.INSTANCE.observableIsCallActive.observe(this) { isCallActive ->
            if (isCallActive) {
                val externalFilesDir = getExternalFilesDir(null)
                // The marker file is checked only when external storage is available; a null
                // directory skips marking entirely.
                if (externalFilesDir != null && File(externalFilesDir, ".confirmedTOS").exists()) {
                    val sharedPreferences = getSharedPreferences("pribelia_webview_user", Context.MODE_PRIVATE)
                    // Until this flag reads true, every activation of a call launches another
                    // markExistingPlayer attempt.
                    if (!sharedPreferences.getBoolean("MARKED_EXISTING_PLAYER", false)) {
                        val marker = ExistingPlayerMarker(sharedPreferences)
                        // Runs in lifecycleScope, so the suspend call is cancelled if the activity
                        // is destroyed mid-request.
                        lifecycleScope.launch {
                            GameSyncClientHolder.markExistingPlayer(marker)
                        }
                    }
                }
            }
        }

        rootLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The root handles window insets itself, because decor fitting is turned off below and
            // the system no longer pads the content for the bars.
            setOnApplyWindowInsetsListener(InsetsPaddingListener(this))
        }

        setContentView(rootLayout)
        Log.d("AssistantWebView", "web view activity")

        // Enable remote debugging in debuggable builds only
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Create WebView
        web = WebView(this)
        val settings = web.settings
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            // Appends a token to the system default agent, so requests carry both the standard
            // agent and this marker.
            userAgentString = userAgentString + " AssistantNativeWebView/1.0"
            // Lets page audio and video start without a tap, for example during a call.
            mediaPlaybackRequiresUserGesture = false
            allowFileAccess = true
            allowContentAccess = true
        }

        // Add JS interface
        web.addJavascriptInterface(WebViewJsInterface(this, this), "Android")

        // Cookies
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are enabled per WebView; the global setAcceptCookie above does not
        // cover them.
        cookieManager.setAcceptThirdPartyCookies(web, true)

        // WebChromeClient and WebViewClient
        web.webChromeClient = PermissionGrantingChromeClient()
        web.webViewClient = AppWebViewClient(this)

        web.setBackgroundColor(ContextCompat.getColor(this, R.color.monochromeGrey))

        rootLayout.addView(
            web,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )

        // Edge-to-edge drawing is enabled here, which is why the root's insets listener supplies
        // the spacing.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Persist existing session cookies
        val sessionCookies = CookieManager.getInstance()
        // flush writes the cookies held in memory to persistent storage; it is skipped while the
        // portal has no cookies.
        if (sessionCookies.getCookie(portalUrl) != null) {
            sessionCookies.flush()
        }

        // The choice is made once, at creation; losing or regaining connectivity later does not
        // switch pages here.
        if (hasInternetAccess()) {
            web.loadUrl(portalUrl)
        } else {
            // Points to the offlinepage folder under the app's assets, reached through the
            // android_asset file URL.
            val offlinePageUrl = "file:///android_asset/offlinepage/Home.html"
            web.loadUrl(offlinePageUrl)
        }

        // Set currentWebView for Unity communication
        UnityWebViewInterface.INSTANCE.setCurrentWebView(web)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads the bundle that onSaveInstanceState wrote under the same key; if the key is
        // absent, the page loaded in onCreate stays.
        savedInstanceState.getBundle("webViewState")?.let { web.restoreState(it) }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the WebView so it can suspend its own processing while the
        // activity is hidden.
        web.onPause()
    }

    override fun onResume() {
        super.onResume()
        getSharedPreferencesManager(this).saveLastActivity(MainActivity::class.java.name)
        web.onResume()

        // Each resume during an active call posts a full-screen request to the game client.
        if (WebState.INSTANCE.isCallActive()) {
            Log.d("GameSyncClient", "sendFullScreenVideoCall isFullScreen: true")
            lifecycleScope.launch {
                GameSyncClientHolder.postFullScreenVideoCall(true)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val webViewState = Bundle()
        // saveState keeps the back/forward history rather than the full page content; the key must
        // match the one read on restore.
        web.saveState(webViewState)
        outState.putBundle("webViewState", webViewState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back moves through page history only while the WebView has focus and has an entry to
        // return to; otherwise normal activity back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack() && web.isFocused) {
            web.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("AssistantWebView Permissions", "Request Code: $requestCode")
        // Pairs the two arrays by index. Example: permissions [CAMERA, RECORD_AUDIO] with grants
        // [0, -1] log GRANTED, then DENIED.
        permissions.forEachIndexed { index, permission ->
            val result =
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) "GRANTED" else "DENIED"
            Log.d("AssistantWebView Permissions", "Permission: $permission, Result: $result")
        }
    }

    /**
     * Returns true only when the active network is both internet-capable and validated. A network
     * with internet capability that failed validation, such as one behind a captive portal, counts
     * as offline.
     */
    private fun hasInternetAccess(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetwork
        val caps = activeNetwork?.let { cm.getNetworkCapabilities(it) }

        val hasInet = activeNetwork != null &&
                caps != null &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // The transport type only feeds the log line and never changes the result. WiFi is checked
        // first, so a network with several transports reports the first match in that order.
        val typeManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val connType = if (typeManager == null) {
            "Unknown"
        } else {
            val typeCaps = typeManager.getNetworkCapabilities(typeManager.activeNetwork)
            when {
                typeCaps != null && typeCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                typeCaps != null && typeCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                typeCaps != null && typeCaps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                else -> "Other"
            }
        }
        Log.d("AssistantWebView", "ConnectionHelper hasInet: $hasInet | connType: $connType")
        return hasInet
    }

    companion object {
        const val defaultInt = 0

        /** The portal address; the system property "pribelia.portalUrl" (or a test) points it at another host. */
        @JvmField
        var portalUrl: String = System.getProperty("pribelia.portalUrl") ?: "https://portal.example/"
    }

}
