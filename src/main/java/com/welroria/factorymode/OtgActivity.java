/*
 * Watches USB host connections so an operator can check the OTG port. onCreate registers
 * mUsbReceiver for attach and detach broadcasts, then shows the current device list once. After
 * that, each broadcast goes through showDevice, which sets both the text and whether Pass is
 * enabled. Pass and Fail record 1 or 0 with testFactory and close, and onDestroy unregisters the
 * receiver. The secure setting "Keypad_Activity" is 1 while the screen is in the foreground and 0
 * after it pauses.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * OTG test. Shows the USB device plugged in through OTG; Pass is enabled while one is attached.
 */
public class OtgActivity extends Activity {
    private TextView txtOtg;
    private Button pass_button;

    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With this filter, any action other than attach is a detach. A detach clears the
            // display and disables Pass, even if another device is still attached.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
                showDevice((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
            else
                showDevice(null);
        }
    };

    /**
     * The single place that keeps the text and Pass in step. Null means no device and turns Pass
     * off; any device has its name shown and turns Pass on.
     */
    private void showDevice(UsbDevice device) {
        if (device == null) {
            txtOtg.setText("OTG: no USB device, please plug one in");
            pass_button.setEnabled(false);
        } else {
            txtOtg.setText("OTG device: " + device.getDeviceName());
            pass_button.setEnabled(true);
        }
    }

    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(OtgActivity.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(OtgActivity.class, 1);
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
        setContentView(R.layout.otg);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        pass_button = (Button) findViewById(R.id.button1);
        txtOtg = (TextView) findViewById(R.id.txtOtg);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered before the current list is read, so a device plugged in from here on is still
        // reported.
        registerReceiver(mUsbReceiver, filter);

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            // When the service is missing, the Pass button keeps whatever state the layout gave
            // it.
            txtOtg.setText("OTG: not supported!!!");
        } else if (usbManager.getDeviceList().isEmpty()) {
            showDevice(null);
        } else {
            // getDeviceList returns a map, so with several devices the one shown is whichever the
            // iterator yields first.
            showDevice(usbManager.getDeviceList().values().iterator().next());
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
        // Unconditional because onCreate always registers. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(mUsbReceiver);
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
