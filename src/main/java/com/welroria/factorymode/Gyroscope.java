/*
 * Shows live gyroscope readings and lets the operator mark the result. onCreate looks up the
 * default gyroscope and registers gyroListener. Each reading rewrites the text and enables Pass,
 * so Pass stays off until the first event. OnClick_Pass unregisters the listener, onDestroy
 * unregisters it again, and both handlers record 1 or 0 with testFactory before closing.
 * "Keypad_Activity" is 1 while the screen is in the foreground and 0 once it pauses.
 */
package com.welroria.factorymode;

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
import android.widget.Button;
import android.widget.TextView;

/**
 * Gyroscope test. Shows the live x/y/z rates; Pass is enabled after the first reading.
 */
public class Gyroscope extends Activity {
    private SensorManager sm;
    private TextView txtGyroscope;
    private Button pass_button;

    /**
     * Called for every sample at SENSOR_DELAY_NORMAL. The views it writes to are assigned in
     * onCreate before the listener is registered.
     */
    private SensorEventListener gyroListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // DATA_X, DATA_Y and DATA_Z index the first three values, which are the rotation rates
            // around each axis in rad/s.
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            txtGyroscope.setText("Gyroscope:" + "\nx:" + x + "\ny:" + y + "\nz:" + z);
            // Re-enabling on every event has no further effect after the first. A reading of all
            // zeros still counts.
            pass_button.setEnabled(true);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(Gyroscope.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        // Stops updates before finish so no more samples are delivered to this closing screen.
        sm.unregisterListener(gyroListener);
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(Gyroscope.class, 1);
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
        setContentView(R.layout.gyroscope);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        pass_button = (Button) findViewById(R.id.button1);
        txtGyroscope = (TextView) findViewById(R.id.txtGyroscope);

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Without a gyroscope nothing is registered, so this code never enables Pass.
        if (gyro == null)
            txtGyroscope.setText("Gyroscope: not exists!!!");
        else
            sm.registerListener(gyroListener, gyro, SensorManager.SENSOR_DELAY_NORMAL);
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
        sm.unregisterListener(gyroListener);
        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the test can end only through Pass or Fail.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
