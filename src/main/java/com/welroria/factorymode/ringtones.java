/*
 * Runs a ringtone speaker test. The ring_SubTitle sound loops in normal audio mode from onCreate;
 * it is released on pause, stop, destroy, Pass and Fail, and reopened on resume when no player is
 * left. Two buttons write values to an accessory driver file through a shell using getInfo. A
 * one-shot timer enables Pass after 2.5 seconds through a UI-thread handler. Back is swallowed,
 * and the Keypad_Activity secure setting is 1 while the screen is in front.
 */
package com.welroria.factorymode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ringtones extends Activity 
{
	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer;
	private int mCurrVolume = 0; 
	private Button  pass_button;
	// enables Pass once; cancelled in onDestroy
	private Timer timer = new Timer();
  
	 /**
	  * Runs cmd with /system/bin/sh -c through ShellExe and returns its output whatever the exit
	  * code; "ERR.JE" is returned only when an IOException is thrown.
	  */
	 private String getInfo(String cmd)
	 {
			String result_info = "ERR.JE";

			try
			{
				int cmd_result = ShellExe.execCommand(new String[]{"/system/bin/sh","-c",cmd});
				if(0 == cmd_result)
					result_info = ShellExe.getOutput();
				else
					result_info = ShellExe.getOutput();
			}
			catch (IOException e)
			{
				
			}

			return result_info;
	 }

	 /**
	  * The return value is ignored; the button only writes its value to accdet_call_state.
	  */
	 public void OnClick_Speaker1(View v)
		{
			//Speaker1
			getInfo("echo \"16\">/sys/devices/platform/Accdet_Driver/driver/accdet_call_state");
		}

	 public void OnClick_Speaker2(View v)
		{
			//Speaker2
			getInfo("echo \"32\">/sys/devices/platform/Accdet_Driver/driver/accdet_call_state");
		}
	
    /**
     * Music is stopped before the result goes to testFactory (1 here, 0 in OnClick_Fail).
     */
    public void OnClick_Pass(View v)
	{
		StopRawMusic();
		testFactory.setClickable (v);
		testFactory.run_next_step(this);
 		testFactory.setPassFail(ringtones.class, 1);	
		finish();
	}
	public void OnClick_Fail(View v)
	{
		StopRawMusic();
		testFactory.setClickable (v);
		testFactory.run_next_step(this);
 		testFactory.setPassFail(ringtones.class, 0);
		finish();
	}
	@Override
	public void onAttachedToWindow() { 
		super.onAttachedToWindow();
		// lets the activity receive the Home key
		 this.getWindow().addFlags(0x80000000);   
	}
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.ringtones);
		android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);	// Get an AudioManager instance  
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		pass_button = (Button)findViewById(R.id.button1);
		pass_button.setEnabled(false);
        // Playback starts here, so the onResume that follows onCreate finds a player and does not
        // open a second one.
        openRawMusic(ringtones.this);
        TimerTask task = new TimerTask(){  
		    public void run() {    
		    Message message = new Message(); 
		    message.what = 0;
		    handler.sendMessage(message);
			} 
		};
		timer.schedule(task, 2500);
	}
	protected void onResume() {
        super.onResume();
        // onPause released the player, so playing starts again here
        if (mMediaPlayer == null)
        	openRawMusic(ringtones.this);
        android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x1);
    }
	private void openRawMusic(Context context) 
	{
		// Any earlier player is stopped before create replaces it with a new one.
		if (mMediaPlayer != null) 
			mMediaPlayer.stop();
		mMediaPlayer = MediaPlayer.create(context, R.raw.ring_SubTitle);
		try 
	    { 
				mMediaPlayer.setLooping(true);
				// seekTo(0) plays from the beginning; a failure here is printed and leaves the new
				// player assigned.
				mMediaPlayer.seekTo(0);
				mMediaPlayer.start();
			} 
			catch (IllegalStateException e) 
			{ 
				e.printStackTrace(); 
			} 
			catch (Exception e)
			{ 
				e.printStackTrace(); 
			}
	}
	private void StopRawMusic() 
	{
				// The null check lets onPause, onStop, onDestroy and the Pass and Fail handlers
				// all call this; only the first call after a start does anything.
				if (mMediaPlayer != null) 
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
	}

	 protected void onPause() {
		    super.onPause();
			StopRawMusic();
			android.provider.Settings.Secure.putInt(getContentResolver(), "Keypad_Activity", 0x0);
		}
		protected void onStop() { 
			super.onStop();  
			StopRawMusic();    
	    }
	protected void onDestroy() {
		super.onDestroy(); 
		timer.cancel();
		StopRawMusic();  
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
