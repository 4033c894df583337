/*
 * Listens to the Android orientation sensor and passes the azimuth in degrees to an
 * OrientationListener. start registers this object at UI rate and stop unregisters it.
 * onSensorChanged forwards a reading only when it differs from the previous reading by more than
 * 1.
 */
package net.brarinex.easywalking.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
  /**
   * 传进来的Context对象
   */
  private Context context;

  /**
   * SensorManager对象
   */
  private SensorManager sensorManager;

  /**
   * 方向传感器
   */
  private Sensor sensor;

  /**
   * 传感器监听对象
   */
  private OrientationListener listener;

  private float lastAzimuth;

  public OrientationSensor(Context context) {
    this.context = context;
  }

  public void start() {
    // 获得SensorManager对象
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    if (sensorManager != null) {
      // 获取方向传感器
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    // If the sensor service or the orientation sensor is missing, nothing is registered and the
    // listener is never called, with no error raised.
    if (sensor != null) {
      // 注册sensor监听
      sensorManager.registerListener(this, sensor,
          SensorManager.SENSOR_DELAY_UI);
    }
  }

  /**
   * sensorManager is assigned only in start, so start must run before stop.
   */
  public void stop() {
    // 注销sensor监听
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor arg0, int arg1) {

  }

  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
      float x = sensorEvent.values[SensorManager.DATA_X];
      // The comparison is against the previous event, not the last reported value, and lastAzimuth
      // starts at 0. Readings of 10.0, 10.8 and 11.6 move 1.6 in total, but each step is only 0.8,
      // so none fires after the first.
      if (Math.abs(x - lastAzimuth) > 1) {
        if (listener != null) {
          listener.onOrientationChanged(x);
        }
      }
      // 记录数值,以便比较
      lastAzimuth = x;
    }
  }

  /**
   * 设置传感器监听对象
   */
  public void setOnOrientationListener(OrientationListener l) {
    listener = l;
  }

  /**
   * 传感器监听接口
   */
  public interface OrientationListener {
    void onOrientationChanged(float angle);
  }
}
