/*
 * Lights a camera flash as a torch so an operator can see whether it works. onCreate walks the
 * camera ids, keeps the first whose characteristics report a flash, and turns its torch on.
 * setTorch is the only path to the camera service and does nothing while no id was found. Pass and
 * Fail turn the torch off before recording 1 or 0 with testFactory and closing, and onDestroy
 * turns it off again. "Keypad_Activity" is 1 while the screen is in the foreground and 0 after it
 * pauses.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Keeps the flash of the first camera that has one lit as a torch. Pass stays disabled when no
 * camera has a flash.
 */
public class FlashLight extends Activity {
    private CameraManager mCameraManager;
    /** id of the first camera with a flash, or null when none has one */
    private String mCameraId;

    /**
     * With no flash camera this is a no-op, so callers need no check of their own. An access
     * failure is printed, and the torch stays as it was.
     */
    private void setTorch(boolean on) {
        if (mCameraId == null)
            return;
        try {
            mCameraManager.setTorchMode(mCameraId, on);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void OnClick_Fail(View v) {
        // Turned off first so the light does not stay on after the screen closes.
        setTorch(false);
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(FlashLight.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        setTorch(false);
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(FlashLight.class, 1);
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
        setContentView(R.layout.flashlight);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        Button pass_button = (Button) findViewById(R.id.button1);
        TextView state = (TextView) findViewById(R.id.flashlight_state);
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing key, which gives null, as no flash.
                // Example: if ids "0" and "1" exist and only "1" has a flash, the loop skips "0"
                // and breaks with mCameraId = "1".
                if (Boolean.TRUE.equals(mCameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    mCameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // A failure partway through leaves mCameraId as found so far, or null if none was
            // found yet. In the null case the check below shows the no-flash text.
            e.printStackTrace();
        }
        if (mCameraId == null) {
            state.setText("Flash light not exists!!!");
            return;
        }
        setTorch(true);
        state.setText("Flash light on");
        // Only reached after the torch was requested, so this code never enables Pass without a
        // flash camera.
        pass_button.setEnabled(true);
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
        // Also covers the screen being destroyed without Pass or Fail having been pressed.
        setTorch(false);
        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
