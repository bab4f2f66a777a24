/*
 * Checks both SIM slots each time the screen resumes, shows their state, and sets uimcardFlag only
 * when both report ready. onResume then calls autoPassFail, which posts a 3000 ms delayed run that
 * records the result, advances the sequence and finishes. The pass and fail buttons are disabled
 * in onResume, so the timer decides the result. The "Keypad_Activity" secure setting is 1 while
 * the screen is shown and 0 after pause or destroy.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class uimcard extends Activity {
    /**
     * Set in every onResume and read by autoPassFail; true only when both slots are ready.
     */
    private boolean uimcardFlag = false;
    // holds the pending timed result, which onPause cancels and onResume posts again
    private Handler mHandler = new Handler();
    public void OnClick_Fail(View v)
    {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(uimcard.class, 0);
        finish();
    }

    public void OnClick_Pass(View v)
    {
        testFactory.setClickable(v);
        testFactory.run_next_step(this);
        testFactory.setPassFail(uimcard.class, 1);
        finish();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().addFlags(0x80000000);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uimcard);
        Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 0);
        return;
    }
    /**
     * Chooses 1 or 0 from the flag set just before in onResume.
     */
    public void autoPassFail() {
        // autotest
        if (uimcardFlag) {
            // all pass
            autoPassFailClass(1);
        } else {
            // all failed
            autoPassFailClass(0);
        }
    }

    /**
     * The result is applied 3000 ms later on the thread that created the Handler. Each onResume
     * posts a new delayed run, and onPause cancels the pending one.
     */
    public void autoPassFailClass(final int result) {
        try {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    testFactory.run_next_step(uimcard.this);
                    testFactory.setPassFail(uimcard.class, result);
                    uimcard.this.finish();
                }
            }, 3000);
        } catch (Exception e) {
            // A failure to post is only logged, so no result is recorded and the activity stays
            // open.
            Log.w("uimcard", "catched excepiotn.");
        }
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Back is consumed, so the timed result cannot be skipped with that key.
	 if (keyCode == KeyEvent.KEYCODE_BACK)
         return true;
	else
         return super.onKeyDown(keyCode, event);
    }
    protected void onResume() {
        Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 1);
            super.onResume();
            TextView txtUimInfo = (TextView)findViewById(R.id.uiminfo);
            Button buttonpass = (Button) findViewById(R.id.button1);
            Button buttonfail = (Button) findViewById(R.id.button2);
            // Buttons are disabled on every resume, which leaves the delayed run as the only path
            // to a result.
            buttonpass.setEnabled(false);
            buttonfail.setEnabled(false);
            String message1 = "SIM1 info:\n";
            String message2 = "SIM2 info:\n";

            // Slots 0 and 1 are read directly, whatever number of slots the device has.
            int sim1State = TelephonyManager.getDefault().getSimState(0);
            int sim2State = TelephonyManager.getDefault().getSimState(1);
            boolean sim1Ready = false;
            boolean sim2Ready = false;
            if(TelephonyManager.SIM_STATE_READY == sim1State) {
                sim1Ready = true;
            }

            if(TelephonyManager.SIM_STATE_READY == sim2State) {
                sim2Ready = true;
            }

            message1 += "   state ";
            if (sim1Ready) {
                message1 += "enable!\n";
            }
            else {
                message1 += "disable!\n";
            }

            message2 += "   state ";
            if (sim2Ready) {
                message2 += "enable!\n";
            }
            else {
                message2 += "disable!\n";
            }
            // autotest
            String re_msg1 = "SIM1 info:\n   state enable!\n";
            String re_msg2 = "SIM2 info:\n   state enable!\n";
            // Both messages must match the ready text, so one ready SIM out of two gives 0; this
            // holds even when getSimCount reports one slot.
            if (message1.equals(re_msg1) && message2.equals(re_msg2)) {
                uimcardFlag = true;
            } else {
                uimcardFlag = false;
            }

            int simCount = TelephonyManager.getDefault().getSimCount();
            // A count other than one shows both slots with a separator; exactly one shows only
            // SIM1.
            if(simCount != 1)
                txtUimInfo.setText(message1 + "\n-------------\n" + message2);
            else
                txtUimInfo.setText(message1);
            // Posts a new delayed run on every resume; the one from the last pause was already
            // cancelled.
            autoPassFail();
        return ;
    }
    protected void onDestroy() {
        super.onDestroy();
        Settings.Secure.putInt(getContentResolver(),"Keypad_Activity", 0);
        return;
    }
}
