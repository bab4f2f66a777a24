/*
 * Checks whether the device reports fingerprint hardware and lets the operator mark the result.
 * onCreate asks the fingerprint service whether a sensor is present, shows the answer and enables
 * Pass to match. The Fail and Pass handlers each hand this class with 0 or 1 to testFactory and
 * then close the screen. The secure setting "Keypad_Activity" holds 1 from onCreate and onResume
 * until the next onPause or onDestroy writes 0.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows whether the fingerprint sensor is detected. Pass is enabled only when it is.
 */
public class FingerprintTee extends Activity {

    /**
     * Same steps as OnClick_Pass but with 0. Since Back is swallowed below, these two handlers are
     * the only way off the screen.
     */
    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(FingerprintTee.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(FingerprintTee.class, 1);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this must run ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_tee);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        FingerprintManager fm = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // A null service counts as not detected rather than throwing. This can happen on a device
        // without the feature.
        boolean detected = fm != null && fm.isHardwareDetected();
        ((TextView) findViewById(R.id.fingerprint_state)).setText(detected
                ? "Fingerprint sensor detected" : "Fingerprint sensor not detected!!!");
        ((Button) findViewById(R.id.button1)).setEnabled(detected);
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
        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the operator has to choose Pass or Fail to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
