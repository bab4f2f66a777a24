/*
 * Turns accelerometer and magnetometer readings into a compass heading for the operator to judge.
 * onCreate registers one listener with both sensors. The listener keeps the latest copy of each in
 * mGravity and mGeomagnetic and, once both exist, derives the azimuth through a rotation matrix
 * and shows it in whole degrees. OnClick_Pass unregisters the listener, onDestroy does so again,
 * and both handlers record 1 or 0 with testFactory before closing. "Keypad_Activity" is 1 while
 * the screen is in the foreground and 0 after it pauses.
 */
package com.welroria.factorymode.compass;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welroria.factorymode.R;
import com.welroria.factorymode.testFactory;

/**
 * Compass test. Shows the live heading computed from the accelerometer and the magnetic field
 * sensor. Pass is disabled only when one of them is missing.
 */
public class CompassActivity extends Activity {
    private SensorManager sm;
    private TextView txtHeading;
    /**
     * Latest accelerometer sample; null until the first one arrives.
     */
    private float[] mGravity;
    /**
     * Latest magnetic field sample; null until the first one arrives.
     */
    private float[] mGeomagnetic;

    private SensorEventListener compassListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Only the two sensors registered in onCreate reach here, so anything other than the
            // accelerometer is the magnetometer. The values are cloned because the framework may
            // reuse the event object for later samples.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                mGravity = event.values.clone();
            else
                mGeomagnetic = event.values.clone();
            // r receives the 3x3 rotation matrix in row order. orientation receives azimuth, pitch
            // and roll in radians.
            float[] r = new float[9];
            float[] orientation = new float[3];
            // Needs one reading of each; false also when the device is in free fall.
            if (mGravity != null && mGeomagnetic != null
                    && SensorManager.getRotationMatrix(r, null, mGravity, mGeomagnetic)) {
                // Only orientation[0], the azimuth, is used. Example: -1.5708 rad gives -90
                // degrees, then (-90 + 360) % 360 = 270. For 0.5 rad, 28.6 degrees is cut to 28 by
                // the int cast.
                SensorManager.getOrientation(r, orientation);
                // azimuth is -180..180 degrees, 0 = magnetic north; shown as 0..359
                int heading = ((int) Math.toDegrees(orientation[0]) + 360) % 360;
                txtHeading.setText("Heading: " + heading + "°");
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(CompassActivity.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        sm.unregisterListener(compassListener);
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(CompassActivity.class, 1);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        txtHeading = (TextView) findViewById(R.id.txtHeading);

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // If either sensor is missing, nothing is registered and Pass is disabled, leaving Fail as
        // the only way out.
        if (acc == null || mag == null) {
            txtHeading.setText("Compass: not exists!!!");
            findViewById(R.id.button1).setEnabled(false);
        } else {
            // Both sensors report at SENSOR_DELAY_UI. No heading appears until each has reported
            // at least once.
            sm.registerListener(compassListener, acc, SensorManager.SENSOR_DELAY_UI);
            sm.registerListener(compassListener, mag, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    protected void onDestroy() {
        sm.unregisterListener(compassListener);
        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the test ends only through Pass or Fail.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
