/*
 * Runs an audio loopback test. onCreate sets the SET_LOOPBACK_TYPE=21,1 audio parameter, and Pass,
 * Fail and onDestroy each set SET_LOOPBACK_TYPE=0. A one-shot timer posts message 0 after 2.5
 * seconds, and the handler, on the UI thread, then enables the Pass button. Back is swallowed, and
 * the Keypad_Activity secure setting is 1 while the screen is in front.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.media.AudioSystem;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class lookback extends Activity 
{	  
	int BUF_SIZE = 2048;
	int SAMPLE_RATE = 8000;
	byte[] buffer = new byte[BUF_SIZE];
	int index = 0;
	Button pass_button;
	// enables Pass once; cancelled in onDestroy
	private Timer timer = new Timer();
	boolean m_isRun = true;
	/**
	 * Runs on the UI thread where it was created, so it may touch pass_button; other message codes
	 * are ignored.
	 */
	private Handler handler = new Handler() { 
	@Override  
	public void handleMessage(Message msg) { 
		  switch (msg.what) { 
			case 0: 
		    pass_button.setEnabled(true); 
		    break; 
		  } 
	} 
	};
	
	    public void OnClick_Fail(View v)
		{
			// Loopback is turned off here and again in onDestroy, so it ends even when the
			// activity is destroyed without a tap.
			AudioSystem.setParameters("SET_LOOPBACK_TYPE=0");
			testFactory.setClickable (v);
			testFactory.run_next_step(this);
	 		testFactory.setPassFail(lookback.class, 0);
			finish();
		}
		public void OnClick_Pass(View v)
		{
			AudioSystem.setParameters("SET_LOOPBACK_TYPE=0");
			testFactory.setClickable (v);
			testFactory.run_next_step(this);
			
	 		testFactory.setPassFail(lookback.class, 1);
			// Logs testFactory.pickTest after the result is stored, for debugging.
			android.util.Log.d("Factory_debug","lookback.java___testFactory.pickTest="+testFactory.pickTest);
			finish();
		}
	@Override
	public void onAttachedToWindow() { 
		super.onAttachedToWindow();
		// lets the activity receive the Home key
		    this.getWindow().addFlags(0x80000000);    
	} 
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		  
			super.onCreate(savedInstanceState);
			setContentView(R.layout.lookback);
			android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
			pass_button = (Button)findViewById(R.id.button1);
			// Disabled until the timer fires, so Pass cannot be tapped in the first 2.5 s.
			pass_button.setEnabled(false);
            AudioSystem.setParameters("SET_LOOPBACK_TYPE=21,1");
            TimerTask task = new TimerTask(){  
		    public void run() {  
			Message message = new Message(); 
			message.what = 0;
			handler.sendMessage(message);
			} 
			};
			// Runs once; cancelling in onDestroy keeps the task from running if the activity ends
			// first.
			timer.schedule(task, 2500);
		 	  	
		}
		protected void onResume() {
        super.onResume();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
    }
	protected void onPause() {
        super.onPause();
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
    }
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
		AudioSystem.setParameters("SET_LOOPBACK_TYPE=0");
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
    } 
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					return true;
				default:
					return super.onKeyDown(keyCode, event);
			}
		}
}
