/*
 * Checks Wi-Fi by scanning for access points. onCreate registers mReceiver for scan result
 * broadcasts, switches Wi-Fi on and starts one scan. The receiver then lists every result with its
 * signal level and enables Pass when the list is not empty. onDestroy unregisters the receiver and
 * switches Wi-Fi off, but only when the service was found, matching the early return in onCreate.
 * Pass and Fail record 1 or 0 with testFactory and close.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Switches Wi-Fi on and scans. Each scan result broadcast lists the access points found, and Pass
 * is enabled once at least one is listed.
 */
public class wifi extends Activity {
    private WifiManager mWifiManager;
    private Button pass_button;
    private TextView txtWifiState, txtWifiList;

    /**
     * Reads the results from the manager rather than the intent, so each broadcast shows the
     * manager's full current list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StringBuilder list = new StringBuilder();
            for (ScanResult r : mWifiManager.getScanResults())
                list.append(r.SSID).append("  ").append(r.level).append(" dBm\n");
            // Example: a single access point "lab" at -55 dBm gives "lab  -55 dBm\n", which has
            // length 13, so Pass is enabled. An empty scan leaves the list blank and Pass
            // unchanged.
            txtWifiList.setText(list);
            // Set on every broadcast, even one with no results.
            txtWifiState.setText("Wifi: scan finish...");
            if (list.length() > 0)
                pass_button.setEnabled(true);
        }
    };

    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(wifi.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(wifi.class, 1);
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
        setContentView(R.layout.wifi);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        pass_button = (Button) findViewById(R.id.button1);
        // Kept off until a scan finds at least one access point.
        pass_button.setEnabled(false);
        txtWifiState = (TextView) findViewById(R.id.txtWifiState);
        txtWifiList = (TextView) findViewById(R.id.txtWifiList);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Without the service nothing is registered or switched on, and onDestroy skips its
        // clean-up to match.
        if (mWifiManager == null) {
            txtWifiState.setText("Wifi: not exists!!!");
            return;
        }
        // Registered before the scan starts so its result broadcast is not missed.
        registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Scanning needs Wi-Fi on. Both calls return without waiting, and the results arrive later
        // through mReceiver.
        mWifiManager.setWifiEnabled(true);
        mWifiManager.startScan();
        txtWifiState.setText("Wifi: start scan...");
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
        // Guarded the same way as onCreate, because unregisterReceiver throws for a receiver that
        // was never registered.
        if (mWifiManager != null) {
            unregisterReceiver(mReceiver);
            // Wi-Fi is switched off when the screen goes, whatever its state was before the test.
            mWifiManager.setWifiEnabled(false);
        }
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
