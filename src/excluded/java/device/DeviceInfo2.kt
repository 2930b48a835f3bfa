/*
 * Keeps device-related state in one process-wide object: sensor and callback references, a
 * volatile ready flag, atomic flags, and a session id that getSessionId creates once as a random
 * UUID and then reuses, returning null whenever SafeGuard reports the class disabled.
 */
package device

import android.hardware.SensorManager
import safety.SafeGuard
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object DeviceInfo2 {
    var sensorManager: SensorManager? = null

    private var sessionId: String? = null

    // Created on first request; null while guarded or after a failure
    @JvmStatic
    fun getSessionId(): String? {
        if (SafeGuard.isDisabled(DeviceInfo2::class.java)) return null
        try {
            if (sessionId == null)
                sessionId = UUID.randomUUID().toString()
            return sessionId as String
        } catch (t: Throwable) {
            SafeGuard.report(DeviceInfo2::class.java, t)
            return null
        }
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var callback: DeviceCallback

    @Volatile var ready = false

    private val sensorListener = SensorListener()

    private val firstRun = AtomicBoolean(true)

    private val started = AtomicBoolean(false)
}
