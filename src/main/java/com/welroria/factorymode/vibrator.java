/*
 * Runs the vibrator so the operator can feel it and then mark the result. onResume starts a
 * repeating pattern and onPause cancels it, so the motor runs only while the screen is in the
 * foreground. Pass and Fail also cancel it before recording 1 or 0 with testFactory and closing.
 * onCreate disables Pass and, when a vibrator exists, posts a task that enables Pass after a
 * delay. "Keypad_Activity" is 1 while the screen is in the foreground.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Vibrates in a repeating pattern while shown. Pass is enabled 2.5 s after creation, and never
 * when the device has no vibrator.
 */
public class vibrator extends Activity {
    private Vibrator mVibrator;
    private Button pass_button;

    public void OnClick_Fail(View v) {
        // Stopped before finish so the motor does not keep running after the screen closes.
        mVibrator.cancel();
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(vibrator.class, 0);
        finish();
    }

    public void OnClick_Pass(View v) {
        mVibrator.cancel();
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(vibrator.class, 1);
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
        setContentView(R.layout.vibrator);
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        pass_button = (Button) findViewById(R.id.button1);
        // Disabled first so Pass can only be pressed after the wait posted below.
        pass_button.setEnabled(false);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        TextView state = (TextView) findViewById(R.id.vibrator_state);
        if (mVibrator.hasVibrator()) {
            state.setText("Vibrating...");
            // Posted to the main looper, so the button is changed on the UI thread. After 2500 ms
            // the pattern set in onResume has had time for about one full 1.5 s cycle.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    pass_button.setEnabled(true);
                }
            }, 2500);
        } else {
            // Without a vibrator the task is never posted, so Pass stays disabled.
            state.setText("No vibrator!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);
        // 0.5 s off, 1 s on, repeated from index 0 until cancelled.
        if (mVibrator.hasVibrator())
            mVibrator.vibrate(new long[] {500, 1000}, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops the motor whenever the screen leaves the foreground, and onResume
        // starts it again on return.
        mVibrator.cancel();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so only Pass or Fail can close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
