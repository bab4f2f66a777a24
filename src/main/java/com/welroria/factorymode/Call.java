/*
 * Runs a call test: onCreate registers a receiver for a custom audio broadcast and then starts a
 * privileged call to the number in the tel: URI. When that broadcast reports that the speakerphone
 * is on, a Timer task posts message 0 to the main-thread Handler, which enables the Pass button.
 * The Keypad_Activity secure setting is 1 while the screen is created or resumed and 0 after pause
 * or destroy. Pass and Fail record the result with testFactory, run the next step and finish.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class Call extends Activity {
    private Button pass_button;
    // runs the speaker broadcasts' tasks; cancelled in onDestroy
    private Timer timer = new Timer();

    /**
     * Timer tasks run on the timer's own thread, so they hand message 0 to this Handler, created
     * with the activity on the main thread, to change the button; other message codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0:
                    pass_button.setEnabled(true);
                    break;
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call);

        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        pass_button = (Button) findViewById(R.id.button1);
        // Stays disabled until the speakerphone broadcast arrives and the 5000 ms delay has
        // passed.
        pass_button.setEnabled(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.audio.kamari.MYBROADCAST");
        this.registerReceiver(mReceiver, filter);

        // The call starts only after the receiver is registered, so a speakerphone broadcast sent
        // during the call is caught.
        startActivity(new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.parse("tel:112")));
    }// end onCreate

    public void OnClick_Fail(View v) {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);

        testFactory.setPassFail(Call.class, 0);
        this.finish();
    }

    public void OnClick_Pass(View v) {
        Log.d("kamari", "OnClick_Pass");

        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(Call.class, 1);
        this.finish();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().addFlags(Integer.MIN_VALUE);
    }

    protected void onResume() {
        super.onResume();

        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 1);
    }

    protected void onPause() {
        super.onPause();

        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    protected void onDestroy() {
        super.onDestroy();

        // Unregistering before cancelling the timer means no later broadcast can schedule a task
        // on a cancelled Timer, which would throw IllegalStateException.
        this.unregisterReceiver(mReceiver);
        timer.cancel();

        Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
    }

    /**
     * Back is consumed so the test ends only through Pass or Fail.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();
            // The Bundle null check skips matching broadcasts that carry no extras; any other
            // string extra value is ignored.
            if (action.equals("com.audio.kamari.MYBROADCAST")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String kamarStr = bundle.getString("kamariStr");
                    if ("isSpeakerphoneOn".equals(kamarStr)) {
                        // enable the pass button 5 seconds after the speaker is on
                        TimerTask task = new TimerTask() {
                            public void run() {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);

                            }
                        };

                        // Each matching broadcast schedules its own task; extra ones only enable the
                        // button again.
                        timer.schedule(task, 5000);
                    }
                }
            }
        }
    };

    AudioManager audioManager;
}
