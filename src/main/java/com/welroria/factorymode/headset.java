/*
 * Wired headset test. A plug receiver registered in onCreate shows the jack state and enables PASS
 * when a headset is inserted. On insertion it also sets key_pass and writes
 * SET_LOOPBACK_TYPE=22,2, and on removal it writes SET_LOOPBACK_TYPE=0. onKeyDown watches for a
 * short press of the headset media key, which hides the key hint and sets testkey_pass. PASS
 * records a pass only once both flags are true, while FAIL records a fail at any time.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.AudioTrack;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class headset extends Activity {

    boolean m_isRun = true;
    Thread  m_thread;
    int BUF_SIZE=2048;
    int SAMPLE_RATE=8000;
    headset cur_headset;
    AudioTrack m_track;
    byte[] buffer = new byte[BUF_SIZE];
    int index = 0;
    AudioManager am;
    private Button pass_button,testkey;
    /**
     * key_pass follows whether a headset is plugged in; testkey_pass is set by a short key press
     * and nothing in this class clears it.
     */
    boolean key_pass = false;
    boolean testkey_pass = false;
    private HeadsetPlugReceiver headsetPlugReceiver;
    
    
    private void registerHeadsetPlugReceiver() 
    {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);
    }
    
	public void OnClick_Pass(View v) {
		// Both checks are required; otherwise the click does nothing and the activity stays open,
		// even though plugging in alone enables the button.
		if(key_pass == true && testkey_pass ==true){
			AudioSystem.setParameters("SET_LOOPBACK_TYPE=0");
			testFactory.setClickable(v);
			testFactory.run_next_step(headset.this);
			testFactory.setPassFail(headset.class, 1);
			finish();
		}
		return;
	}

	public void OnClick_Fail(View v) {
		AudioSystem.setParameters("SET_LOOPBACK_TYPE=0");
		testFactory.setClickable(v);
		testFactory.run_next_step(headset.this);
		testFactory.setPassFail(headset.class, 0);
		finish();
		return;
	}

	TextView txtheadsetState;

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// highest-bit window flag (0x80000000)
		this.getWindow().addFlags(Integer.MIN_VALUE);
	}

	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headset);
		Settings.Secure
				.putInt(getContentResolver(), "Keypad_Activity", 1);
		
		pass_button = (Button) findViewById(R.id.button1);
		pass_button.setEnabled(false);
		
		txtheadsetState = (TextView) findViewById(R.id.txtheadsetState);
		testkey=(Button) findViewById(R.id.button_on);
		testkey.setText("headset key");
		cur_headset = this;

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		registerHeadsetPlugReceiver();
		Log.v("TAG", "H1");

		// Sets the text, PASS and key_pass from the current headset state straight away; the
		// receiver updates them on plug events.
		if (am.isWiredHeadsetOn()) {
			txtheadsetState.setText("headset state:connected");
			pass_button.setEnabled(true);
			key_pass=true;
		} else {
			key_pass=false;
			txtheadsetState.setText("headset state:no connected\n please insert earphone");
			pass_button.setEnabled(false);
			if (m_thread != null) {
				if (m_track != null) {
					m_track.pause();
				}
			}
		}

		
	}
	
	public class HeadsetPlugReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a state extra are ignored, and states other than 0 and 1 change
            // nothing.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state",0);
                
                if(state==0) {
                    txtheadsetState.setText("headset state:no connected\n please insert earphone");
                    pass_button.setEnabled(false);
                    key_pass = false;
                    AudioSystem.setParameters("SET_LOOPBACK_TYPE=0");
                }
                else if(state==1) {
                    txtheadsetState.setText("headset state:connected");
                    pass_button.setEnabled(true);
                    key_pass=true;
                    AudioSystem.setParameters("SET_LOOPBACK_TYPE=22,2");
                }
                
            }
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
	public void onDestroy() {
		super.onDestroy();
		// Writes SET_LOOPBACK_TYPE=0 and unregisters the receiver, so no later plug event writes
		// the parameter again once the screen is gone.
		AudioSystem.setParameters("SET_LOOPBACK_TYPE=0");
		unregisterReceiver(headsetPlugReceiver);
		Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i("kamari", "keyCode=" + keyCode);
		// headset media key: a short press passes the key test
		if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) 
		{
			// getRepeatCount is 0 on the first key-down. A held key repeats with higher counts,
			// which are only logged as long presses and do not pass.
			if (0 == event.getRepeatCount()) 
			{
				Log.i("kamari", "Short press");
				testkey.setVisibility(View.GONE);
				testkey_pass = true;
			} 
			else Log.i("kamari", "Long press");
			// The media key is consumed whether or not the press passed, so it is not passed on to
			// the superclass.
			return true;
		}
		// Back is consumed, so the test ends only through PASS or FAIL.
		if (KeyEvent.KEYCODE_BACK == keyCode)
			return true;
		return super.onKeyDown(keyCode, event);
	}	
    
}
