package app.orientation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.Observable

/**
 * Registered as the listener of the device's magnetometer (sensor is null when there is none); hands each
 * event on to its observers (the OrientationSensor).
 */
class MagnetometerSource(context: Context) : Observable(), SensorEventListener {
    @JvmField val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    @JvmField val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    override fun onSensorChanged(event: SensorEvent) {
        setChanged()
        notifyObservers(event)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
