package app.orientation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Shifting a negative angle by this brings it next to a positive one across the +-pi seam.
 */
private const val TWO_PI = 2 * Math.PI
private const val PI_VALUE = Math.PI
private const val HALF_PI = PI_VALUE / 2

// Periodically blends the previous angles (weight 0.98) with the latest sensor angles,
// stores the result as the new orientation and posts the update runnable on the handler.
class OrientationSmoothingLoop(private val scope: CoroutineScope, private val smoothingDelay: Long, private val orientation: OrientationSensor) {
    suspend fun run() {
        while (true) {
            // Also stops on cancellation: delay throws CancellationException once the scope is
            // cancelled.
            if (!scope.isActive) break
            delay(smoothingDelay)
            // When the two angles lie on opposite sides of the +-pi boundary, the negative one is shifted by 2pi before blending.
            if (orientation.previousAngles[0] < -HALF_PI && orientation.sensorAngles[0] > 0) {
                // Worked numbers: previous -3.0, sensor 3.0 gives 0.98 * 3.2832 + 0.02 * 3.0 =
                // 3.2775, less 2pi is -3.0057, so the result stays near the seam and does not swing through zero.
                orientation.smoothedAngles[0] = (0.98f * (orientation.previousAngles[0] + TWO_PI) + 0.01999998f * orientation.sensorAngles[0]).let {
                        if (it > PI_VALUE) it - TWO_PI else it }.toFloat()
            } else if (orientation.sensorAngles[0] < -HALF_PI && orientation.previousAngles[0] > 0) {
                orientation.smoothedAngles[0] = (0.01999998f * (orientation.sensorAngles[0] + TWO_PI) + 0.98f * orientation.previousAngles[0]).let {
                        if (it > PI_VALUE) it - TWO_PI else it }.toFloat()
            } else {
                // The two weights add up to about 1, so a steady input is kept; previous 1.0 and
                // sensor 2.0 give about 1.02.
                orientation.smoothedAngles[0] = 0.01999998f * orientation.sensorAngles[0] + 0.98f * orientation.previousAngles[0]
            }

            if (orientation.previousAngles[1] < -HALF_PI && orientation.sensorAngles[1] > 0) {
                orientation.smoothedAngles[1] = (0.98f * (orientation.previousAngles[1] + TWO_PI) + 0.01999998f * orientation.sensorAngles[1]).let {
                        if (it > PI_VALUE) it - TWO_PI else it }.toFloat()
            } else if (orientation.sensorAngles[1] < -HALF_PI && orientation.previousAngles[1] > 0) {
                orientation.smoothedAngles[1] = (0.01999998f * (orientation.sensorAngles[1] + TWO_PI) + 0.98f * orientation.previousAngles[1]).let {
                        if (it > PI_VALUE) it - TWO_PI else it }.toFloat()
            } else {
                orientation.smoothedAngles[1] = 0.01999998f * orientation.sensorAngles[1] + 0.98f * orientation.previousAngles[1]
            }

            if (orientation.previousAngles[2] < -HALF_PI && orientation.sensorAngles[2] > 0) {
                orientation.smoothedAngles[2] = (0.98f * (orientation.previousAngles[2] + TWO_PI) + 0.01999998f * orientation.sensorAngles[2]).let {
                        if (it > PI_VALUE) it - TWO_PI else it }.toFloat()
            } else if (orientation.sensorAngles[2] < -HALF_PI && orientation.previousAngles[2] > 0) {
                orientation.smoothedAngles[2] = (0.01999998f * (orientation.sensorAngles[2] + TWO_PI) + 0.98f * orientation.previousAngles[2]).let {
                        if (it > PI_VALUE) it - TWO_PI else it }.toFloat()
            } else {
                orientation.smoothedAngles[2] = 0.01999998f * orientation.sensorAngles[2] + 0.98f * orientation.previousAngles[2]
            }

            // Uses the new smoothed angles before they become the baseline for the next pass.
            orientation.orientationAngles = OrientationSensor.calculateOrientationAngles(orientation.smoothedAngles)

            // Each pass must blend against the last smoothed result, so this copy comes after all
            // three axes are computed; all three arrays need at least 3 elements.
            System.arraycopy(orientation.smoothedAngles, 0, orientation.previousAngles, 0, 3)

            // Posting defers the update to the handler's thread instead of running it on this
            // coroutine.
            orientation.handler.post(orientation.updateRunnable)
        }
    }
}
