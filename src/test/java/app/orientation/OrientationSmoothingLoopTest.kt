/*
 * Runs one pass of OrientationSmoothingLoop over hand-set angles and checks the 0.98 gyroscope /
 * 0.02 sensor blend across the ±pi seam: the negative angle of each pair is lifted by 2pi before
 * blending, and the result is brought back by 2pi.
 */
package app.orientation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.orientation.OrientationListener

@RunWith(RobolectricTestRunner::class)
class OrientationSmoothingLoopTest {
    @Test
    fun blendsAcrossThePiSeamBackIntoRange() {
        // The listener does nothing; only previousAngles is read.
        val sensor = OrientationSensor(RuntimeEnvironment.getApplication(), OrientationListener { _, _, _ -> })
        // Axis 0: gyroscope angle just past -pi, sensor angle positive; axis 1 the other way round
        sensor.previousAngles[0] = -3.0f
        sensor.sensorAngles[0] = 3.0f
        sensor.previousAngles[1] = 3.14f
        sensor.sensorAngles[1] = -2.0f

        // One pass: the next comes a second later
        val job = GlobalScope.launch(Dispatchers.IO) { OrientationSmoothingLoop(this, 1000L, sensor).run() }
        // Polls for up to 200 × 25 ms = 5 s until axis 0 moves, which marks the first pass as
        // done.
        for (i in 0 until 200) if (sensor.previousAngles[0] != -3.0f) break else Thread.sleep(25)
        runBlocking { job.cancelAndJoin() }

        val twoPi = 2 * Math.PI
        // Axis 0: 0.98 × 3.2832 + 0.06 − 6.2832 ≈ −3.0057. Axis 1: 0.0857 + 3.0772 − 6.2832 ≈
        // −3.1203. Both stay inside −pi..pi.
        assertEquals(0.98 * (-3.0 + twoPi) + 0.02 * 3.0 - twoPi, sensor.previousAngles[0].toDouble(), 1e-3)
        assertEquals(0.02 * (-2.0 + twoPi) + 0.98 * 3.14 - twoPi, sensor.previousAngles[1].toDouble(), 1e-3)
    }
}
