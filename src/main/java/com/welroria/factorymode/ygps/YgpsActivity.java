/*
 * Tests the GPS receiver. onCreate checks for a GPS provider and, if there is one, asks for
 * location updates and satellite status. Fixes go to mLocationListener, which shows the
 * coordinates and enables Pass. Status reports go to mGnssCallback, which shows the satellite
 * count. onDestroy removes both, and Pass and Fail record 1 or 0 with testFactory before closing.
 * "Keypad_Activity" is 1 while the screen is in the foreground.
 */
package com.welroria.factorymode.ygps;

import android.app.Activity;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welroria.factorymode.R;
import com.welroria.factorymode.testFactory;

/**
 * GPS test. Requests GPS updates and shows the fix and the satellites in view; Pass is enabled once
 * a fix arrives.
 */
public class YgpsActivity extends Activity {
    private LocationManager mLocationManager;
    private TextView txtFix;
    private TextView txtSatellites;
    private Button pass_button;

    /**
     * Only onLocationChanged acts; the other methods are empty.
     */
    private LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            txtFix.setText("Latitude:" + location.getLatitude()
                    + "\nLongitude:" + location.getLongitude());
            // The first fix enables Pass; later fixes only refresh the coordinates.
            pass_button.setEnabled(true);
        }

        // abstract before API 30
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Counts every satellite in each report, whether or not there is a fix, so a non-zero count
     * can show while Pass is still off.
     */
    private GnssStatus.Callback mGnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            txtSatellites.setText("Satellites in view:" + status.getSatelliteCount());
        }
    };

    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(YgpsActivity.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(YgpsActivity.class, 1);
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
        setContentView(R.layout.ygps);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        pass_button = (Button) findViewById(R.id.button1);
        txtFix = (TextView) findViewById(R.id.txtFix);
        txtSatellites = (TextView) findViewById(R.id.txtSatellites);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without a GPS provider nothing is requested, so this code never enables Pass.
        if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
            txtFix.setText("GPS: not exists!!!");
        } else {
            txtFix.setText("GPS: searching...");
            // Asks for at most one update per 1000 ms with no minimum distance, so a device lying
            // still keeps getting fixes. Both requests throw SecurityException unless location
            // permission has been granted.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
                    mLocationListener);
            mLocationManager.registerGnssStatusCallback(mGnssCallback);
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
        // Stops both the location updates and the status reports so GPS is not kept busy for a
        // closed screen.
        mLocationManager.removeUpdates(mLocationListener);
        mLocationManager.unregisterGnssStatusCallback(mGnssCallback);
        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so only Pass or Fail can end the test.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
