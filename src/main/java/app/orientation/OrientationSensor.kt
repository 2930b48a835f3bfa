package app.orientation

import android.content.Context
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Job
import java.util.Observable
import java.util.Observer
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Device orientation from the accelerometer, magnetometer and gyroscope, which notify it of each
 * event. Accelerometer and magnetometer give sensorAngles; each gyroscope step turns
 * orientationAngles (a rotation matrix) and gives previousAngles. OrientationSmoothingLoop blends
 * the two into smoothedAngles and posts updateRunnable on handler, which hands them to the
 * listener in degrees. Angles are azimuth, pitch, roll in radians.
 */
class OrientationSensor(context: Context, private val listener: OrientationListener) : Observer {
    @JvmField val accelerometer = AccelerometerSource(context)
    @JvmField val gyroscope = GyroscopeSource(context)
    @JvmField val magnetometer = MagnetometerSource(context)
    @JvmField val smoothing = SmoothingBuffer()
    @JvmField var job: Job? = null
    @JvmField val handler = Handler(Looper.getMainLooper())

    @JvmField val previousAngles = FloatArray(3)
    @JvmField val sensorAngles = FloatArray(3)
    @JvmField val smoothedAngles = FloatArray(3)
    /** 3x3 row-major rotation matrix that the gyroscope steps turn. */
    @JvmField var orientationAngles = calculateOrientationAngles(previousAngles)

    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    private var hasSensorAngles = false
    private var gyroTimestamp = 0L

    @JvmField val updateRunnable = Runnable {
        val values = smoothing.values
        for (i in 0..2) {
            val degrees = Math.toDegrees(smoothedAngles[i].toDouble())
            if (i < values.size) values[i] = degrees else values.add(degrees)
        }
        listener.orientation(values[0], values[1], values[2])
    }

    override fun update(o: Observable?, arg: Any?) {
        val event = arg as SensorEvent
        when (o) {
            accelerometer -> event.values.copyInto(gravity, 0, 0, 3)
            magnetometer -> event.values.copyInto(geomagnetic, 0, 0, 3)
            gyroscope -> return turnByGyroscope(event)
        }
        val rotation = FloatArray(9)
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, sensorAngles)
            hasSensorAngles = true
        }
    }

    private fun turnByGyroscope(event: SensorEvent) {
        // The gyroscope only gives turns: it starts from the first accelerometer/magnetometer angles
        if (!hasSensorAngles) return
        if (gyroTimestamp == 0L) {
            sensorAngles.copyInto(previousAngles)
            orientationAngles = calculateOrientationAngles(sensorAngles)
        } else {
            val dt = (event.timestamp - gyroTimestamp) * 1e-9f
            val (x, y, z) = event.values
            val speed = sqrt(x * x + y * y + z * z)
            val halfAngle = speed * dt / 2
            val s = if (speed > 1e-9f) sin(halfAngle) / speed else 0f
            val step = FloatArray(9)
            SensorManager.getRotationMatrixFromVector(step, floatArrayOf(x * s, y * s, z * s, cos(halfAngle)))
            orientationAngles = multiply(orientationAngles, step)
            SensorManager.getOrientation(orientationAngles, previousAngles)
        }
        gyroTimestamp = event.timestamp
    }

    companion object {
        /** The rotation matrix of the given angles, which SensorManager.getOrientation reads back. */
        @JvmStatic
        fun calculateOrientationAngles(angles: FloatArray): FloatArray {
            val sa = sin(angles[0]); val ca = cos(angles[0])
            val sp = sin(angles[1]); val cp = cos(angles[1])
            val sr = sin(angles[2]); val cr = cos(angles[2])
            return floatArrayOf(
                ca * cr - sa * sp * sr, sa * cp, ca * sr + sa * sp * cr,
                -sa * cr - ca * sp * sr, ca * cp, -sa * sr + ca * sp * cr,
                -cp * sr, -sp, cp * cr)
        }

        private fun multiply(a: FloatArray, b: FloatArray) = FloatArray(9) { i ->
            val r = i / 3 * 3
            val c = i % 3
            a[r] * b[c] + a[r + 1] * b[3 + c] + a[r + 2] * b[6 + c]
        }
    }
}
