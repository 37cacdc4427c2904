/*
 * Works out which of four rotations the phone is held in from accelerometer and magnetometer
 * readings. The listener copies each sensor's latest three axes into two shared arrays.
 * getOrientation builds a rotation matrix from those arrays and sorts pitch and roll in degrees
 * into 0, 90, 180 or 270. Call register before getOrientation, because the arrays start as zeros,
 * and call unregister to stop updates.
 */
package com.brivoro.phototimer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class DeviceOrientation {
	final static String LOG_TAG="DeviceOrientationTag";
	final SensorManager sensorManager;
	/**
	 * The listener writes the newest accelerometer x, y and z here, and getOrientation reads them.
	 * The magnetometer array below is used the same way.
	 */
	final float[] valuesAccel = new float[3];
	final float[] valuesMagnet = new float[3];
	/**
	 * Конструктор
	 * @param pContext
	 */
	DeviceOrientation(Context pContext) {
		sensorManager=(SensorManager)pContext.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Отмена слушателя сенсоров
	 */
	public void unregister() {
		sensorManager.unregisterListener(listener);
	}

	/**
	 * Регистрация слушателя сенсоров
	 */
	public void register() {
        Sensor sensorAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor sensorMagnet = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Both sensors report to the one listener, which tells them apart by sensor type.
        sensorManager.registerListener(listener, sensorAccel, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(listener, sensorMagnet, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Определение попадания числа в диапазон
	 * @param value
	 * @param center 
	 * @return
	 */
	final boolean inRange(int value, int center) {
		// Inclusive window of ±30 around center: inRange(100, 90) and inRange(60, 90) are true,
		// inRange(121, 90) is false.
		final int range=30;
		int low=(center-range); 
		int high=(center+range);

		return value>=low && value<=high;
	}

	/**
	 * Обработчик сенсоров
	 */
	final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

                switch (event.sensor.getType()) {
                        case Sensor.TYPE_ACCELEROMETER:
                                // The three values are copied out so that getOrientation can
                                // combine the latest reading of each sensor, even though the
                                // readings arrive in separate events.
                                System.arraycopy(event.values, 0, valuesAccel, 0, 3);
                        break;
                        case Sensor.TYPE_MAGNETIC_FIELD:
                                System.arraycopy(event.values, 0, valuesMagnet, 0, 3);
                        break;
                }
        }
    	};


	/**
	 * Возвращает текущий угол ориентации телефона в градусах
	 * @return угол ориентации телефона в градусах
	 */
	public int getOrientation() {
	    float[] values = new float[3];
	    float[] R = new float[9];
	
	    // No inclination matrix is needed, so null is passed. The result depends on both arrays
	    // holding real readings.
	    SensorManager.getRotationMatrix(R, null, valuesAccel, valuesMagnet);
	    SensorManager.getOrientation(R, values);
	
	    values[0] = (float)Math.toDegrees(values[0]);
	    values[1] = (float)Math.toDegrees(values[1]);
	    values[2] = (float)Math.toDegrees(values[2]);
            
            // Index 1 is pitch and index 2 is roll. Azimuth in index 0 is converted but never
            // used.
            int y=Math.round(values[1]);
            int z=Math.round(values[2]);
            
            int result=0;
            
            // Worked cases: pitch 5 with roll 85 gives 90; pitch 5 with roll -100 gives 270; pitch
            // 80 gives 180. Pitch 45, or pitch and roll both near 0, matches no window and leaves
            // the default 0.
            if(inRange(y, 0))
            {
                if(inRange(z, 90))
                {
                    Log.d(LOG_TAG, "Orientation 90 degree");
                    result=90;
                } else
                if (inRange(z, -90)) {
                    Log.d(LOG_TAG, "Orientation 270 degree");
                    result=270;
                }
            } else if(inRange(y, 90)) {
                Log.d(LOG_TAG, "Orientation 180 degree");
                result=180;   
            } else if(inRange(y, -90)) {
                Log.d(LOG_TAG, "Orientation 0 degree");
                result=0;
            }
            
            return result;
	
	}
}
